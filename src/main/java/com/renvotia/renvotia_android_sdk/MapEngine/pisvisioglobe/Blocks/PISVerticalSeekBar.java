/*
 * A SeekBar laid out and drawn as if rotated a quarter turn, with maximum progress at the top.
 * Measuring and size changes swap width and height so the parent class lays out the track along
 * the view's height. Drawing rotates the canvas back. Touch Y is mapped straight to progress, and
 * each progress change re-runs the swapped size handling so the thumb is placed again.
 */
package com.renvotia.renvotia_android_sdk.MapEngine.pisvisioglobe.Blocks;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * Vertical SeekBar.
 */
public class PISVerticalSeekBar extends SeekBar {

    public PISVerticalSeekBar(Context context) {
        super(context);
    }

    public PISVerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PISVerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas c){
        // Rotating by -90 degrees and shifting by the height maps the parent's horizontal track
        // onto the vertical extent, so it runs from the bottom up.
        c.rotate(-90);
        c.translate(-getHeight(), 0);

        super.onDraw(c);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The swapped specs let the parent measure its track length from the height, and the
        // swapped result restores the real orientation.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        // Swapped so the parent sizes its track from the height.
        super.onSizeChanged(h, w, oldH, oldW);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(isEnabled()){
            switch(event.getAction()){
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_MOVE:
                    // Y is inverted so the top gives the maximum, e.g. max 100, height 400 and y
                    // 100 give 100 - 25 = 75.
                    setProgress(getMax() - (int)(getMax() * event.getY() / getHeight()));
                    // Re-running the size handling with the current size recomputes the thumb
                    // position for the new progress.
                    onSizeChanged(getWidth(), getHeight(), 0, 0);
            }
            // While enabled, every touch event is consumed, including ones that leave progress
            // unchanged.
            return true;
        }
        return false;
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }
}
