/*
 * Full-screen menu dialog that inflates one row for each item of the Menu singleton and sends a
 * tapped row to the matching activity. The selected section title comes from saved state or
 * arguments and survives recreation; tapping that same row only closes the menu. Opening another
 * section starts its activity and finishes the host unless the host is HomeActivity. Showing and
 * hiding both post the fragment itself on the default bus, so subscribers can query isMenuVisible;
 * the hide post waits for the slide animation.
 */
package com.renvotia.palexpo.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvotia.palexpo.R;
import com.renvotia.palexpo.activities.HomeActivity;
import com.renvotia.palexpo.activities.MapActivity;
import com.renvotia.palexpo.activities.MyVisitActivity;
import com.renvotia.palexpo.activities.base.BaseMenuActivity;
import com.renvotia.palexpo.activities.exhibitors.ExhibitorListActivity;
import com.renvotia.palexpo.activities.forms.FormCreateActivity;
import com.renvotia.palexpo.activities.parkings.ParkingsActivity;
import com.renvotia.palexpo.activities.products.ProductListActivity;
import com.renvotia.palexpo.activities.sessions.SessionListActivity;
import com.renvotia.palexpo.activities.settings.AboutActivity;
import com.renvotia.palexpo.activities.settings.AccessInfoActivity;
import com.renvotia.palexpo.activities.settings.SettingsActivity;
import com.renvotia.palexpo.models.Menu;
import com.renvotia.palexpo.utils.Tracking;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Goal: Menu dialog
 */
public class MenuFragment extends DialogFragment {
    /**
     * Fallback title used when neither saved state nor arguments supply one.
     */
    public static final String EMPTY_ITEM_TITLE = "";
    private static final String TAG = MenuFragment.class.getSimpleName();
    private static final String ARG_SELECTED_SECTION = "selectedSection";
    /**
     * Set to true in show before the dialog appears and to false in hideMenu; bus subscribers read
     * it through isMenuVisible.
     */
    private boolean mIsVisible = false;
    private LinearLayout mListView;
    private View mRootView;
    private String mSelectedItemTitle;
    private MenuItem mItemMyVisit;
    private TextView mItemMyVisitText;
    /**
     * Captured in onAttach, which runs before onCreateDialog, so dialog creation and click
     * handlers can use the host activity.
     */
    private Activity mActivity;

    public static MenuFragment newInstance(String selectedItemTitle) {
        MenuFragment fragment = new MenuFragment();

        Bundle b = new Bundle();
        b.putString(ARG_SELECTED_SECTION, selectedItemTitle);
        fragment.setArguments(b);

        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saving the current title makes recreation restore it in place of the original argument.
        outState.putString(ARG_SELECTED_SECTION, mSelectedItemTitle);

        super.onSaveInstanceState(outState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Saved state takes priority over arguments, and a missing key in either yields the empty
        // fallback title.
        if (savedInstanceState != null) {
            mSelectedItemTitle = savedInstanceState.getString(ARG_SELECTED_SECTION, EMPTY_ITEM_TITLE);

        } else if (getArguments() != null) {
            mSelectedItemTitle = getArguments().getString(ARG_SELECTED_SECTION, EMPTY_ITEM_TITLE);

        } else {
            mSelectedItemTitle = EMPTY_ITEM_TITLE;
        }

        // Placeholder content that carries match-parent parameters; DialogFragment later puts the
        // view from onCreateView into this dialog.
        RelativeLayout root = new RelativeLayout(mActivity);
        final ViewGroup.LayoutParams layoutParamsMatchParent = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        root.setLayoutParams(layoutParamsMatchParent);

        Dialog dialog = new Dialog(mActivity, R.style.Dialog_Menu_Palexpo) {    // Custom theme
            @Override
            public void onBackPressed() {
                Log.d(TAG, "onBackPressed");
                // Back goes through hideMenu like the close button, so the visibility flag and the
                // bus post stay consistent.
                hideMenu();
            }
        };
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);   // This has to go before dialog.setContentView(root)
        dialog.setContentView(root);

        // Sizes the window to match the parent screen.
        dialog.getWindow().setLayout(layoutParamsMatchParent.width, layoutParamsMatchParent.height);    // Match parent screen size

        // Custom window animations
        dialog.getWindow().setWindowAnimations(R.style.dialog_animation_slide_bottom);

        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mActivity = activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);

        // Runs after super.onActivityCreated, when the dialog normally exists; setStatusBarColor
        // still checks it for null.
        setStatusBarColor();
    }

    /**
     * Set status bar window flags on Lollipop or above
     */
    private void setStatusBarColor() {
        // API 21 is Lollipop. The first flag lets the window draw the system bar background, and
        // clearing translucent status lets that colour show.
        if (Build.VERSION.SDK_INT >= 21 && getDialog() != null) {    // Update status bar color
            getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_menu, container, false);

        mListView = (LinearLayout) mRootView.findViewById(R.id.menu_listview);
        // Rows are added in the order the Menu singleton returns its items; an empty list leaves
        // the menu with no rows.
        createViewsItems(inflater);

        mRootView.findViewById(R.id.menu_button_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMenu();
            }
        });

        return mRootView;
    }

    /**
     * Inflate all item views dynamically
     */
    private void createViewsItems(LayoutInflater inflater) {
        List<MenuItem> items = Menu.getInstance(getActivity()).getItems();
        View itemView;

        for (int i = 0; i < items.size(); i++) {
            itemView = createViewItem(inflater, items.get(i), mListView);
            mListView.addView(itemView);
        }
    }

    /**
     * Inflate a single item view
     */
    private View createViewItem(LayoutInflater inflater, final MenuItem item, ViewGroup parent) {
        View row = inflater.inflate(R.layout.item_menu, parent, false);

        TextView text = (TextView) row.findViewById(R.id.item_menu_text);
        ImageView icon = (ImageView) row.findViewById(R.id.item_menu_icon);

        text.setText(item.getTitle().toString());
        icon.setImageDrawable(item.getIcon());

        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Matches by title text, with null checks on both sides, so re-selecting the
                // current section only closes the menu.
                if (mSelectedItemTitle != null && item.getTitle() != null
                        && mSelectedItemTitle.equals(item.getTitle().toString()))
                    hideMenu(); // Don't reset activity if the user selects it again
                else {
                    openItem(item);
                    // The new section's activity is started first and the host is finished
                    // afterwards; HomeActivity stays alive underneath.
                    if (!(mActivity instanceof HomeActivity)) // Not finish HomeActivity
                        mActivity.finish();
                }
            }
        });

        return row;
    }

    /**
     * Open the section selected by the user
     * @param item Item corresponding to the section selected by the user
     */
    private void openItem(MenuItem item) {
        // Dispatch compares the title with localized string resources; a title matching none of
        // them goes to the drawer's dispatch of the host.
        String section = item.getTitle().toString();

        if (section.equals(getString(R.string.item_menu_exhibitors))) {
            openExhibitors();

        } else if (section.equals(getString(R.string.item_menu_map))) {
            openMap();

        } else if (section.equals(getString(R.string.item_menu_sessions))) {
            openSessions();

        } else if (section.equals(getString(R.string.item_menu_about))) {
            openAbout();

        } else if (section.equals(getString(R.string.item_menu_parking))) {
            openParkings();

        } else if (section.equals(getString(R.string.item_menu_my_visit))) {
            openMyVisit();

        } else if (section.equals(getString(R.string.item_menu_access_info))) {
            openAccessInfo();

        } else if (section.equals(getString(R.string.item_menu_settings))) {
            openSettings();

        } else if (section.equals(getString(R.string.item_menu_products))) {
            openProducts();

        } else if (section.equals(getString(R.string.item_menu_profile))) {
            openProfile();
        } else {
            ((BaseMenuActivity) mActivity).openItem(item);
        }
    }

    private void openAccessInfo() {
        AccessInfoActivity.startActivity(mActivity);
    }

    private void openAbout() {
        AboutActivity.startActivity(mActivity);
    }

    private void openParkings() {
        // Sends a tracking call before the parkings screen opens.
        Tracking.track(0,0,"",5,"");
        ParkingsActivity.startActivity(mActivity, true);
    }

    private void openSettings() {
        SettingsActivity.startActivity(mActivity);
    }

    private void openProfile() {
        FormCreateActivity.startActivityForResult(mActivity);
    }

    private void openSessions() {
        SessionListActivity.startActivity(mActivity, 0, "", true);
    }

    private void openExhibitors() {
        ExhibitorListActivity.startActivity(mActivity, 0, "", "PARTNER", true);
    }

    private void openProducts() {
        ProductListActivity.startActivity(mActivity, 0, "", true);
    }

    private void openMap() {
        // Sends a tracking call before the map opens; the map id is passed as a string.
        Tracking.track(0,0,"",4,"");
        MapActivity.startActivity(mActivity, true, 0,
                Integer.toString(-1));
    }

    private void openMyVisit() {
        // Sends a tracking call before My Visit opens.
        Tracking.track(0,0,"",6,"");
        MyVisitActivity.startActivity(mActivity, 0, "", true);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        Log.d(TAG, "show");
        // The flag is set before super.show, which only commits a fragment transaction, so the
        // post below may reach subscribers before the dialog is on screen.
        mIsVisible = true;

        super.show(manager, tag);

        EventBus.getDefault().post(this);
    }

    private void hideMenu() {
        mIsVisible = false;
        // Uses dismiss rather than cancel to close the dialog.
        dismiss();  // dismiss rather than cancel

        // The post is delayed on this thread's looper by the platform medium animation time minus
        // 100 ms; for example, a 400 ms medium time gives a 300 ms delay, so subscribers hear of
        // the hide near the end of the slide.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(MenuFragment.this);
            }
        }, getResources().getInteger(android.R.integer.config_mediumAnimTime) - 100);   // Wait for the animation to end
    }

    /**
     * Reflects the last show or hideMenu call, not whether the dialog is actually on screen.
     */
    public boolean isMenuVisible() {
        return mIsVisible;
    }
}
