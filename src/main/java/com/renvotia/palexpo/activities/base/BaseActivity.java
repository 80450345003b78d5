/*
 * Base for the app's screens. It plays a slide-in transition on opening and a slide-out on back
 * and on finish; subclasses can change both animations. From onStart to onStop it marks itself as
 * the foreground activity, listens for the four backup broadcast actions, and runs the banner set
 * through setBannerView or setBannerMenuView.
 */
package com.renvotia.palexpo.activities.base;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.renvotia.palexpo.R;
import com.renvotia.palexpo.application.MyApplication;
import com.renvotia.palexpo.backup2.BackupReceiver;
import com.renvotia.palexpo.views.BannerMenuView;
import com.renvotia.palexpo.views.BannerView;

public abstract class BaseActivity extends FragmentActivity {

    /**
     * Created fresh in each onStart and set back to null in onStop.
     */
    private BackupReceiver mBackupReceiver;

    private BannerView mBannerView;
    private BannerMenuView mBannerMenuView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The enter animation is for this screen; R.anim.nothing keeps the screen underneath
        // still.
        overridePendingTransition(getAnimIn(), R.anim.nothing);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so this exit animation replaces the default one for the closing
        // screen.
        overridePendingTransition(R.anim.nothing, getAnimOut());
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.nothing, getAnimOut());
    }

    @Override
    protected void onStart() {
        super.onStart();
        MyApplication.setForegroundActivity(this);

        // Backup broadcast receiver
        IntentFilter filter = new IntentFilter();
        // The receiver is registered in onStart and unregistered in onStop, so the started screen
        // gets the backup broadcasts.
        filter.addAction("started");
        filter.addAction("status");
        filter.addAction("finished");
        filter.addAction("aborted");
        filter.addCategory(Intent.CATEGORY_DEFAULT);

        mBackupReceiver = new BackupReceiver();
        registerReceiver(mBackupReceiver, filter);

        // At most one banner is started. If both are set, mBannerView wins, and onStop uses the
        // same order so the banner that was started is the one stopped.
        if(mBannerView != null) {
            mBannerView.startPub();
        }
        else if(mBannerMenuView != null)
        {
            mBannerMenuView.startPub();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        MyApplication.cleanForegroundActivityIfNecessary(this);

        if(mBannerView != null) {
            mBannerView.stopPub();
        }
        else if(mBannerMenuView != null)
        {
            mBannerMenuView.stopPub();
        }

        // The null check and the reset keep the receiver from being unregistered twice, which
        // Android rejects with an IllegalArgumentException.
        if( mBackupReceiver != null) {
            unregisterReceiver(mBackupReceiver);
            mBackupReceiver = null;
        }
    }

    /**
     * Set Banner
     */
    public void setBannerView(BannerView banner) {
        mBannerView = banner;
    }

    /**
     * Get banner view
     */
    public BannerView getBannerView() {
        return mBannerView;
    }


    /**
     * Set Banner
     */
    public void setBannerMenuView(BannerMenuView banner) {
        mBannerMenuView = banner;
    }

    /**
     * Get banner menu view
     */
    public BannerMenuView getBannerMenuView() {
        return mBannerMenuView;
    }


    /**
     * Subclasses override these two to change the opening and closing animations.
     */
    protected int getAnimIn() {
        return R.anim.activity_slide_in_from_bottom;
    }

    protected int getAnimOut() {
        return R.anim.activity_slide_out_to_bottom;
    }
}
