package com.renvotia.palexpo.views.SideIndex;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Side letter index for a list of exhibitors, products or speakers: the same view as
 * SideSessionsIndex, which takes any SearchableObject.
 */
public class SideIndex extends SideSessionsIndex {

    public SideIndex(Context context) {
        super(context);
    }

    public SideIndex(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideIndex(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
