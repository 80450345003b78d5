/*
 * A RelativeLayout that watches touches on their way to its children without taking them, and
 * turns a short, still press into a click on itself. On ACTION_DOWN it records the press point in
 * pixels and as a fraction of its own size. On ACTION_UP it compares the release point and the
 * elapsed time with the platform touch slop and long-press timeout. Returning false means children
 * still receive and handle every event.
 */
package com.renvotia.renvotia_android_sdk.MapEngine.pisvisioglobe.Blocks;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

public class PISMyTapDetector extends RelativeLayout {

    public float downX, downY;
    /**
     * Press point as a fraction of this view's size, so an x of 300 on a 600-pixel-wide layout
     * stores 0.5.
     */
    public float downXRatio, downYRatio;
    private int touchSlop;
    private int longPressTimeout;


    public PISMyTapDetector(Context context) {
        super(context);
        initialize();
    }

    public PISMyTapDetector(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public PISMyTapDetector(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PISMyTapDetector(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        initialize();
    }

    private void initialize() {
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        longPressTimeout = ViewConfiguration.getLongPressTimeout();
        // Being clickable makes this layout's own onTouchEvent claim a gesture that no child
        // takes, so later events of that gesture still reach it.
        this.setClickable(true);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                downXRatio = event.getX() / getWidth();
                downYRatio = event.getY() / getHeight();
                break;
            case MotionEvent.ACTION_UP:
                float upX = event.getX();
                float upY = event.getY();

                float deltaX = Math.abs(upX - downX);
                float deltaY = Math.abs(upY - downY);
                // Duration counts from the gesture's down time, not from the stored press.
                long deltaT = event.getEventTime() - event.getDownTime();

                // A release 5 pixels away after 200 ms with a slop of 8 clicks, while any axis
                // reaching the slop or a hold reaching the timeout counts as a drag or long press.
                if (deltaX < touchSlop && deltaY < touchSlop && deltaT < longPressTimeout) {
                    performClick();
                }
        }
        // Never intercepts.
        return false;
    }
}
