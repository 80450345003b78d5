/*
 * Text view that applies one of four bundled BentonSans fonts chosen by the font attribute, or a
 * Typeface handed to its extra constructor. Its public font constants and static typeface fields
 * are also used by FontRadioButton. The two classes therefore share one lazily created Typeface
 * per font file. init() picks the font into mTypeFace and applies it once after the switch.
 */
package com.renvotia.palexpo.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.renvotia.palexpo.R;

public class FontTextView extends TextView {

	// region CONSTANTS **************************************************************************** >

	public static final String LOG_TAG = FontTextView.class.getSimpleName();
	/**
	 * Public so FontRadioButton compares against the same numbers; 0 is also the fallback when the
	 * attribute is absent.
	 */
	public static final int FONT_BENTON_SANS_BOOK = 0;
	public static final int FONT_BENTON_SANS_BOLD = 1;
	public static final int FONT_BENTON_SANS_LIGHT = 2;
	public static final int FONT_BENTON_SANS_BLACK = 3;

	// endregion CONSTANTS ************************************************************************* /

	// region MEMBERS ****************************************************************************** >

    public static Typeface tfBentonSansBold;
    public static Typeface tfBentonSansLight;
    public static Typeface tfBentonSansBlack;
	public static Typeface tfBentonSansBook;
    /**
     * Typeface chosen for this instance, either by init() or by the Typeface constructor.
     */
    private Typeface mTypeFace;

	// endregion MEMBERS *************************************************************************** /

    // region CONSTRUCTOR ************************************************************************** >

    public FontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public FontTextView(Context context) {
        super(context);
        init(context, null, 0);
    }

    /**
     * Skips init(): no attributes are read and the given Typeface is applied as is, even in the
     * layout preview.
     */
    public FontTextView(Context context, Typeface typeFace){
        super(context, null);
        mTypeFace = typeFace;
        setTypeface(mTypeFace);
    }

    // endregion CONSTRUCTOR *********************************************************************** /

    // region LIFE CYCLE *************************************************************************** >

    private void init(Context context, AttributeSet attrs, int defStyle) {

		// The layout preview skips attribute reading and asset loading, and shows the default
		// font.
		if (!isInEditMode()) {

			TypedArray typedArray = getContext().obtainStyledAttributes(
					attrs,
					R.styleable.FontTextView,
					defStyle,
					0);

			try {
				// For example, font=1 picks Bold; no attribute, or an unmatched value such as 8,
				// ends in the Book branch.
				int index = typedArray.getInt(R.styleable.FontTextView_font, FONT_BENTON_SANS_BOOK);

				switch (index) {
					case FONT_BENTON_SANS_BOLD:
                        // The first request for this font from either FontTextView or
                        // FontRadioButton reads the asset; later ones reuse it.
                        if(tfBentonSansBold == null) {
                            tfBentonSansBold = Typeface.createFromAsset(context.getAssets(), "BentonSans-Bold.ttf");
                        }
                        mTypeFace = tfBentonSansBold;
                        break;

					case FONT_BENTON_SANS_LIGHT:
                        if(tfBentonSansLight == null) {
                            tfBentonSansLight = Typeface.createFromAsset(context.getAssets(), "BentonSans-Light.ttf");
                        }
                        mTypeFace = tfBentonSansLight;
						break;


                    case FONT_BENTON_SANS_BLACK:
                        if(tfBentonSansBlack == null) {
                            tfBentonSansBlack = Typeface.createFromAsset(context.getAssets(), "BentonSans-Black.ttf");
                        }
                        mTypeFace = tfBentonSansBlack;
                        break;

					case FONT_BENTON_SANS_BOOK:
					default:
						if(tfBentonSansBook == null) {
							tfBentonSansBook = Typeface.createFromAsset(context.getAssets(), "BentonSans-Book.ttf");
						}
                        mTypeFace = tfBentonSansBook;
						break;
				}

                // Every branch assigns mTypeFace, so this single setTypeface call covers all four
                // fonts.
                setTypeface(mTypeFace);

			} finally {
				// Recycled in finally, so the buffer is released even if a font fails to load.
				typedArray.recycle();
			}
		}
    }

    // endregion LIFE CYCLE ************************************************************************ /

}
