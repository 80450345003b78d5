/*
 * Lists the congress parkings. From KitKat on, it also adds a header that shows the user's saved
 * parking place and a button that opens ParkingSelectorActivity. The saved place is held by User
 * as one "building/level/section" string, which is split in onCreate. The selector's result is
 * joined back in the same format and stored, and the header label is refreshed.
 */
package com.renvotia.palexpo.activities.parkings;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renvotia.palexpo.R;
import com.renvotia.palexpo.activities.base.BaseMenuActivity;
import com.renvotia.palexpo.adapters.ParkingsAdapter;
import com.renvotia.palexpo.models.congress.Congress;
import com.renvotia.palexpo.models.user.User;
import com.renvotia.palexpo.utils.Utils;
import com.renvotia.palexpo.views.BackButton;
import com.renvotia.palexpo.views.BannerMenuView;
import com.renvotia.palexpo.views.MenuButton;
import com.renvotia.palexpo.views.MyDrawerLayout;

import java.text.MessageFormat;

public class ParkingsActivity extends BaseMenuActivity {

    /**
     * Matches the selector's result in onActivityResult.
     */
    private static final int REQUEST_PARKING_SELECTOR = 1001;
    private ListView mListView;
    private ParkingsAdapter mAdapter;

    private TextView mParkingSelectedButton;
    private String mSelectedBuilding, mSelectedLevel, mSelectedSection;

    public static void startActivity(Context context, boolean clearTasks) {
        Intent intent = new Intent(context, ParkingsActivity.class);
        if(clearTasks) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parkings);

       // A null place or one with fewer than three parts throws and is caught; e.g. "P1/L2" sets
       // building and level, then fails on parkings[2], leaving section null.
       try {
            // Stored as "building/level/section"
            String[] parkings = User.getInstance().getParkingPlace().split("/");
            mSelectedBuilding = parkings[0];
            mSelectedLevel = parkings[1];
            mSelectedSection = parkings[2];
        } catch(Exception e) {

        }

        //Inits the banner and the list
        initializeViews();
    }

    private void initializeViews() {
        //Prepares the Banner
        setBannerMenuView((BannerMenuView) findViewById(R.id.banner));

        //Prepares the List and its Adapter
        mListView = (ListView) findViewById(R.id.listView);
        // The adapter reads the same Congress parking list that the selector groups into its
        // grids.
        mAdapter = new ParkingsAdapter(Congress.getInstance().getParkings(), this);
        mListView.setAdapter(mAdapter);

        //The parking selection header is only shown from KITKAT on
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            View header = getLayoutInflater().inflate(R.layout.item_parking_header, mListView, false);
            initializeParkingPosition(header);
            mListView.addHeaderView(header);
        }
    }

    private void initializeParkingPosition(View header) {
        mParkingSelectedButton = (TextView) header.findViewById(R.id.parkings_button_parking_selected);
        showSelectedParking();
        header.findViewById(R.id.parkings_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ParkingSelectorActivity.startActivityForResult(ParkingsActivity.this, REQUEST_PARKING_SELECTOR);
            }
        });
    }

    private void showSelectedParking() {
        String parkingLabel = getString(R.string.parkings_button_title);
        if(mSelectedBuilding != null) {
            // Building names of three or more characters are cut to two plus a dot, e.g. "P12" →
            // "P1.", while "P1" stays whole; level and section are shown in full. With no
            // building, the default title is shown.
            String buildingText = mSelectedBuilding.length() < 3 ? mSelectedBuilding : mSelectedBuilding.substring(0,2) + ".";
            parkingLabel = MessageFormat.format(getString(R.string.parkings_button_building), buildingText) +
                    "\n" + MessageFormat.format(getString(R.string.parkings_button_level), mSelectedLevel) +
                    "\n" + MessageFormat.format(getString(R.string.parkings_button_zone), mSelectedSection);
        }
        mParkingSelectedButton.setText(parkingLabel);
    }

    @Override
    public MenuButton getMenuButton() {
        return (MenuButton) findViewById(R.id.parkings_menu_button);
    }

    @Override
    public BackButton getBackButton() {
        return (BackButton) findViewById(R.id.parkings_back_button);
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
        // Position of this screen in the drawer menu.
        return 2;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_PARKING_SELECTOR && resultCode == RESULT_OK) {
            mSelectedBuilding = data.getStringExtra(ParkingSelectorActivity.ARG_NAME_SELECTED_BUILDING);
            mSelectedLevel = data.getStringExtra(ParkingSelectorActivity.ARG_NAME_SELECTED_LEVEL);
            mSelectedSection = data.getStringExtra(ParkingSelectorActivity.ARG_NAME_SELECTED_SECTOR);
            // Joined in the same format that onCreate splits. If setParkingPlace returns false,
            // the selection is cleared so the label falls back to the default title.
            final String parking = mSelectedBuilding + "/" + mSelectedLevel + "/" + mSelectedSection;
            if(User.getInstance().setParkingPlace(parking)) {
                Utils.showPositiveMessage(this, R.string.positive_message_parking_saved);
            } else {
                mSelectedBuilding = mSelectedLevel = mSelectedSection = null;
                Utils.showErrorMessage(this, R.string.error_message_parking_not_saved);
            }

            showSelectedParking();
        }
    }
}
