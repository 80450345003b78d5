package com.renvotia.palexpo.views.SideIndex;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Side letter index for a product list: the same view as SideIndex.
 */
public class SideProductsIndex extends SideIndex {

    public SideProductsIndex(Context context) {
        super(context);
    }

    public SideProductsIndex(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideProductsIndex(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
