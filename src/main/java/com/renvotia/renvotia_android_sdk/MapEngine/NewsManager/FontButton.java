/*
 * A Button that sets one of four BentonSans fonts from the assets folder, chosen by the fontName
 * attribute of the FontTextView styleable. Each font is created the first time any FontButton
 * needs it and kept in a public static field, so later buttons reuse it. In the layout editor
 * preview nothing is loaded and the default typeface stays.
 */
package com.renvotia.renvotia_android_sdk.MapEngine.NewsManager;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.renvotia.renvotia_android_sdk.R;

public class FontButton extends Button {
    /**
     * Static caches stay null until their font is first asked for, and then last for the life of
     * the process. FontTextView keeps its own separate caches, so the same font file may be loaded
     * once for each class.
     */
    public static Typeface boldTypeface;
    public static Typeface bookTypeface;
    public static Typeface lightTypeface;
    public static Typeface blackTypeface;
    public static final String TAG = FontButton.class.getSimpleName();

    public FontButton(Context context) {
        super(context);
        applyFont(context, null, 0);
    }

    public FontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context, attrs, 0);
    }

    public FontButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont(context, attrs, defStyle);
    }

    private void applyFont(Context context, AttributeSet attrs, int defStyle) {
        // isInEditMode is true inside the layout editor preview, which does not load assets this
        // way.
        if (!isInEditMode()) {
            // Uses the FontTextView styleable, so the same fontName attribute in XML works for
            // both buttons and text views.
            final TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.FontTextView, defStyle, 0);
            int fontName;
            try {
                // 0 is the default when the attribute is missing. For example, 1 gives Bold, 2
                // Light, 3 Black, and 0, 4 or no attribute fall to Book.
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
                    setTypeface(boldTypeface);
                    break;
                case 2:
                    if (lightTypeface == null) {
                        lightTypeface = Typeface.createFromAsset(context.getAssets(), "BentonSans-Light.ttf");
                    }
                    setTypeface(lightTypeface);
                    break;
                case 3:
                    if (blackTypeface == null) {
                        blackTypeface = Typeface.createFromAsset(context.getAssets(), "BentonSans-Black.ttf");
                    }
                    setTypeface(blackTypeface);
                    break;
                default:
                    if (bookTypeface == null) {
                        bookTypeface = Typeface.createFromAsset(context.getAssets(), "BentonSans-Book.ttf");
                    }
                    setTypeface(bookTypeface);
                    break;
            }
        }
    }
}
