package com.renvotia.palexpo.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ViewSwitcher;

import com.pixplicity.easyprefs.library.Prefs;
import com.renvotia.palexpo.R;
import com.renvotia.palexpo.application.MyApplication;
import com.renvotia.palexpo.models.MyQuery;
import com.renvotia.palexpo.models.congress.Banner;
import com.renvotia.palexpo.utils.Tracking;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

/**
 * Together with the {@link BannerView} it will load a random banner from
 * the list of banners and it will display it.
 */
public class BannerMenuView extends RelativeLayout {
    private Banner mCurrentBanner;

    // Used to store the position of the actual banner
    public static final String PREF_BANNER_POSITION = "PREF_BANNER_POSITION";
    public static final int NO_BANNER = -1;

    /**
     * Static, so every instance shares one position and one banner list. NO_BANNER makes the next
     * startPub reload the list from the database. The position is saved under the same key
     * BannerView uses, so both views resume from whichever one called stopPub last.
     */
    private static int             mBannerPosition = -1;

    private Handler mHandler;
    private Runnable mRunnable;

    private ImageSwitcher mImageSwitcher;
    private ImageButton   mToggleDrawer;
    private DrawerLayout mLayoutDrawer;
    private FontTextView  mTitle;
    private static List<Banner> mBanners;

    // To reset everything (and load a new one later)
    public static void resetBanner () {
        // Only the position is cleared; mBanners is replaced on the next startPub. A stopPub
        // before then saves -1, so the following load picks a random start.
        mBannerPosition = NO_BANNER;
    }

    public BannerMenuView(Context context) {
        super(context);
        init(null, 0);
    }

    public BannerMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public BannerMenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * Called when start the view or whenever need to reset it.
     * @param attrs
     * @param defStyle
     */
    private void init(AttributeSet attrs, int defStyle) {

        inflate(getContext(), R.layout.view_banner_menu, this);
        initializeViewSwithcer();
    }

    /**
     * In charge of setting up the ImageSwitcher to show banners
     */
    private void initializeViewSwithcer () {

        mImageSwitcher = (ImageSwitcher)findViewById(R.id.banner_imageview);
        mToggleDrawer = (ImageButton)findViewById(R.id.banner_menuButton);
        mTitle = (FontTextView)findViewById(R.id.banner_title_menu);
        mImageSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                ImageView myView = new ImageView(getContext());
                myView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                myView.setLayoutParams(new ImageSwitcher.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                return myView;
            }
        });

        // Add animation (in and out)
        Animation in = AnimationUtils.loadAnimation(getContext(), R.anim.view_slide_in_from_top);
        in.setDuration(500);
        Animation out = AnimationUtils.loadAnimation(getContext(), R.anim.view_slide_out_to_bottom);
        out.setDuration(500);
        mImageSwitcher.setInAnimation(in);
        mImageSwitcher.setOutAnimation(out);


        // Set onClick action to open url / feature
        mImageSwitcher.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("SVO", "Click on ImageSwitcher");
                // Stays null until the first banner is painted, so taps before that do nothing.
                if (mCurrentBanner != null) {
                    handleUrl(mCurrentBanner.getUrl());
                }
            }
        });
        mToggleDrawer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("SVO", "Click on toggle Button");
                // The drawer opens only after setLayoutDrawer has supplied one.
                if (mLayoutDrawer != null) {
                    Log.e("SVO", "action open drawer");
                    mLayoutDrawer.openDrawer(Gravity.START);
                }
            }
        });
    }

    public void setLayoutDrawer (DrawerLayout drawer) {
        mLayoutDrawer = drawer;
    }

    /**
     * Tracks the click and opens the banner URL
     *
     * @param url
     */
    private void handleUrl(String url) {
        try {
            Log.i("SVO",url);
            // Exhibitor and session links must end in a numeric id after the last '/', so
            // ".../exhibitor/42" gives "42". A non-numeric tail is caught and logged, leaving the
            // click untracked while the URL is still opened.
            try {
            if(url.contains("exhibitor/")) {
                Tracking.track(Tracking.PISActionDisplay, Tracking.PISObjectExhibitor, String.valueOf(Integer.parseInt(url.substring(url.lastIndexOf('/') + 1))), Tracking.PISTargetBanner, String.valueOf(mCurrentBanner.id));
            } else if(url.contains("session/")) {
                Tracking.track(Tracking.PISActionDisplay, Tracking.PISObjectSession, String.valueOf(Integer.parseInt(url.substring(url.lastIndexOf('/') + 1))), Tracking.PISTargetBanner, String.valueOf(mCurrentBanner.id));
            } else {
                Tracking.track(Tracking.PISActionDisplay, Tracking.PISObjectNull, "", Tracking.PISTargetBanner, String.valueOf(mCurrentBanner.id));
            }
            } catch (NumberFormatException e) {
                Log.e("SVO", "Banner URL id not numeric: " + url);
            }

            Intent newIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mCurrentBanner.getUrl()));
            getContext().startActivity(newIntent);

        } catch (Exception e) {
            Log.e("SVO",e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * It displays the required banner image to the ImageView
     */
    private void loadPub (Banner aPub) {
        if (aPub != null) {

            // Set the image. We get the path to the image based random generated "banner"
            mImageSwitcher.setImageDrawable(getBannerImage());

            // This variant hides only the image switcher, leaving the title and drawer button
            // visible. BannerView hides itself instead.
            mImageSwitcher.setClickable(true);
            mImageSwitcher.setVisibility(View.VISIBLE);
        }
        else {
            if (mImageSwitcher != null) {

                // There are no banner to paint
                mImageSwitcher.setClickable(false);
                mImageSwitcher.setVisibility(View.GONE);
            }
        }

    }

    /**
     * To start the animation of the banners
     */
    public void startPub () {

        // Any other value means the static list is already loaded, so this just advances and
        // restarts the timer.
        if (mBannerPosition == NO_BANNER) {

            // First load of banners, recover the banner data first
            if (recoverBannerInformation()) {

                paintNextBanner();
                startTimer();
            }
            else {

                // There are no banner to paint
                if (mImageSwitcher != null) {

                    // There are no banner to paint
                    mImageSwitcher.setClickable(false);
                    mImageSwitcher.setVisibility(View.GONE);
                }
            }
        }

        else {

            // Banner information has been already loaded
            paintNextBanner();

            startTimer();
        }
    }

    /**
     * Starts the timer to move on the banners presenting a new one per N seconds
     */
    private void startTimer () {

        // Set the timer
        mRunnable  = new Runnable() {
            @Override
            public void run() {

                paintNextBanner();
                startTimer();
            }
        };

        mHandler = new Handler();
        // interval is in seconds, so 5 gives 5000 ms. Each run repaints and posts a fresh Runnable
        // on a new Handler, replacing both fields, so stopPub removes the one still pending.
        mHandler.postDelayed(mRunnable, (mCurrentBanner.interval * 1000));
    }

    /**
     * Paints the next banner to be shown on the screen
     */
    private void paintNextBanner () {

        mCurrentBanner = getNextBanner();
        loadPub(mCurrentBanner);
    }

    /**
     * Stop the timer from changing the banners
     */
    public void stopPub () {
        if (mHandler != null && mRunnable != null) {
            mHandler.removeCallbacks(mRunnable);
        }
        // This is read back only when the position is NO_BANNER, after resetBanner or in a new
        // process. That lets the next load resume after the last banner shown.
        Prefs.putInt(PREF_BANNER_POSITION, mBannerPosition);
    }

    /**
     * This will load the information from Mobile Database
     * about the banners
     *
     * return true if there are banners to show, false otherwise
     */
    private boolean recoverBannerInformation () {

        boolean result = false;

        try {
            // Retrieves all the Banner
            mBanners = MyQuery.all(Banner.class).get().asList();

            // Sort them following the order by
            if (mBanners != null && mBanners.size() > 0) {
                Collections.sort(mBanners, new Comparator<Banner>() {
                    public int compare(Banner one, Banner other) {

                        // Equal orders compare as 0
                        return one.order < other.order? -1: (one.order > other.order? 1: 0);
                    }
                });

                // Recover the last position of banner that we showed
                recoverLastPosition();

                // The position is left as recovered; startPub's paintNextBanner advances it
                // before the first paint.
                mCurrentBanner = null;
                result = true;
            }
        } catch (Exception e) {
            // Any failure leaves result false, so startPub hides the switcher.
            Log.e("PI", "RecoverBannerInformation error:" + e.getMessage());
        }
        return result;
    }

    /**
     * Get the last banner position to show from the Prefs.
     * If there the value is -1, we choose a random position on the list of banners
     */
    private void recoverLastPosition () {

        // Retrieve the value
        mBannerPosition = Prefs.getInt(PREF_BANNER_POSITION, NO_BANNER);

        if (mBannerPosition == NO_BANNER) {

            // We have to generate a random position to start banners
            Random random = new Random();
            int Low = 0;
            int High = mBanners.size() - 1;

            try {
                // The result is 0..size-1, so 5 banners give 0..4. With one banner the bound is 1,
                // so the result is 0.
                mBannerPosition = random.nextInt(High - Low + 1) + Low;
            }catch (Exception e){
                mBannerPosition = 0;
            }
        }
    }

    /**
     * Get the next banner to paint
     */
    private Banner getNextBanner () {

        // Move to the next position
        mBannerPosition ++;
        // Increments first, then wraps, so a start of -1 or the last index yields index 0.
        // mBanners must be non-empty here.
        if (mBannerPosition >= mBanners.size()) {
            mBannerPosition = 0;
        }

        return mBanners.get(mBannerPosition);
    }


    /**
     * Get the Drawable from where we downloaded an image or
     * generate a new colored one when we did not download it
     */
    public Drawable getBannerImage() {
        Drawable d;
        try {
            // Any exception from the path lookup falls back to a plain main_color_10 drawable.
            String filename = MyApplication.getResourcesPathForRenvoTiaSDK(mCurrentBanner.image, "pictures");
            d = Drawable.createFromPath(filename);
            if (d == null) {
                d = new ColorDrawable(getResources().getColor(R.color.main_color_10));
            }
        }
        catch (Exception e) {
            d =  new ColorDrawable(getResources().getColor(R.color.main_color_10));
        }
        return d;
    }

    public FontTextView get_Title() {
        return mTitle;
    }

    public ImageButton get_toggleDrawer() {
        return mToggleDrawer;
    }
}
