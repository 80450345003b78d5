/*
 * Shows the My Visit screen: a menu of saved-item kinds taken from the Menu singleton, a slide-in
 * backup panel, and the date of the last backup. onCreate reads the showBackup flag from the saved
 * state, or else from the launch extras, then builds and paints the views. paintViews opens the
 * panel once when the flag is set. The save button and backup events then open and close the panel
 * through showBackupView and hideBackupView. Both use mBackupFragment as the sign that the panel
 * is open. Tapping a menu row maps its name to one of four list screens and passes the same name
 * on as the object type.
 */
package com.renvotia.palexpo.activities;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pixplicity.easyprefs.library.Prefs;
import com.renvotia.palexpo.R;
import com.renvotia.palexpo.activities.base.BaseMenuActivity;
import com.renvotia.palexpo.activities.contacts.ContactListActivity;
import com.renvotia.palexpo.activities.exhibitors.ExhibitorListActivity;
import com.renvotia.palexpo.activities.products.ProductListActivity;
import com.renvotia.palexpo.activities.sessions.SessionListActivity;
import com.renvotia.palexpo.adapters.MenuMyVisitAdapter;
import com.renvotia.palexpo.application.MyApplication;
import com.renvotia.palexpo.events.EventBackup;
import com.renvotia.palexpo.fragments.BackUpFragment;
import com.renvotia.palexpo.models.Menu;
import com.renvotia.palexpo.models.app.MenuDesc;
import com.renvotia.palexpo.utils.DateUtils;
import com.renvotia.palexpo.views.BackButton;
import com.renvotia.palexpo.views.BannerMenuView;
import com.renvotia.palexpo.views.MenuButton;
import com.renvotia.palexpo.views.MyDrawerLayout;
import com.renvotia.renvotia_android_sdk.External.MyPISServicesExtFactory;

public class MyVisitActivity2 extends BaseMenuActivity implements View.OnClickListener,MenuMyVisitAdapter.OnItemClickListener {
    /**
     * Key for the backup flag, used both in the launch extras and in the saved instance state.
     */
    public static final String ARG_SHOW_BACKUP = "showBackup";

    /**
     * True means paintViews should open the backup panel. It is reset to false after one showing,
     * so a later onSaveInstanceState stores false and a recreated screen does not reopen the
     * panel.
     */
    private boolean mShowBackup;
    private RecyclerView mListView;
    private MenuMyVisitAdapter mAdapterMenu;
    private RelativeLayout mTabsDividerTop;

    private TextView mBackupDate;
    private FrameLayout mBackupContainer;

    /**
     * Non-null from the moment showBackupView adds the fragment until the slide-out animation in
     * hideBackupView ends. While it is non-null, further show calls return early.
     */
    private BackUpFragment mBackupFragment;

    /**
     * Always launches without the backup panel, because showBackup is passed as false.
     */
    public static void startActivity(Context callerActivity, boolean clearTasks) {
        Intent i = getStartIntent(callerActivity, clearTasks, false);
        callerActivity.startActivity(i);
    }

    public static Intent getStartIntent(Context context, boolean clearTasks, boolean showBackup) {
        Intent intent = new Intent(context, MyVisitActivity2.class);
        Bundle b = new Bundle();
        b.putBoolean(ARG_SHOW_BACKUP, showBackup);
        intent.putExtras(b);
        // With FLAG_ACTIVITY_CLEAR_TOP, if this screen already sits in the task, the activities
        // above it are closed instead of stacking a second copy.
        if (clearTasks) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        return intent;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(ARG_SHOW_BACKUP, mShowBackup);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        MyApplication.setCurrentMenuTitle(getString(R.string.item_menu_my_visit));
        // The open* methods switch the shared menu title to another section before leaving, so it
        // is set back here on every return. The menu rows are also redrawn each time.
        mAdapterMenu.notifyDataSetChanged();
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_visit2);

        // Saved state takes precedence over the intent, so a recreated screen keeps its own flag
        // rather than the launch value. With neither bundle, finish is called, but the views below
        // are still built and painted.
        if (savedInstanceState != null) {
            recoverState(savedInstanceState);
        } else if (getIntent().getExtras() != null) {
            recoverState(getIntent().getExtras());
        } else {
            finish();
        }

        instantiateViews();
        paintViews();
    }

    protected void recoverState(Bundle bundle) {
        // A bundle without the key yields false.
        mShowBackup = bundle.getBoolean(ARG_SHOW_BACKUP, false);
    }

    private void instantiateViews() {
        MyApplication.setCurrentMenuTitle(getString(R.string.item_menu_my_visit));
        mListView = (RecyclerView) findViewById(R.id.my_visit_menu_list);
        mListView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        Log.i("TEST","nb menu MyVisit:" +Menu.getInstance(this).getmListMyVisitMenu().size());
        // The activity is passed as the click listener, so row taps come back to
        // onItemMyVisitClick.
        mAdapterMenu = new MenuMyVisitAdapter(Menu.getInstance(this).getmListMyVisitMenu(), this);
        mListView.setAdapter(mAdapterMenu);

        setBannerMenuView((BannerMenuView) findViewById(R.id.banner));
        mTabsDividerTop = (RelativeLayout) findViewById(R.id.my_visit_tabs_divider_top);

        // The divider above the tabs is shown only when the SDK factory reports that My Visit
        // upload is enabled.
        if(MyPISServicesExtFactory.getInstance().is_MyVisit_Upload_enabled()){
            mTabsDividerTop.setVisibility(View.VISIBLE);
        } else {
            mTabsDividerTop.setVisibility(View.GONE);
        }

        // The save button is routed through onClick to onClickSave.
        findViewById(R.id.my_visit_save).setOnClickListener(this);

        mBackupContainer = (FrameLayout) findViewById(R.id.my_visit_email_container);
        mBackupDate = (TextView) findViewById(R.id.my_visit_backup_date);
    }

    protected void paintViews() {
        // One-shot: the panel opens at most once per flag value, and the flag is cleared right
        // after.
        if(mShowBackup) {
            showBackupView();
            mShowBackup = false;
        }
        paintBackupDate();
    }

    private void paintBackupDate(){
        // A null value means no backup has been recorded under the "prefsLastBackup" key, and the
        // label is then emptied.
        String lastBackupDate = Prefs.getString("prefsLastBackup", null);

        if(lastBackupDate != null) {
            // The stored string is first passed through formatNewsDate, and that result is turned
            // into display text by getBackupDate.
            mBackupDate.setText(DateUtils.getInstance().getBackupDate(DateUtils.getInstance().formatNewsDate(lastBackupDate)));
        } else {
            mBackupDate.setText("");
        }
    }

    /**
     * STARTED and ABORTED both close the panel. FINISHED also closes it and repaints the date so
     * the new backup time shows. Any other status leaves the screen unchanged, since the switch
     * has no default.
     */
    public void onEvent(EventBackup backupEvent) {
        switch(backupEvent.getBackupStatus()) {
            case EventBackup.STATUS_STARTED:
            case EventBackup.STATUS_ABORTED:
                hideBackupView();
                break;
            case EventBackup.STATUS_FINISHED:
                hideBackupView();
                paintBackupDate();
                break;
        }
    }

    private void hideBackupView() {
        // Does nothing when no panel is open. The fragment is removed only when the slide-out
        // ends, so the panel stays visible while it animates.
        if(mBackupFragment != null) {
            Animation slideOutAnimation = AnimationUtils.loadAnimation(this, R.anim.activity_slide_out_to_bottom);
            slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.remove(mBackupFragment).commit();
                    mBackupContainer.setVisibility(View.GONE);
                    // Clearing the reference here, and not when the animation starts, keeps
                    // showBackupView ignoring calls until the panel is fully gone.
                    mBackupFragment = null;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            mBackupContainer.startAnimation(slideOutAnimation);
        }
    }

    private void showBackupView() {
        // The container must be visible before the fragment is added to it. A call while the
        // panel is already shown does nothing.
        if (mBackupFragment != null) {
            return;
        }
        mBackupContainer.setVisibility(View.VISIBLE);
        mBackupFragment = BackUpFragment.newInstance();
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // The fragment is placed into the backup container by the container's view id.
        ft.add(mBackupContainer.getId(), mBackupFragment).commit();
    }

    @Override
    public MenuButton getMenuButton() {
        return (MenuButton) findViewById(R.id.my_visit_menu_button);
    }

    @Override
    public BackButton getBackButton() {
        return (BackButton) findViewById(R.id.my_visit_back_button);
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
        return 0;
    }

    @Override
    public void onClick(View v) {
        // Only the save button is handled; clicks from other views fall through the switch.
        switch(v.getId()) {
            case R.id.my_visit_save:
                onClickSave();
                break;
        }
    }

    private void onClickSave() {
        showBackupView();
    }

    @Override
    public void onItemMyVisitClick(View view, MenuDesc item) {
        // A null item is ignored, and a name not listed below does nothing. Each name is passed on
        // unchanged as the type of the list to open.
        if (item != null) {
            switch(item.get_name()) {
                case "EXPOSANTS.EXHIBITOR":
                    openMyVisitExhibitors("EXPOSANTS.EXHIBITOR");
                    break;
                case "EXPOSANTS.ASSOCIATION":
                    openMyVisitExhibitors("EXPOSANTS.ASSOCIATION");
                    break;
                case "SESSIONS.SESSION":
                    openMyVisitSessions("SESSIONS.SESSION");
                    break;
                case "SESSIONS.INTERVENTION":
                    openMyVisitSessions("SESSIONS.INTERVENTION");
                    break;
                case "CONTACTS.SPEAKER":
                    openMyVisitContacts("CONTACTS.SPEAKER");
                    break;
                case "CONTACTS.AUTHOR":
                    openMyVisitContacts("CONTACTS.AUTHOR");
                    break;
                case "PRODUCTS.PRODUCT":
                    openMyVisitProducts("PRODUCTS.PRODUCT");
                    break;
            }
        }
    }


    private void openMyVisitSessions(String type) {
        MyApplication.setCurrentMenuTitle(getString(R.string.item_menu_sessions));
        // The title is set before the list screen starts, so that screen sees the sessions title.
        // It opens on its My Visit tab.
        SessionListActivity.startActivity(this,SessionListActivity.TAB_DATE_MYVISIT,"", type,true);
    }

    private void openMyVisitExhibitors(String type){
        MyApplication.setCurrentMenuTitle(getString(R.string.item_menu_exhibitors));
        ExhibitorListActivity.startActivity(this, ExhibitorListActivity.TAB_ALPHABETICAL_MYVISIT,"", type,true);
    }

    private void openMyVisitContacts(String type) {
        MyApplication.setCurrentMenuTitle(getString(R.string.item_menu_speakers));
        ContactListActivity.startActivity(this,ContactListActivity.TAB_ALPHABETICAL_MYVISIT,"", type,true);
    }


    private void openMyVisitProducts(String type) {
        MyApplication.setCurrentMenuTitle(getString(R.string.item_menu_products));
        ProductListActivity.startActivity(this,ProductListActivity.TAB_ALPHABETICAL_MYVISIT,"", type,true);
    }
}
