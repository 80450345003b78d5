/*
 * Radio button that applies one of four BentonSans fonts chosen by the font attribute. Unlike the
 * other Font* widgets, it has no constants or typeface fields of its own. It reads FontTextView's
 * public constants and fills FontTextView's static typeface fields. Whichever of the two classes
 * first needs a font loads it from assets, and the other reuses that object.
 */
package com.renvotia.palexpo.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.renvotia.palexpo.R;

public class FontRadioButton extends RadioButton {

    // region CONSTANTS **************************************************************************** >

    public static final String LOG_TAG = FontRadioButton.class.getSimpleName();

    // endregion CONSTANTS ************************************************************************* /

    // region CONSTRUCTOR ************************************************************************** >

    public FontRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context,attrs,defStyle);
    }

    public FontRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public FontRadioButton(Context context) {
        super(context);
        init(context, null, 0);
    }

    // endregion CONSTRUCTOR *********************************************************************** /

    // region LIFE CYCLE *************************************************************************** >

    private void init(Context context, AttributeSet attrs, int defStyle) {

		// The layout preview skips attribute reading and asset loading, keeping the default font.
		if(!isInEditMode()) {

			TypedArray typedArray = getContext().obtainStyledAttributes(
					attrs,
					R.styleable.FontTextView,
					defStyle,
					0);

			try {
				// A missing attribute yields FONT_BENTON_SANS_BOOK (0); an unknown value, e.g. 6,
				// also takes the Book branch.
				int index = typedArray.getInt(R.styleable.FontTextView_font, FontTextView.FONT_BENTON_SANS_BOOK);

				// Typefaces are shared with FontTextView
				switch (index) {

					case FontTextView.FONT_BENTON_SANS_BOLD:
						// Writes FontTextView's public static field, so a FontTextView created
						// later finds this font already loaded.
						if (FontTextView.tfBentonSansBold == null) {
							FontTextView.tfBentonSansBold = Typeface.createFromAsset(context.getAssets(), "BentonSans-Bold.ttf");
						}
						setTypeface(FontTextView.tfBentonSansBold);
						break;

					case FontTextView.FONT_BENTON_SANS_LIGHT:
						if (FontTextView.tfBentonSansLight == null) {
							FontTextView.tfBentonSansLight = Typeface.createFromAsset(context.getAssets(), "BentonSans-Light.ttf");
						}
						setTypeface(FontTextView.tfBentonSansLight);
						break;


					case FontTextView.FONT_BENTON_SANS_BLACK:
						if (FontTextView.tfBentonSansBlack == null) {
							FontTextView.tfBentonSansBlack = Typeface.createFromAsset(context.getAssets(), "BentonSans-Black.ttf");
						}
						setTypeface(FontTextView.tfBentonSansBlack);
						break;

					case FontTextView.FONT_BENTON_SANS_BOOK:
					default:
						if (FontTextView.tfBentonSansBook == null) {
							FontTextView.tfBentonSansBook = Typeface.createFromAsset(context.getAssets(), "BentonSans-Book.ttf");
						}
						setTypeface(FontTextView.tfBentonSansBook);
						break;
				}

			} finally {
				// Returned in finally, also when reading a font asset fails.
				typedArray.recycle();
			}
		}
    }

    // endregion LIFE CYCLE ************************************************************************ /
}
