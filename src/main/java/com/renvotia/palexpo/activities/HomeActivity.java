/*
 * Serves as the launch screen: it sets up crash reporting, handles deep-link URIs and gates the
 * side menu on whether the application's data is loaded. A link that arrives before loading
 * finishes is stored in mUrlSchemeToConsume and replayed when EventDataLoaded arrives. onResume
 * and onEvent share the application's first-display flag, so the core-engine update check runs
 * once after loading. activateMenu unlocks the drawer and shows a menu trigger; hideMenu locks the
 * drawer and hides the trigger.
 */
package com.renvotia.palexpo.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.renvotia.palexpo.R;
import com.renvotia.palexpo.activities.base.BaseMenuActivity;
import com.renvotia.palexpo.activities.exhibitors.ExhibitorDetailActivity;
import com.renvotia.palexpo.activities.forms.FormsBackup;
import com.renvotia.palexpo.activities.sessions.SessionDetailActivity;
import com.renvotia.palexpo.application.MyApplication;
import com.renvotia.palexpo.events.EventDataLoaded;
import com.renvotia.palexpo.models.congress.Congress;
import com.renvotia.palexpo.models.congress.Exhibitor;
import com.renvotia.palexpo.models.congress.Session;
import com.renvotia.palexpo.models.user.News;
import com.renvotia.palexpo.models.user.User;
import com.renvotia.palexpo.utils.Utils;
import com.renvotia.palexpo.views.BackButton;
import com.renvotia.palexpo.views.MenuButton;
import com.renvotia.palexpo.views.MyDrawerLayout;
import com.renvotia.renvotia_android_sdk.External.MyPISServicesExtFactory;

import io.fabric.sdk.android.Fabric;

public class HomeActivity extends BaseMenuActivity {

    private static final String LOG_TAG = HomeActivity.class.getSimpleName();

    /**
     * Wrapper used as the menu trigger whenever mfabButton is null.
     */
    private LinearLayout mfab_wrapper;
    private FloatingActionButton mfabButton;

    /**
     * Holds at most one deferred deep link; a second link that arrives before data loads replaces
     * the first.
     */
    private Uri mUrlSchemeToConsume;
    private MaterialDialog mWaitingDialog;

    /**
     * NEW_TASK lets a non-activity context start this screen, and CLEAR_TOP drops any activities
     * above an existing HomeActivity.
     */
    public static void startActivity(Context context) {

        Intent intent = new Intent(context, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /*
     *
     * lifecycle
     *
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(LOG_TAG, "onCreate");
        // Crash reporting is initialised before any other setup in this screen.
        Fabric.with(this, new Crashlytics());

        setContentView(R.layout.activity_home_downgrade);

        Intent startIntent = getIntent();
        // A launch via deep link carries the URI as intent data; a normal launch has null and
        // skips handling.
        Uri appLinkData = startIntent.getData();
        Log.i(LOG_TAG, "startIntent data: " + appLinkData);
        if (appLinkData != null) {
            handleURL(appLinkData);
        }

        mfab_wrapper = (LinearLayout)findViewById(R.id.fab_btn_wrapper);
        // With the button null, activateMenu and hideMenu act on mfab_wrapper.
        mfabButton = null;

        MyApplication app = (MyApplication)getApplication();
        // The home title is set again in onResume so that returning from other screens restores
        // it.
        app.setCurrentMenuTitle(getString(R.string.item_menu_home));

    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Deep links delivered to an already running instance come here instead of through
        // onCreate.
        super.onNewIntent(intent);
        Log.d(LOG_TAG, "onNewIntent");
        Uri data = intent.getData();
        if (data != null) {
            handleURL(data);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MyApplication app = (MyApplication)getApplication();
        app.setCurrentMenuTitle(getString(R.string.item_menu_home));

        Log.d(LOG_TAG, "onResume");
        // Until data is loaded the drawer stays locked. onEvent unlocks it later through
        // activateMenu.
        if (((MyApplication)getApplication()).isDataLoaded()) {
            Log.i(LOG_TAG, "OnResume value of ((MyApplication) getApplication()).isFirstDisplayAfterDataLoaded()" + String.valueOf(((MyApplication)getApplication()).isFirstDisplayAfterDataLoaded()));
            if (((MyApplication)getApplication()).isFirstDisplayAfterDataLoaded()) {
                Log.i(LOG_TAG, "value of ((MyApplication) getApplication()).isFirstDisplayAfterDataLoaded()" + String.valueOf(((MyApplication)getApplication()).isFirstDisplayAfterDataLoaded()));

                Log.i(LOG_TAG, "CheckUpdate in OnResume");
                MyPISServicesExtFactory.getInstance().checkCoreEngineDataUpdate();
                ((MyApplication)getApplication()).setFirstDisplayAfterDataLoaded(false);
                Log.i(LOG_TAG, "OnResume after value of ((MyApplication) getApplication()).isFirstDisplayAfterDataLoaded()" + String.valueOf(((MyApplication)getApplication()).isFirstDisplayAfterDataLoaded()));

            }
            activateMenu();
        }
        else {
            hideMenu();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(LOG_TAG, "onStop");
    }




    /*
     *
     * handle url scheme
     *
     */

    private void handleURL(Uri urlScheme) {

        Log.d(LOG_TAG, "handleURL URL: " + urlScheme.toString());

        String url = urlScheme.toString();
        // The id is the last path segment. For example, a URI ending in "/session/42" yields "42".
        // A URI without a path gives null.
        String id = urlScheme.getLastPathSegment();

        if (((MyApplication)getApplication()).isDataLoaded()) {
            Log.d(LOG_TAG, "data ready");

            // Substrings are tested in this order and the first match wins, so a URL containing
            // both "exhibitor/" and "session/" opens the exhibitor. A URL matching none of them is
            // ignored.
            if (url.contains("exhibitor/"))
                openExhibitor(id);
            else if (url.contains("session/"))
                openSession(id);
            else if (url.contains("goto/"))
                openMapGoTo(id);
            else if (url.contains("center/"))
                openMapLocate(id);
            else if (url.contains("start/"))
                openMapStart(id);
            else if (url.contains("finish/"))
                openMapFinish(id);
            else if (url.contains("news/"))
                openNews(id);
        }
        else {

            Log.d(LOG_TAG, "data not ready. stock the urlscheme to consume");
            // Replayed by onEvent once EventDataLoaded arrives.
            mUrlSchemeToConsume = urlScheme;
        }
    }

    private void openExhibitor(String idExhibitor) {

        // An unparsable or null id leaves -1, and the lookup runs with that value. When no
        // exhibitor is found, an error message is shown instead of navigating.
        int id = -1;
        try {
            id = Integer.parseInt(idExhibitor);
        }
        catch (Exception e) { }

        Exhibitor exhibitor = Congress.getInstance().getExhibitorById(id);
        if (exhibitor != null) {
            ExhibitorDetailActivity.startActivity(this, exhibitor, true);
        }
        else {
            Utils.showErrorMessage(this, R.string.error_message_exhibitor_doesnot_exists);
        }
    }

    private void openSession(String idSession) {

        int id = -1;
        try {
            id = Integer.parseInt(idSession);
        }
        catch (Exception e) { }

        Session session = Congress.getInstance().getSessionById(id);
        if (session != null) {
            SessionDetailActivity.startActivity(this, session, true);
        }
        else {
            Utils.showErrorMessage(this, R.string.error_message_session_doesnot_exists);
        }
    }

    private void openMapGoTo(String idPlace) {
        MapActivity.startActivity(this, true, MapActivity.MAP_ACTION_GOTO, idPlace);
    }

    private void openMapLocate(String idPlace) {
        MapActivity.startActivity(this, true, MapActivity.MAP_ACTION_LOCATE, idPlace);
    }

    private void openMapStart(String idPlace) {
        MapActivity.startActivity(this, true, MapActivity.MAP_ACTION_START, idPlace);
    }

    private void openMapFinish(String idPlace) {
        MapActivity.startActivity(this, true, MapActivity.MAP_ACTION_FINISH, idPlace);
    }

    private void openNews(String idNews) {
        // News ids are looked up as strings, with no numeric parsing, unlike exhibitors and
        // sessions.
        News news = User.getInstance().getNewsById(idNews);
        if (news != null) {
            DetailNewsActivity.startActivity(this, news, true);
        }
        else {
            Utils.showErrorMessage(this, R.string.error_message_news_doesnot_exists);
        }
    }

    /*
     *
     * events of eventbus
     *
     */

    public void onEvent(EventDataLoaded event) {

        // Handles EventDataLoaded. It unlocks the menu first, then either replays a deferred deep
        // link or restores form backups and runs the once-only update check.
        Log.d(LOG_TAG, "EventBus: dataLoaded");
        activateMenu();
        if (mUrlSchemeToConsume != null) {
            Log.d(LOG_TAG, "there was an url to consume");
            // The field is cleared before the call, so if handleURL stores the URI again, that new
            // value is not wiped afterwards.
            Uri urlSchemeToConsume = mUrlSchemeToConsume;
            mUrlSchemeToConsume = null;
            handleURL(urlSchemeToConsume);
        }
        else {

            // Forms are restored from preferences only when no deep link is pending.
            FormsBackup.getFromPreferences(getApplicationContext());

            Log.i(LOG_TAG, "onEvent value of ((MyApplication) getApplication()).isFirstDisplayAfterDataLoaded()" + String.valueOf(((MyApplication)getApplication()).isFirstDisplayAfterDataLoaded()));
            if (((MyApplication)getApplication()).isFirstDisplayAfterDataLoaded()) {
                Log.i(LOG_TAG, "CheckUpdate in onEvent");
                MyPISServicesExtFactory.getInstance().checkCoreEngineDataUpdate();
            }
            ((MyApplication)getApplication()).setFirstDisplayAfterDataLoaded(false);
        }
    }

    /**
     * Unlocks the drawer, then makes the available trigger visible and wires it to open the drawer
     * from the start edge.
     */
    public void activateMenu() {
        if (getMenuDrawer() != null)
            getMenuDrawer().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

        if (mfabButton != null) {
            if (mfabButton.getVisibility() != View.VISIBLE) {
                mfabButton.setVisibility(View.VISIBLE);
            }

            // NaN marks an unset position, so only the first activation records the button's
            // current Y.
            if (Float.isNaN(((MyApplication)getApplication()).posMenuButtonY)){
                ((MyApplication)getApplication()).setPosMenuButtonY(mfabButton.getY());
            }

            // State kept across touch events: y is the touch point at ACTION_DOWN, nbMove counts
            // move events and isMove marks a real drag.
            mfabButton.setOnTouchListener(new View.OnTouchListener(){
                int nbMove;
                float x,y;
                boolean isMove = false;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    boolean isInsideclick = true;
                    // The real display height, including system bars, bounds how far the button
                    // can be dragged.
                    WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                    Display display = wm.getDefaultDisplay();
                    Point size = new Point();
                    display.getRealSize(size);
                    int height = size.y;

                    switch(event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            y = event.getY();
                            isMove = false;
                            nbMove = 0;
                            break;
                        }

                        // Only a tap with no drag opens the drawer. After a drag or a tap, the
                        // current Y is stored in the application.
                        case MotionEvent.ACTION_UP: {
                            if (getMenuDrawer() != null && isMove == false) {
                                getMenuDrawer().openDrawer(GravityCompat.START);
                            }
                            //save the move
                            ((MyApplication)getApplication()).setPosMenuButtonY(mfabButton.getY());

                            isMove = false;
                            nbMove = 0;
                            break;
                        }

                        case MotionEvent.ACTION_MOVE:
                            // tmp is the finger's offset from the ACTION_DOWN point.
                            float tmp = event.getY() - y;{

                            // The first 16 move events (nbMove 0 to 15) are ignored, so small
                            // jitter during a tap does not count as a drag.
                            if (nbMove > 15) {
                                tmp = mfabButton.getY() + tmp;
                                // Y is clamped between 15 and 85% of the height. With height 2000,
                                // a target of 1800 becomes 1700 and a target of -40 becomes 15.
                                if (tmp <= 15) {
                                    mfabButton.setY(15);
                                } else if (tmp > (height - height * 0.15f)) {
                                    mfabButton.setY(height - height * 0.15f);
                                } else {
                                    mfabButton.setY(tmp);
                                }
                                isMove = true;
                            }
                            nbMove++;
                            break;
                        }

                        default:
                            // Returning false leaves other actions unconsumed.
                            isInsideclick = false;
                    }
                    return isInsideclick;
                }
            });
        }
        else if (mfab_wrapper != null){
            if (mfab_wrapper.getVisibility() != View.VISIBLE){
                mfab_wrapper.setVisibility(View.VISIBLE);
            }
            // The wrapper gives a plain click with no dragging, and the drawer opens only if the
            // layout has one.
            mfab_wrapper.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    if (getMenuDrawer() != null) {
                        getMenuDrawer().openDrawer(GravityCompat.START);
                    }
                }
            });
        }
    }
    /**
     * The drawer is locked closed and the listeners are cleared, so a hidden trigger cannot open
     * the menu.
     */
    public void hideMenu() {

        if (getMenuDrawer() != null)
            getMenuDrawer().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        if (mfabButton != null) {
            if (mfabButton.getVisibility() == View.VISIBLE) {
                mfabButton.setVisibility(View.GONE);
            }

            mfabButton.setOnTouchListener(null);

        }
        if (mfab_wrapper != null){
            if (mfab_wrapper.getVisibility() == View.VISIBLE){
                mfab_wrapper.setVisibility(View.GONE);
            }

            mfab_wrapper.setOnClickListener(null);
        }

    }




    @Override
    public MenuButton getMenuButton() {
        // This screen has no menu button view, so callers get null.
        return null;
    }

    @Override
    public BackButton getBackButton() {
        return null;
    }

    @Override
    public MyDrawerLayout getMenuDrawer() {
        // The view is looked up on each call and is null if the layout lacks drawer_layout, which
        // is why callers check for null.
        return (MyDrawerLayout)findViewById(R.id.drawer_layout);
    }

    @Override
    public RecyclerView getMenuDrawerList() {
        return (RecyclerView)findViewById(R.id.left_drawer);
    }

    @Override
    public int getPositionMenu() {
        // Home is position 0 in the drawer menu.
        return 0;
    }
}
