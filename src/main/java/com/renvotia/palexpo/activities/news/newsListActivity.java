/*
 * Shows the notification list from the SDK's PISNotificationsViewFragment inside the app's
 * menu-and-drawer screen. Callers open it through startActivity. onCreate inflates the layout,
 * hands the banner to BaseMenuActivity and places a new fragment in the notifications container.
 * onCreate and onResume both store the same menu title in MyApplication. The drawer getters look
 * their views up in this layout, so they return null until setContentView has run.
 */
package com.renvotia.palexpo.activities.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.renvotia.palexpo.R;
import com.renvotia.palexpo.activities.base.BaseMenuActivity;
import com.renvotia.palexpo.application.MyApplication;
import com.renvotia.palexpo.views.BackButton;
import com.renvotia.palexpo.views.BannerMenuView;
import com.renvotia.palexpo.views.MenuButton;
import com.renvotia.palexpo.views.MyDrawerLayout;
import com.renvotia.renvotia_android_sdk.CoreEngine.NotificationDisplay.PISNotificationsViewFragment;

public class newsListActivity extends BaseMenuActivity {

    //-------------------------------------------------------------------------------------
    // CONSTANTS
    //- Android XML Views --------------------------------------------------
    private LinearLayout mNotifs_wrapper;

    //--------------------------------------------------------------------------------------
    // VARIABLES
    private PISNotificationsViewFragment MyNotifs = null;

    //--------------------------------------------------------------------------------------
    // PUBLIC METHODS
    public static void startActivity(Context context) {
        // FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing instance of this screen
        // in the task instead of stacking another copy. The bundle attached is empty, so the
        // screen reads no extras.
        Intent intent = new Intent(context, newsListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle args = new Bundle();
        intent.putExtras(args);
        context.startActivity(intent);
    }

    //-------------------------------------------------------------------------------------
    // OVERRIDES / ABSTRACT METHODS

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // nothing to save for the moment
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);

        mNotifs_wrapper = (LinearLayout) findViewById(R.id.notifs_wrapper);

        setBannerMenuView((BannerMenuView) findViewById(R.id.banner));

        // MyNotifs starts as null on every new instance, so each onCreate, including one after
        // recreation, builds a fresh fragment.
        if (MyNotifs == null) {
            MyNotifs = PISNotificationsViewFragment.newInstance();
        }


        // The fragment is attached only when the layout holds the notifs_wrapper view; replace
        // swaps out any fragment already in notifs_container.
        if (MyNotifs != null && mNotifs_wrapper != null) {


            FragmentManager ourFM = getSupportFragmentManager();
            ourFM.beginTransaction()
                    // show the notifications fragment
                    .replace(R.id.notifs_container, MyNotifs)
                            // add to backstack
                    .addToBackStack(null)
                    .commit();

        }


        // Setting the title here and again in onResume puts the shared menu title back on this
        // entry when the user returns from another screen.
        MyApplication myapp = ((MyApplication) getApplication());
        myapp.setCurrentMenuTitle(getString(R.string.item_menu_flash_infos));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean res = false;
        // Back finishes the activity directly, so the back-stack entry added in onCreate is not
        // popped on its own first; returning true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // manage our only back;
            finish();
            res = true;
        } else {
            // call super stuff
            res = super.onKeyDown(keyCode, event);
        }
        return res;
    }
    @Override
    protected void onResume() {
        MyApplication myapp = ((MyApplication) getApplication());
        myapp.setCurrentMenuTitle(getString(R.string.item_menu_flash_infos));
        super.onResume();
    }

    @Override
    public MenuButton getMenuButton() {
        return null;
    }

    @Override
    public BackButton getBackButton() {
        return null;
    }

    @Override
    public MyDrawerLayout getMenuDrawer() {
        return (MyDrawerLayout) findViewById(R.id.drawer_layout);
    }

    @Override
    public RecyclerView getMenuDrawerList() {
        return (RecyclerView) findViewById(R.id.left_drawer);
    }

    @Override
    public int getPositionMenu() {
        return 1;
    }

}
