/*
 * Shrinks a FontTextView's measured width to its widest laid-out line plus horizontal padding, so
 * multi-line text does not keep the full width it wrapped at; the height stays as measured.
 */
package com.renvotia.palexpo.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.util.AttributeSet;

public class MultiLineWrappedContentFontTextView extends FontTextView {

    public MultiLineWrappedContentFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MultiLineWrappedContentFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiLineWrappedContentFontTextView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        Layout layout = this.getLayout();
        if (layout != null) {
            int width = (int) Math.ceil(getMaxLineWidth(layout)
                    + getPaddingWidth());
            int height = getMeasuredHeight();
            setMeasuredDimension(width, height);
        }
    }

    private int getMaxLineWidth(Layout layout) {
        float max_width = 0.0f;
        int lines = layout.getLineCount();
        for (int i = 0; i < lines; i++) {
            if (layout.getLineWidth(i) > max_width) {
                max_width = layout.getLineWidth(i);
            }
        }
        return (int) Math.ceil(max_width);
    }

    private int getPaddingWidth() {
        int paddingLeft = getCompoundPaddingLeft();
        int paddingRight = getCompoundPaddingRight();
        int paddingDrawable = getCompoundDrawablePadding();
        // Drawable padding is subtracted once from the combined left and right compound padding.
        return paddingLeft + paddingRight - paddingDrawable;
    }

    /**
     * Sums the intrinsic widths of all non-null compound drawables, on every side, rounded up.
     */
    public int getWidthDrawables() {
        Drawable[] drawables = getCompoundDrawables();
        float width = 0;
        for (Drawable drawable : drawables) {
            if (drawable != null) {
                width = width + drawable.getIntrinsicWidth();
            }
        }
        return (int) Math.ceil(width);
    }

}
