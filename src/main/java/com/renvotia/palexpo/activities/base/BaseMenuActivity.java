/*
 * Adds a shared navigation drawer to the app's screens, leaving subclasses to supply the concrete
 * views through the abstract getters. On each onStart the drawer is rebuilt from the Menu item
 * list, and the activity registers with EventBus; onStop unregisters it. A tapped entry closes the
 * drawer, is matched to a screen by its title text, and that screen is launched. Before launching,
 * most branches store the section title in MyApplication, and the banner shows that stored title
 * during drawer setup and again in onResume. MenuFragment events drive the slide-in and slide-out
 * animation of the back button.
 */
package com.renvotia.palexpo.activities.base;

import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.renvotia.palexpo.R;
import com.renvotia.palexpo.activities.HomeActivity;
import com.renvotia.palexpo.activities.MapActivity;
import com.renvotia.palexpo.activities.MyVisitActivity2;
import com.renvotia.palexpo.activities.contacts.ContactListActivity;
import com.renvotia.palexpo.activities.exhibitors.ExhibitorListActivity;
import com.renvotia.palexpo.activities.forms.FormCreateActivity;
import com.renvotia.palexpo.activities.news.newsListActivity;
import com.renvotia.palexpo.activities.parkings.ParkingsActivity;
import com.renvotia.palexpo.activities.products.ProductListActivity;
import com.renvotia.palexpo.activities.sessions.SessionListActivity;
import com.renvotia.palexpo.activities.settings.AboutActivity;
import com.renvotia.palexpo.activities.settings.AccessInfoActivity;
import com.renvotia.palexpo.activities.settings.SettingsActivity;
import com.renvotia.palexpo.activities.settings.localWebViewActivity;
import com.renvotia.palexpo.adapters.MenuAdapter;
import com.renvotia.palexpo.application.MyApplication;
import com.renvotia.palexpo.fragments.MenuFragment;
import com.renvotia.palexpo.utils.Tracking;
import com.renvotia.palexpo.views.BackButton;
import com.renvotia.palexpo.views.FontTextView;
import com.renvotia.palexpo.views.MenuButton;
import com.renvotia.palexpo.views.MyDrawerLayout;

import de.greenrobot.event.EventBus;

/**
 * Classe abstraite gérant du menu
 */
public abstract class BaseMenuActivity extends BaseActivity implements MenuAdapter.OnItemClickListener {

    /**
     * Drawer supplied by getMenuDrawer; it stays null when the subclass has no drawer, in which
     * case the drawer setup is skipped.
     */
    private MyDrawerLayout mDrawerLayout;

    /**
     * List inside the drawer that holds the menu entries; it must be non-null together with
     * mDrawerLayout before any adapter is attached.
     */
    private RecyclerView mDrawerList;

    /**
     * Rebuilt on every onStart and set as the drawer listener, so its open and close callbacks
     * refresh the options menu.
     */
    private ActionBarDrawerToggle mDrawerToggle;

    /**
     * Both buttons are fetched again on each onStart, so a subclass may return different views
     * each time. The back button may be null, and the show and hide methods check for that.
     */
    private MenuButton mMenuButton;
    private BackButton mBackButton;

    private CharSequence mDrawerTitle;

    private CharSequence mTitle;

    private String[] mMenuTitles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



        // Both titles start as the activity title taken from the manifest or from setTitle.
        mTitle = mDrawerTitle = getTitle();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.navigation_drawer, menu);



        return true;
    }

    @Override
    public void onStart() {
        super.onStart();

        mMenuButton = getMenuButton();
        mBackButton = getBackButton();

        // Runs after the buttons are fetched and before EventBus registration, so a sticky event
        // delivered during registration finds mBackButton already set.
        initMenuDrawer();


        // Sticky registration hands over the last sticky MenuFragment event at once, so the back
        // button matches the menu state even if that event was posted before this activity
        // started.
        EventBus.getDefault().registerSticky(this);
    }

    private void initMenuDrawer() {
        mDrawerLayout = getMenuDrawer();
        mDrawerList = getMenuDrawerList();

        // Either view missing means no adapter is attached, so no menu clicks can arrive;
        // selectItem depends on this because it uses mDrawerLayout without a null check.
        if (mDrawerLayout != null && mDrawerList != null) {
            mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

            mDrawerList.setHasFixedSize(true);
            // Top padding is 120 raw pixels, not dp, so the visible gap changes with screen
            // density.
            mDrawerList.setPadding(0,120,0,0);

            // The adapter receives this activity as its click listener, so each tap goes through
            // onClick, then selectItem, then openItem.
            mDrawerList.setAdapter(new MenuAdapter(com.renvotia.palexpo.models.Menu.getInstance(this)
                    .getArrayItems(), this));


            if (getActionBar() != null) {

                getActionBar().setDisplayHomeAsUpEnabled(true);
                getActionBar().setHomeButtonEnabled(true);
            }

            /**
             * Creates a new
             * {@link android.support.v4.app.ActionBarDrawerToggle ActionBarDrawerToggle}
             * with the
             * right attributes.
             */
            mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                    R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close) {

                /**
                 * Called when a drawer has settled in a completely closed state.
                 */
                public void onDrawerClosed(View view) {
                    // Invalidating the menu makes onCreateOptionsMenu run again after each settled
                    // open or close.
                    invalidateOptionsMenu();
                }

                /**
                 * Called when a drawer has settled in a completely open state.
                 */
                public void onDrawerOpened(View drawerView) {
                    invalidateOptionsMenu();
                }
            };

            // Set the drawer toggle as the DrawerListener
            mDrawerLayout.setDrawerListener(mDrawerToggle);

            if (getBannerMenuView() != null) {
                getBannerMenuView().setLayoutDrawer(mDrawerLayout);
                FontTextView tv = getBannerMenuView().get_Title();
                MyApplication app = ((MyApplication) getApplication());
                // Shows the section title last stored in MyApplication by one of the open methods,
                // possibly from another activity.
                tv.setText(app.getCurrentMenuTitle());
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Pairs with the registration in onStart; without it, a stopped activity would keep
        // receiving MenuFragment events.
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this method because of its onEvent name and MenuFragment parameter type. A
     * visible menu hides the back button; otherwise the button is shown.
     */
    public void onEvent(MenuFragment menuFragment) {
        if (menuFragment.isMenuVisible()) {

            hideBackButton();
        } else {

            showBackButton();

        }
    }

    private void showMenuButton() {
        if(mMenuButton != null) {

        }
    }

    private void hideMenuButton() {

    }

    /**
     * Hiding runs the slide-out animation first; the button only becomes INVISIBLE once the
     * animation ends, so the motion stays on screen and the button keeps its layout space.
     */
    public void hideBackButton() {
        if (mBackButton != null) {
            Animation viewAnimation = AnimationUtils.loadAnimation(this,
                    R.anim.view_slide_out_to_bottom_left);

            viewAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mBackButton.setVisibility(View.INVISIBLE);

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

            });


            mBackButton.startAnimation(viewAnimation);
        }
    }

    /**
     * The button is made VISIBLE as soon as the slide-in starts, because otherwise the animation
     * would play on a hidden view.
     */
    public void showBackButton() {
        if (mBackButton != null) {
            Animation viewAnimation = AnimationUtils.loadAnimation(this,
                    R.anim.view_slide_in_from_bottom_left);

            viewAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    mBackButton.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

            });

            mBackButton.startAnimation(viewAnimation);
        }
    }

    public void openMenu() {

    }

    /**
     * Requires that onStart has already run and that getMenuButton returned a non-null button,
     * since mMenuButton is read with no check.
     */
    public boolean isMenuButtonVisible() {
        return mMenuButton.isVisible();
    }

    /**
     * Returns the drawer layout holding the menu.
     *
     * @return The drawer layout of the menuActivity.
     */
    public abstract MyDrawerLayout getMenuDrawer();

    public abstract MenuButton getMenuButton();

    public abstract BackButton getBackButton();

    public abstract RecyclerView getMenuDrawerList();

    public abstract int getPositionMenu();

    protected void hideButtonMenu() {

    }

    protected void showButtonMenu() {
    }

    @Override
    public void onClick(View view, MenuItem item) {
        selectItem(item);
    }

    /**
     * The drawer closes before the new screen opens, so returning to this activity shows it
     * closed.
     */
    private void selectItem(MenuItem item) {
        mDrawerLayout.closeDrawer(mDrawerList);

        openItem(item);
    }

    /**
     * Dispatch compares the tapped title with localized string resources, so menu item titles must
     * match those strings exactly in the current locale. The first matching branch wins, and an
     * unmatched title does nothing. For example, a title equal to the text of item_menu_map calls
     * openMap.
     */
    public void openItem(MenuItem item) {
        String section = item.getTitle().toString();
        if (section.equals(getString(R.string.item_menu_home))) {
            openHome();
        } else if (section.equals(getString(R.string.item_menu_exhibitors))) {
            openExhibitors();
        } else if (section.equals(getString(R.string.item_menu_partners))) {
            openPartners();
        } else if (section.equals(getString(R.string.item_menu_map))) {
            openMap();
        } else if (section.equals(getString(R.string.item_menu_sessions))) {
            openSessions();
        } else if (section.equals(getString(R.string.item_menu_communications_published))) {
            openCommunicationsPublished();
        } else if (section.equals(getString(R.string.item_menu_communications_printed))) {
            openCommunicationsPrinted();
        } else if (section.equals(getString(R.string.item_menu_about))) {
            openAbout();
        } else if (section.equals(getString(R.string.item_menu_parking))) {
            openParkings();
        } else if(section.equals(getString(R.string.item_menu_my_visit))) {
            openMyVisit();
        } else if(section.equals(getString(R.string.item_menu_access_info))) {
            openAccessInfo();
        } else if (section.equals(getString(R.string.item_menu_settings))) {
            openSettings();
        } else if (section.equals(getString(R.string.item_menu_products))) {
            openProducts();
        } else if(section.equals(getString(R.string.item_menu_profile))) {
            openProfile();
        } else if (section.equals(getString(R.string.item_menu_speakers))) {
            openSpeakers();
        } else if (section.equals(getString(R.string.item_menu_associations))) {
            openAssociations();
        }else if (section.equals(getString(R.string.item_menu_journal_congres))) {
            openCongressDiary();
        }else if (section.equals(getString(R.string.item_menu_expo_flash))) {
            openExpoFlash();
        }else if (section.equals(getString(R.string.item_menu_site_sfo))) {
            openSiteSFO();
        }else if (section.equals(getString(R.string.item_menu_informations))) {
            openInformations();
        }else if (section.equals(getString(R.string.item_menu_chirurgie_2018))) {
            openChirurgie();
        }else if (section.equals(getString(R.string.item_menu_flash_infos))) {
                openFlashInfos();
        }else if (section.equals(getString(R.string.item_menu_thematic))) {
            openMapThematic();}
    }

    /**
     * Each open method below stores its section title before starting the target screen, so that
     * screen's banner can show it.
     */
    private void openHome() {
        ((MyApplication) getApplication()).setCurrentMenuTitle(getString(R.string.item_menu_home));
        HomeActivity.startActivity(this);
    }
    private void openFlashInfos() {
        ((MyApplication) getApplication()).setCurrentMenuTitle(getString(R.string.item_menu_flash_infos));
        newsListActivity.startActivity(this);
    }
    private void openAccessInfo() {
        ((MyApplication) getApplication()).setCurrentMenuTitle(getString(R.string.item_menu_access_info));
        AccessInfoActivity.startActivity(this);
    }

    private void openCongressDiary() {
        ((MyApplication) getApplication()).setCurrentMenuTitle(getString(R.string.item_menu_journal_congres));
        // The web-view sections all pass the text of a link string resource as the page and the
        // section title as the heading.
        localWebViewActivity.startActivity(this, getString(R.string.link_html_congress_diary_html), getString(R.string.item_menu_journal_congres));
    }
    private void openSiteSFO () {
        ((MyApplication) getApplication()).setCurrentMenuTitle(getString(R.string.item_menu_site_sfo));
        localWebViewActivity.startActivity(this, getString(R.string.link_html_site_sfo_html), getString(R.string.item_menu_site_sfo));
    }

    private void openExpoFlash() {
        ((MyApplication) getApplication()).setCurrentMenuTitle(getString(R.string.item_menu_expo_flash));
        localWebViewActivity.startActivity(this, getString(R.string.link_html_expo_flash_html), getString(R.string.item_menu_expo_flash));
    }

    private void openInformations() {
        ((MyApplication) getApplication()).setCurrentMenuTitle(getString(R.string.item_menu_informations));
        localWebViewActivity.startActivity(this, getString(R.string.link_html_modalities_html), getString(R.string.item_menu_informations));
    }

    private void openChirurgie() {
        ((MyApplication) getApplication()).setCurrentMenuTitle(getString(R.string.item_menu_chirurgie_2018));
        localWebViewActivity.startActivity(this, getString(R.string.link_html_chirurgie_html), getString(R.string.item_menu_chirurgie_2018));
    }

    private void openAbout() {
        ((MyApplication) getApplication()).setCurrentMenuTitle(getString(R.string.item_menu_about));
        AboutActivity.startActivity(this);
    }

    private void openParkings() {
        ((MyApplication) getApplication()).setCurrentMenuTitle(getString(R.string.item_menu_parking));
        // Records a tracking event with fixed arguments before the parking screen starts.
        Tracking.track(0, 0, "", 5, "");

        ParkingsActivity.startActivity(this,true);
    }

    private void openSettings() {
        ((MyApplication) getApplication()).setCurrentMenuTitle(getString(R.string.item_menu_settings));
        SettingsActivity.startActivity(this);
    }

    private void openProfile() {
        ((MyApplication) getApplication()).setCurrentMenuTitle(getString(R.string.item_menu_profile));
        // The profile form opens for a result, unlike the other sections, which use plain starts.
        FormCreateActivity.startActivityForResult(this);
    }

    private void openSessions() {
        ((MyApplication) getApplication()).setCurrentMenuTitle(getString(R.string.item_menu_sessions));

        // Opens on the categories tab with an empty second argument.
        SessionListActivity.startActivity(this, SessionListActivity.TAB_CATEGORIES, "", true);
    }

    private void openExhibitors() {
        ((MyApplication) getApplication()).setCurrentMenuTitle(getString(R.string.item_menu_exhibitors));
        // Exhibitors, associations, partners and both communication sections share
        // ExhibitorListActivity and differ only by tab and type string. Only exhibitors open on
        // the categories tab; the others open on the alphabetical tab.
        ExhibitorListActivity.startActivity(this, ExhibitorListActivity.TAB_CATEGORIES, "",
                "EXPOSANTS.EXHIBITOR", true);
    }

    private void openAssociations() {
        ((MyApplication) getApplication()).setCurrentMenuTitle(getString(R.string.item_menu_associations));
        ExhibitorListActivity.startActivity(this, ExhibitorListActivity.TAB_ALPHABETICAL, "",
                "EXPOSANTS.ASSOCIATION", true);
    }

    private void openPartners() {
        ((MyApplication) getApplication()).setCurrentMenuTitle(getString(R.string.item_menu_partners));
        ExhibitorListActivity.startActivity(this, ExhibitorListActivity.TAB_ALPHABETICAL, "",
                "PARTNER", true);
    }

    private void openCommunicationsPublished() {
        ((MyApplication) getApplication()).setCurrentMenuTitle(getString(R.string.item_menu_communications_published));
        ExhibitorListActivity.startActivity(this, ExhibitorListActivity.TAB_ALPHABETICAL, "",
                "COM_WRITTEN", true);
    }

    private void openCommunicationsPrinted() {
        ((MyApplication) getApplication()).setCurrentMenuTitle(getString(R.string.item_menu_communications_printed));
        ExhibitorListActivity.startActivity(this, ExhibitorListActivity.TAB_ALPHABETICAL, "",
                "COM_POSTER", true);
    }

    private void openSpeakers() {
        ((MyApplication) getApplication()).setCurrentMenuTitle(getString(R.string.item_menu_speakers));
        // Speakers are listed by ContactListActivity, filtered by the CONTACTS.SPEAKER type, on
        // the alphabetical tab.
        ContactListActivity.startActivity(this, ContactListActivity.TAB_ALPHABETICAL, "",
                "CONTACTS.SPEAKER", true);
    }

    private void openProducts() {
        ((MyApplication) getApplication()).setCurrentMenuTitle(getString(R.string.item_menu_products));
        // Products open on the categories tab with the PRODUCTS.PRODUCT type string.
        ProductListActivity.startActivity(this, ProductListActivity.TAB_CATEGORIES, "",
                "PRODUCTS.PRODUCT", true);
    }

    /**
     * Neither map entry stores a menu title, so the banner keeps whatever title was stored last.
     * Both pass the string "-1" as the final argument.
     */
    private void openMap() {
        MapActivity.startActivity(this, true, MapActivity.MAP_ACTION_NONE, Integer.toString(-1));
    }

    private void openMapThematic() {
        MapActivity.startActivity(this, true, MapActivity.MAP_ACTION_THEMA, Integer.toString(-1));
    }

    private void openMyVisit() {
        ((MyApplication) getApplication()).setCurrentMenuTitle(getString(R.string.item_menu_my_visit));
        // My visit stores its title and then starts MyVisitActivity2 with the flag set to true.
        MyVisitActivity2.startActivity(this, true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads the shared title on every resume, since another screen may have stored a new one
        // while this activity was in the background.
        if(getBannerMenuView() != null) {
            FontTextView tv = getBannerMenuView().get_Title();
            MyApplication app = ((MyApplication) getApplication());
            tv.setText(app.getCurrentMenuTitle());
        }
    }

}
