/*
 * Shows a popup card of map actions for one place, exhibitor or session, and turns button taps
 * into MapActivity launches. A caller builds it with a place id and an object id, calls setType to
 * pick the labels and the go-to target, and calls setYPosition to place it. The card stays
 * invisible until the first layout pass fixes its top margin, then scales in. A button tap calls
 * the optional listener and launches the map, and any tap, including one on the root, then scales
 * the card out and detaches the popup from its parent.
 */
package com.renvotia.palexpo.views;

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

import com.renvotia.palexpo.R;
import com.renvotia.palexpo.activities.MapActivity;
import com.renvotia.renvotia_android_sdk.CoreEngine.Settings.bo.PISCoreEngineSettings;
import com.renvotia.renvotia_android_sdk.MapEngine.Interface.PISInterfaceIDExchangeRow;

import java.text.MessageFormat;

public class LocationPopupView extends RelativeLayout implements View.OnClickListener {

    /**
     * Type codes accepted by setType; any other value gets the point label and the place-id go-to
     * path.
     */
    public static final int TYPE_POINT      = 0;
    public static final int TYPE_EXHIBITOR  = 1;
    public static final int TYPE_SESSION    = 2;
    /**
     * Inner card that gets the top margin and the scale animations, while the outer view is what
     * gets removed on close.
     */
    private View mLocationWrapper;
    private Button mLocateButton;
    private Button mGoToButton;
    private Button mStartButton;
    private Button mEndButton;
    /**
     * Requested top offset in pixels, kept so the layout callback can read it and pull it up when
     * the card would overflow the bottom.
     */
    private int mPositionY;
    private LocationPopUpListener mListener;
    /**
     * Set only by the three-argument constructor; the XML constructors leave this and mIdentObj
     * null.
     */
    private String mPlaceId;
    /**
     * Starts as TYPE_POINT, so onClickGoTo uses mPlaceId until setType says otherwise.
     */
    private int _type = 0;
    /**
     * Object id sent together with the exhibitor or session type name when going to one of those.
     */
    private String mIdentObj;

    /**
     * Optional hooks, each run just before the matching button's map launch.
     */
    public interface LocationPopUpListener {
        public void onClickLocate();
        public void onClickGoTo();
        public void onClickStart();
        public void onClickEnd();
    }

    /**
     * Programmatic constructor that carries the ids used by the map launches.
     */
    public LocationPopupView(Context context, String place_id,String id_obj) {
        super(context);
        mPlaceId = place_id;
        mIdentObj = id_obj;
        init(null, 0);
    }

    public LocationPopupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public LocationPopupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /* Private methods */

    private void init(AttributeSet attrs, int defStyle) {
        inflate(getContext(), R.layout.view_location_popup, this);
        mLocationWrapper = findViewById(R.id.location_wrapper);
        mLocateButton = (Button) findViewById(R.id.location_locate_on_map);
        mGoToButton = (Button) findViewById(R.id.location_go_to);
        mStartButton = (Button) findViewById(R.id.location_start);
        mEndButton = (Button) findViewById(R.id.location_end);
        // The root consumes taps so they do not fall through to views beneath; onClick has no case
        // for its id, so a tap there only closes the popup.
        findViewById(R.id.location_root).setClickable(true);
        setFocusable(true);
        findViewById(R.id.location_root).setOnClickListener(this);
        mLocateButton.setOnClickListener(this);

        // The go-to button is shown and wired only when location services are enabled in the
        // stored settings. With no location settings it is hidden, and with no settings at all it
        // keeps the layout's visibility and gets no listener.
        PISCoreEngineSettings lSettings = PISCoreEngineSettings.getFromPreferences(getContext());
        if (lSettings != null) {
            if (lSettings.get_locationSettings() != null) {
                if (lSettings.get_locationSettings().is_servicesEnabled()) {
                    mGoToButton.setVisibility(View.VISIBLE);
                    mGoToButton.setOnClickListener(this);

                } else {
                    mGoToButton.setVisibility(View.GONE);
                }
            } else {
                mGoToButton.setVisibility(View.GONE);
            }
        }

        mStartButton.setOnClickListener(this);
        mEndButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; ids without a case, such as the root, fall through to the close
        // below.
        switch (v.getId()) {
            case R.id.location_locate_on_map:
                onClickLocateOnMap();
                break;
            case R.id.location_go_to:
                onClickGoTo();
                break;
            case R.id.location_start:
                onClickStart();
                break;
            case R.id.location_end:
                onClickEnd();
                break;

        }
        // Runs after every tap, so each action launches once and the popup then removes itself.
        closePopup();
    }

    private void onClickLocateOnMap() {
        if (mListener != null) {
            mListener.onClickLocate();
        }
        // Locating uses mPlaceId whatever the type.
        MapActivity.startActivity(getContext(), true, 1, mPlaceId);

    }

    private void onClickGoTo() {
        if (mListener != null) {
            mListener.onClickGoTo();
        }
        // Exhibitors and sessions are addressed by object id plus the type name; points, and any
        // unknown type, by place id.
        if(_type == TYPE_EXHIBITOR){
            MapActivity.startActivity(getContext(), true, MapActivity.MAP_ACTION_GOTO, mIdentObj, PISInterfaceIDExchangeRow.PISObj_Type.EXHIBITOR.name());
        }else if(_type == TYPE_SESSION){
            MapActivity.startActivity(getContext(), true, MapActivity.MAP_ACTION_GOTO, mIdentObj, PISInterfaceIDExchangeRow.PISObj_Type.SESSION.name());

        }
        else {
            MapActivity.startActivity(getContext(), true, MapActivity.MAP_ACTION_GOTO, mPlaceId);
        }
    }

    private void onClickStart() {
        if (mListener != null) {
            mListener.onClickStart();
        }
        // Start, like end below, uses the place id whatever the type.
        MapActivity.startActivity(getContext(), true, MapActivity.MAP_ACTION_START, mPlaceId);
    }

    private void onClickEnd() {
        if (mListener != null) {
            mListener.onClickEnd();
        }
        MapActivity.startActivity(getContext(), true, MapActivity.MAP_ACTION_FINISH, mPlaceId);
    }


    public void closePopup() {
        // Scales the card from full size to zero about its centre over 100 ms; fillAfter is false
        // because the view is removed at the end anyway.
        ScaleAnimation fade_out = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        fade_out.setDuration(100);
        fade_out.setFillAfter(false);
        fade_out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hiding first keeps the card from showing at full size once the animation's
                // transform ends; the removal needs the popup to still have a ViewGroup parent.
                mLocationWrapper.setVisibility(INVISIBLE);
                ((ViewGroup)getParent()).removeView(LocationPopupView.this);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mLocationWrapper.startAnimation(fade_out);
    }

    public void setYPosition(int y) {
        // Hidden until the first layout pass, when its height is known and the margin can be
        // corrected.
        mLocationWrapper.setVisibility(INVISIBLE);
        mPositionY = y;
        mLocationWrapper.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                int height = mLocationWrapper.getHeight();
                int heightParent = getMeasuredHeight();
                // Room left below the card if its top sits at mPositionY; when negative, the top
                // is pulled up by the overflow plus 20 px. Example: parent 1000, card 300 and y
                // 800 give -100, so y becomes 680 and the card ends 20 px above the bottom.
                int spaceAtTheBottom = heightParent - height - mPositionY;
                if (spaceAtTheBottom < 0) {
                    mPositionY = mPositionY + spaceAtTheBottom - 20;
                }
                LayoutParams layoutParams = (LayoutParams) mLocationWrapper.getLayoutParams();
                // Only the top margin changes; the other margins are kept from the layout.
                layoutParams.setMargins(layoutParams.leftMargin, mPositionY, layoutParams.rightMargin, layoutParams.bottomMargin);
                mLocationWrapper.setLayoutParams(layoutParams);
                animateView();
                // The listener removes itself so repositioning and the scale-in happen once per
                // call; below Jelly Bean the older removal method is used because the newer one
                // does not exist there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mLocationWrapper.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    mLocationWrapper.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    private void animateView() {
        // Scales the card from zero to full size about its centre; fillAfter keeps the final full
        // scale.
        ScaleAnimation fade_in = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        fade_in.setDuration(100);
        fade_in.setFillAfter(true);
        fade_in.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The card becomes visible only as the animation starts, after the margin has been
                // set.
                mLocationWrapper.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mLocationWrapper.startAnimation(fade_in);

    }

    /**
     * Stores the type for onClickGoTo and rewrites the three action labels with the type's name in
     * place of {0}; unknown types use the point name.
     */
    public void setType(int type) {
        _type = type;
        String typeString;
        switch (type) {
            case TYPE_EXHIBITOR:
                typeString = getContext().getString(R.string.location_exhibitor);
                break;
            case TYPE_SESSION:
                typeString = getContext().getString(R.string.location_session);
                break;
            default:
                typeString = getContext().getString(R.string.location_point);
                break;
        }
        mGoToButton.setText(MessageFormat.format(getContext().getString(R.string.location_go_to), typeString));
        mStartButton.setText(MessageFormat.format(getContext().getString(R.string.location_locate_start), typeString));
        // The end label substitutes {0} with String.replace, so unlike MessageFormat it does not
        // treat apostrophes as quotes in that string.
        mEndButton.setText(getContext().getString(R.string.location_locate_end).replace("{0}", typeString));
    }

    /**
     * Null is allowed; each click path checks for it.
     */
    public void setListener(LocationPopUpListener listener) {
        this.mListener = listener;
    }

}
