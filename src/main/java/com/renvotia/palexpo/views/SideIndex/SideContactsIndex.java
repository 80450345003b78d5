package com.renvotia.palexpo.views.SideIndex;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Side letter index for a speaker list: the same view as SideIndex.
 */
public class SideContactsIndex extends SideIndex {

    public SideContactsIndex(Context context) {
        super(context);
    }

    public SideContactsIndex(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideContactsIndex(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
