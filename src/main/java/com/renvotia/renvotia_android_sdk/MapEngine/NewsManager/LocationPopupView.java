/*
 * A popup over a map with four action buttons (locate on map, go to, start, end) inside a wrapper.
 * The host sets the button labels with setType and places the popup with setYPosition.
 * setYPosition hides the wrapper, waits for a layout pass to measure it, moves it up if it would
 * run past the bottom, sets its top margin and then scales it in. Any click on a button or on the
 * root notifies the listener for that button, if any, and then scales the popup out. At the end of
 * that animation the popup removes itself from its parent, so each popup shows only once.
 */
package com.renvotia.renvotia_android_sdk.MapEngine.NewsManager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.renvotia.renvotia_android_sdk.R;

import java.text.MessageFormat;

public class LocationPopupView extends RelativeLayout implements View.OnClickListener
{
    private Button locateButton;
    private Button goToButton;
    private Button startButton;
    private Button endButton;
    private View wrapper;
    private Listener listener;
    /**
     * Top margin of the wrapper in pixels. The layout callback may lower this value so the wrapper
     * fits.
     */
    private int yPosition;

    public LocationPopupView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(attrs, 0);
    }

    public LocationPopupView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle)
    {
        inflate(getContext(), R.layout.view_location_popup, this);
        wrapper = findViewById(R.id.location_wrapper);
        locateButton = (Button) findViewById(R.id.location_locate_on_map);
        goToButton = (Button) findViewById(R.id.location_go_to);
        startButton = (Button) findViewById(R.id.location_start);
        endButton = (Button) findViewById(R.id.location_end);

        // Making the root clickable means taps outside the buttons are taken by the popup instead
        // of reaching the views below, and they go to onClick, which only hides it.
        findViewById(R.id.location_root).setClickable(true);
        setFocusable(true);
        findViewById(R.id.location_root).setOnClickListener(this);
        locateButton.setOnClickListener(this);
        goToButton.setOnClickListener(this);
        startButton.setOnClickListener(this);
        endButton.setOnClickListener(this);
    }

    /**
     * With no listener set, the event is dropped without notice. The same holds for the other
     * notify methods.
     */
    private void notifyLocateOnMap()
    {
        if (listener != null)
        {
            listener.onLocateOnMap();
        }
    }

    private void notifyGoTo()
    {
        if (listener != null)
        {
            listener.onGoTo();
        }
    }

    private void notifyStart()
    {
        if (listener != null)
        {
            listener.onStart();
        }
    }

    private void notifyEnd()
    {
        if (listener != null)
        {
            listener.onEnd();
        }
    }

    /**
     * Grows the wrapper from 0 to full size around its centre over 100 ms. fillAfter keeps the
     * full-size result. The wrapper is made visible when the animation starts, because
     * setYPosition left it invisible.
     */
    private void showAnimated()
    {
        ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 0, 1,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(100);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
                wrapper.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
            }
        });
        wrapper.startAnimation(scaleAnimation);
    }

    /**
     * This is public, so the host can also dismiss the popup without a click, and then no listener
     * is notified. The cast assumes the popup's parent is a ViewGroup.
     */
    public void hideAnimated()
    {
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0, 1, 0,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(100);
        scaleAnimation.setFillAfter(false);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // fillAfter is false, so once the animation ends the wrapper would spring back to
                // full size. Hiding it before removal stops that frame from showing.
                wrapper.setVisibility(INVISIBLE);
                ((ViewGroup) getParent()).removeView(LocationPopupView.this);
            }
        });
        wrapper.startAnimation(scaleAnimation);
    }

    /**
     * The listener is called before the hide animation starts. A click on the root matches none of
     * the ids, so it only hides the popup.
     */
    @Override
    public void onClick(View view)
    {
        view.getId();
        if (view.getId() == R.id.location_locate_on_map)
        {
            notifyLocateOnMap();
        } else if (view.getId() == R.id.location_go_to)
        {
            notifyGoTo();
        } else if (view.getId() == R.id.location_start)
        {
            notifyStart();
        } else if (view.getId() == R.id.location_end)
        {
            notifyEnd();
        }
        hideAnimated();
    }

    public void setListener(Listener listener)
    {
        this.listener = listener;
    }

    /**
     * Type 1 uses the exhibitor name, 2 the session name, and any other value the generic point
     * name. The name is passed as argument 0 of each MessageFormat pattern, so a single quote in
     * those string resources must be doubled to show up.
     */
    public void setType(int type)
    {
        String typeName;
        switch (type)
        {
            case 1:
            {
                typeName = getContext().getString(R.string.location_exhibitor);
            }
            break;
            case 2:
            {
                typeName = getContext().getString(R.string.location_session);
            }
            break;
            default:
            {
                typeName = getContext().getString(R.string.location_point);
            }
        }
        goToButton.setText(MessageFormat.format(getContext().getString(R.string.location_go_to), typeName));
        startButton.setText(MessageFormat.format(getContext().getString(R.string.location_locate_start), typeName));
        endButton.setText(MessageFormat.format(getContext().getString(R.string.location_locate_end), typeName));
    }

    /**
     * The popup must be attached so that a layout pass happens. Positioning and the scale-in wait
     * for that pass.
     */
    public void setYPosition(int yPosition)
    {
        wrapper.setVisibility(INVISIBLE);

        this.yPosition = yPosition;
        wrapper.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout()
            {
                // offset is the space left under the wrapper. For example, a container of 1000, a
                // wrapper of 300 and y of 800 give an offset of -100, so y becomes 800 - 100 - 20
                // = 680 and the wrapper ends at 980, 20 px above the bottom.
                int height = wrapper.getHeight();
                int offset = getMeasuredHeight() - height - LocationPopupView.this.yPosition;
                // Move the popup up when it would extend past the bottom of the view
                if (offset < 0)
                {
                    LocationPopupView.this.yPosition += offset - 20;
                }

                // The unqualified LayoutParams is RelativeLayout.LayoutParams, inherited through
                // this class. Only the top margin changes.
                LayoutParams layoutParams = (LayoutParams) wrapper.getLayoutParams();
                layoutParams.setMargins(layoutParams.leftMargin, LocationPopupView.this.yPosition, layoutParams.rightMargin, layoutParams.bottomMargin);
                wrapper.setLayoutParams(layoutParams);

                showAnimated();

                // The listener removes itself so the positioning and animation run only once. API
                // 16 renamed the removal method, which is why @SuppressLint is needed above.
                if (Build.VERSION.SDK_INT >= 16)
                {
                    wrapper.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else
                {
                    wrapper.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    /**
     * One callback for each action button. A click on the root calls none of them.
     */
    public interface Listener
    {
        void onLocateOnMap();

        void onGoTo();

        void onStart();

        void onEnd();
    }

}
