/*
 * Button that applies one of four bundled BentonSans fonts, picked by the font attribute of the
 * FontTextView styleable. init() runs from every constructor and loads the chosen font from assets
 * the first time this class needs it. It keeps the font in this class's own static fields. These
 * are separate from the same-named fields of the other Font* classes, so each class loads its own
 * copy.
 */
package com.renvotia.palexpo.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.renvotia.palexpo.R;

public class FontButton extends Button {

    // region CONSTANTS **************************************************************************** >

    public static final String LOG_TAG = FontButton.class.getSimpleName();

	/**
	 * Compared against the font attribute in init(); the numbers are the same as FontTextView's
	 * public constants.
	 */
	private static final int FONT_BENTON_SANS_BOOK = 0;
	private static final int FONT_BENTON_SANS_BOLD = 1;
	private static final int FONT_BENTON_SANS_LIGHT = 2;
	private static final int FONT_BENTON_SANS_BLACK = 3;

    // endregion CONSTANTS ************************************************************************* /

    // region MEMBERS ****************************************************************************** >



	public static Typeface tfBentonSansBold;
	public static Typeface tfBentonSansLight;
	public static Typeface tfBentonSansBlack;
	public static Typeface tfBentonSansBook;

    // endregion MEMBERS *************************************************************************** /

    // region CONSTRUCTOR ************************************************************************** >

    public FontButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context,attrs,defStyle);
    }

    public FontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs,0);
    }

    public FontButton(Context context) {
        super(context);
        init(context, null, 0);
    }

    // endregion CONSTRUCTOR *********************************************************************** /

    // region LIFE CYCLE *************************************************************************** >

    private void init(Context context, AttributeSet attrs, int defStyle) {

		// Preview rendering in the layout editor skips attribute reading and asset loading, and
		// shows the default font.
		if(!isInEditMode()) {


			TypedArray typedArray = getContext().obtainStyledAttributes(
					attrs,
					R.styleable.FontTextView,
					defStyle,
					0);

			try {
				// An absent attribute reads as 0 (Book); any value outside 1 to 3, e.g. -1 or 4,
				// also gets Book through the default branch.
				int index = typedArray.getInt(R.styleable.FontTextView_font, FONT_BENTON_SANS_BOOK);

				switch (index) {
					case FONT_BENTON_SANS_BOLD:
						// The null check means each font asset is read once; later buttons reuse
						// the cached Typeface.
						if (tfBentonSansBold == null) {
							tfBentonSansBold = Typeface.createFromAsset(context.getAssets(), "BentonSans-Bold.ttf");
						}
						setTypeface(tfBentonSansBold);
						break;

					case FONT_BENTON_SANS_LIGHT:
						if (tfBentonSansLight == null) {
							tfBentonSansLight = Typeface.createFromAsset(context.getAssets(), "BentonSans-Light.ttf");
						}
						setTypeface(tfBentonSansLight);
						break;


					case FONT_BENTON_SANS_BLACK:
						if (tfBentonSansBlack == null) {
							tfBentonSansBlack = Typeface.createFromAsset(context.getAssets(), "BentonSans-Black.ttf");
						}
						setTypeface(tfBentonSansBlack);
						break;

					case FONT_BENTON_SANS_BOOK:
					default:
						if (tfBentonSansBook == null) {
							tfBentonSansBook = Typeface.createFromAsset(context.getAssets(), "BentonSans-Book.ttf");
						}
						setTypeface(tfBentonSansBook);
						break;
				}

			} finally {
				// Recycled in finally, so the attribute buffer is released even when font creation
				// throws.
				typedArray.recycle();
			}
		}
    }

    // endregion LIFE CYCLE ************************************************************************ /
}
