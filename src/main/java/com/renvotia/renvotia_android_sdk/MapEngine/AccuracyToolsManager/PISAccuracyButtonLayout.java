/*
 * Inflates a two-toggle map control backed by PISAccuracyToolsSingleton. The tools toggle switches
 * accuracy mode and fans the record toggle out above it, and the record toggle starts or stops
 * recording. Listeners are attached in onAttachedToWindow and removed in onDetachedFromWindow, so
 * the toggles have no effect while the view is detached. Switching tools off also clears the
 * reference position, stops recording, resets the record toggle and broadcasts a remove-marker
 * request to the map fragment.
 */
package com.renvotia.renvotia_android_sdk.MapEngine.AccuracyToolsManager;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ToggleButton;

import com.renvotia.renvotia_android_sdk.R;

import java.lang.ref.WeakReference;

/**
 * This class provides a Button on a map to control accuracy settings and Record options.
 * Options are shown when clicking on the first button.
 */
public class PISAccuracyButtonLayout extends FrameLayout {
    /**
     * Both stay null in the layout editor, which is why every later use is guarded by isInEditMode
     * or a null check.
     */
    ToggleButton toolsButton, recButton;
    private WeakReference<Context> contextRef;
    private boolean expanded = false;

    public PISAccuracyButtonLayout(Context context) {
        this(context, null);
    }

    public PISAccuracyButtonLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PISAccuracyButtonLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        contextRef = new WeakReference<Context>(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.pisaccuracy_menu_layout, this);

        // Skipped in the layout editor so the preview renders without looking up the toggles.
        if (!isInEditMode()) {
            this.toolsButton = (ToggleButton)findViewById(R.id.PISMapAccuracyTools);
            this.recButton = (ToggleButton)findViewById(R.id.PISMapAccuracyToolsRec);
        }
    }

    @TargetApi(21)
    public PISAccuracyButtonLayout(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        this(context, attrs, defStyle);
    }

    /**
     * Returns the child to its laid-out spot over 300 ms, undoing animateRadial.
     */
    private final void resetPosition(View child) {
        child.animate().setDuration(300).translationX(0).translationY(0).start();
    }

    /**
     * Places the child on a half circle of the given radius around its own position; positions 1
     * to 5 step 45° from left to right through the top. For position 3 the angle is 270°, so cos
     * gives 0 and sin gives -1: x = 0, y = -185, which moves the child straight up because screen
     * y grows downward. Any other position keeps 180° and moves the child left.
     */
    private final void animateRadial(View child, int position, int dayToNight_radius) {
       float degree = 180f;
        switch(position) {
            case 1: degree += 0; break; // left
            case 2: degree += 45; break; // top-left
            case 3: degree += 90; break; // top
            case 4: degree += 135; break; // top-right
            case 5: degree += 180; break; // right
        }
        float radians = (float)(degree * Math.PI / 180.0);
        Float x = (float) dayToNight_radius * (float) Math.cos(radians);
        Float y = (float) dayToNight_radius * (float) Math.sin(radians);
        child.animate()
                .setDuration(300)
                .translationX(x)
                .translationY(y)
                .start();
    }

    @Override
    protected void onAttachedToWindow() {
        // Listeners are only attached outside the editor and only to toggles that were found,
        // matching the cleanup in onDetachedFromWindow.
        if (!this.isInEditMode()) {
            if (toolsButton != null) {
                toolsButton.setOnCheckedChangeListener(new ToolsCheckedListener());
            }
            if (recButton != null) {
                recButton.setOnCheckedChangeListener(new RecCheckedListener());
            }
        }

        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Clearing the listeners here means the inner listener classes no longer receive check
        // changes once the view is detached.
        if (!this.isInEditMode()) { // clear up
            if (toolsButton != null) {
                toolsButton.setOnCheckedChangeListener(null);
            }
            if (recButton != null) {
                recButton.setOnCheckedChangeListener(null);
            }
        }
    }

    /**
     * Switching on enables accuracy mode so map clicks become reference positions; switching off
     * undoes the whole recording setup.
     */
    class ToolsCheckedListener implements CompoundButton.OnCheckedChangeListener {

        private ToolsCheckedListener() {
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                // 185 px radius with position 3 moves the record toggle directly above the tools
                // toggle.
                animateRadial(recButton,3, 185);
                PISAccuracyToolsSingleton.getInstance().attachContext(getContext());
                PISAccuracyToolsSingleton.getInstance().setAccuracyEnabled(true);
            } else {
                // Recording is stopped in the singleton before unchecking the record toggle. The
                // setChecked(false) below still fires RecCheckedListener, which stops recording
                // again and sets the start icon.
                resetPosition(recButton);

                PISAccuracyToolsSingleton.getInstance().setAccuracyEnabled(false);
                PISAccuracyToolsSingleton.getInstance().setReferencePosition(null);
                PISAccuracyToolsSingleton.getInstance().setRecording(false);
                recButton.setChecked(false);
                recButton.setBackgroundResource(R.drawable.pis_map_control_start_rec);

                // remove Marker from map
                Intent intentRequestMarker = new Intent("com.renvotia.pisvisioglobe.PISMyMapFragment.MAP_INTENT");
                // The action is replaced after construction, so the broadcast carries the
                // remove-marker action; the map fragment registers for it.
                intentRequestMarker.setAction("com.renvotia.renvotia_android_sdk.MapEngine.pisvisioglobe.PISMyMapFragment.REMOVEMARK_REQUEST");
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intentRequestMarker);

                int msgID = R.string.PISAccuracyToolsOff;
            }
        }
    }

    /**
     * The background only changes when the singleton accepts the change. Without a reference
     * position a start is refused, so the toggle stays checked and keeps its start icon.
     */
    class RecCheckedListener implements CompoundButton.OnCheckedChangeListener {

        private RecCheckedListener() {
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                // called when the toggle button goes 'on'
                if (PISAccuracyToolsSingleton.getInstance().setRecording(true)) {
                    buttonView.setBackgroundResource(R.drawable.pis_map_control_stop_rec);
                }

            } else {
                // Stopping is always accepted by setRecording, so this branch always restores the
                // start icon.
                if (PISAccuracyToolsSingleton.getInstance().setRecording(false)) {
                    buttonView.setBackgroundResource(R.drawable.pis_map_control_start_rec);
                }
            }
        }
    }
}
