/*
 * A TextView that sets one of four BentonSans fonts from the assets folder, chosen by the fontName
 * attribute. It uses the same mapping as FontButton: 1 Bold, 2 Light, 3 Black, and anything else
 * Book. Each font is created once per process in a public static field shared by all
 * FontTextViews. The chosen font is also kept in an instance field before it is applied. The
 * layout editor preview skips all of this.
 */
package com.renvotia.renvotia_android_sdk.MapEngine.NewsManager;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.renvotia.renvotia_android_sdk.R;

public class FontTextView extends TextView {
    public static Typeface boldTypeface;
    public static Typeface bookTypeface;
    public static Typeface lightTypeface;
    public static Typeface blackTypeface;
    public static final String TAG = FontTextView.class.getSimpleName();
    /**
     * Holds the font chosen at construction. It stays null in edit mode.
     */
    private Typeface typeface;

    public FontTextView(Context context) {
        super(context);
        applyFont(context, null, 0);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context, attrs, 0);
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont(context, attrs, defStyle);
    }

    private void applyFont(Context context, AttributeSet attrs, int defStyle) {
        if (!isInEditMode()) {
            final TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.FontTextView, defStyle, 0);
            int fontName;
            try {
                // Attribute values outside 1 to 3, or no attribute, select Book in the default
                // branch.
                fontName = typedArray.getInt(R.styleable.FontTextView_fontName, 0);
            } finally {
                typedArray.recycle();
            }

            // Typefaces are loaded once and shared by all instances
            switch (fontName) {
                case 1:
                    if (boldTypeface == null) {
                        boldTypeface = Typeface.createFromAsset(context.getAssets(), "BentonSans-Bold.ttf");
                    }
                    typeface = boldTypeface;
                    break;
                case 2:
                    if (lightTypeface == null) {
                        lightTypeface = Typeface.createFromAsset(context.getAssets(), "BentonSans-Light.ttf");
                    }
                    typeface = lightTypeface;
                    break;
                case 3:
                    if (blackTypeface == null) {
                        blackTypeface = Typeface.createFromAsset(context.getAssets(), "BentonSans-Black.ttf");
                    }
                    typeface = blackTypeface;
                    break;
                default:
                    if (bookTypeface == null) {
                        bookTypeface = Typeface.createFromAsset(context.getAssets(), "BentonSans-Book.ttf");
                    }
                    typeface = bookTypeface;
                    break;
            }
            // A single call after the switch applies whichever cached font the switch chose.
            setTypeface(typeface);
        }
    }
}
