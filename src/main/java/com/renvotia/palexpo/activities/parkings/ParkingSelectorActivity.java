/*
 * Lets the user pick a parking spot in three steps: building, then level, then section, all taken
 * from the Congress parking list. onCreate restores the three chosen names, or null, builds a
 * nested building → level → sections map, derives the list for each grid from the current choice,
 * binds the adapters and marks the chosen cells. Each grid tap clears every deeper choice and
 * refreshes the lower lists. The save button appears only once a section is chosen. Saving returns
 * the three names as result extras.
 */
package com.renvotia.palexpo.activities.parkings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.renvotia.palexpo.R;
import com.renvotia.palexpo.activities.base.BaseActivity;
import com.renvotia.palexpo.adapters.ParkingSelectorAdapter;
import com.renvotia.palexpo.models.congress.Congress;
import com.renvotia.palexpo.models.congress.Parking;
import com.renvotia.palexpo.views.BannerView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ParkingSelectorActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    public static final String ARG_NAME_SELECTED_BUILDING = "ARG_NAME_SELECTED_BUILDING";
    public static final String ARG_NAME_SELECTED_LEVEL = "ARG_NAME_SELECTED_LEVEL";
    public static final String ARG_NAME_SELECTED_SECTOR = "ARG_NAME_SELECTED_SECTOR";
    /**
     * null stands for "nothing chosen", and the == and != checks against it work because it is
     * null.
     */
    public static final String NO_SELECTION = null;
    private String mNameBuildingSelected;
    private String mNameLevelSelected;
    private String mNameSectionSelected;
    /**
     * Insertion-ordered maps keep buildings and levels in the order they first appear in the
     * parking list; e.g. (P1,L1,A),(P1,L1,B),(P2,L0,A) gives {P1:{L1:[A,B]}, P2:{L0:[A]}}.
     */
    private Map<String, Map<String, List<String>>> mListAllParkings;
    private Button mBuildingsTitle, mLevelsTitle, mSectionsTitle;
    private GridView mBuildingsGrid, mLevelsGrid, mSectionsGrid;
    /**
     * Back the three grids; levels stay empty until a building is chosen, and sections until a
     * level is chosen.
     */
    private List<String> mListBuildings, mListLevelsForBuilding, mListSectionsForLevel;
    private View mButtonSave;
    private ParkingSelectorAdapter mAdapterBuildings, mAdapterLevels, mAdapterSections;

    public static void startActivityForResult(Activity context, int requestCode) {
        Intent intent = new Intent(context, ParkingSelectorActivity.class);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Any of the three may be null, which restores as "no selection".
        outState.putString(ARG_NAME_SELECTED_BUILDING, mNameBuildingSelected);
        outState.putString(ARG_NAME_SELECTED_LEVEL, mNameLevelSelected);
        outState.putString(ARG_NAME_SELECTED_SECTOR, mNameSectionSelected);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parking_selector);
        if(savedInstanceState != null) {
            mNameBuildingSelected = savedInstanceState.getString(ARG_NAME_SELECTED_BUILDING, NO_SELECTION);
            mNameLevelSelected = savedInstanceState.getString(ARG_NAME_SELECTED_LEVEL, NO_SELECTION);
            mNameSectionSelected = savedInstanceState.getString(ARG_NAME_SELECTED_SECTOR, NO_SELECTION);
        } else {
            mNameBuildingSelected = NO_SELECTION;
            mNameLevelSelected = NO_SELECTION;
            mNameSectionSelected = NO_SELECTION;
        }

        // Order matters: the lists must exist before initializeViews builds adapters over them,
        // and paintViews needs those adapters.
        initializeParkingLists();
        initializeViews();
        paintViews();
    }

    private void initializeParkingLists() {
        // The map must be built first, since the level and section lists are read out of it using
        // the current selection.
        constructOrganizedParkingMap();

        initializeBuildingsList();
        initializeLevelsList();
        initializeSectionsList();
    }

    private void initializeBuildingsList() {
        // A copy of the building keys in insertion order; a grid position indexes into this list
        // in onBuildingSelected.
        mListBuildings = new ArrayList<String>(mListAllParkings.keySet());
    }

    private void initializeLevelsList() {
        if (mNameBuildingSelected == NO_SELECTION) {
            mListLevelsForBuilding = new ArrayList<String>();
        } else {
            // The chosen building's inner map supplies its level names, again in insertion order.
            mListLevelsForBuilding = new ArrayList<String>(mListAllParkings.get(mNameBuildingSelected).keySet());
        }
    }

    private void initializeSectionsList() {
        if (mNameLevelSelected == NO_SELECTION) {
            mListSectionsForLevel = new ArrayList<String>();
        } else {
            // Uses the list stored in the map itself, not a copy as for buildings and levels.
            mListSectionsForLevel = mListAllParkings.get(mNameBuildingSelected).get(mNameLevelSelected);
        }
    }

    /**
     * Grouping appends each parking's section without a duplicate check, so a repeated section
     * name appears twice in its level.
     */
    private void constructOrganizedParkingMap() {
        mListAllParkings = new LinkedHashMap<String, Map<String, List<String>>>();
        for(Parking parking : Congress.getInstance().getParkings()) {
            Map<String,List<String>> building = mListAllParkings.get(parking.nameParking);
            if(building == null) {
                building = new LinkedHashMap<String, List<String>>();
                mListAllParkings.put(parking.nameParking, building);
            }
            List<String> level = building.get(parking.nameLevel);
            if(level == null) {
                level = new ArrayList<String>();
                building.put(parking.nameLevel, level);
            }
            level.add(parking.nameSection);
        }
    }

    private void initializeViews() {
        setBannerView((BannerView) findViewById(R.id.banner));
        mButtonSave = findViewById(R.id.parking_selector_button_save);
        mButtonSave.setOnClickListener(this);

        //Grid1
        mBuildingsGrid = (GridView) findViewById(R.id.parking_selector_buildings_grid);
        mBuildingsGrid.setOnItemClickListener(this);
        mAdapterBuildings = new ParkingSelectorAdapter(this, mListBuildings);
        mBuildingsGrid.setAdapter(mAdapterBuildings);
        mBuildingsTitle = (Button) findViewById(R.id.parking_selector_buildings_title);


        //Grid2
        mLevelsGrid = (GridView) findViewById(R.id.parking_selector_levels_grid);
        mLevelsGrid.setOnItemClickListener(this);
        mAdapterLevels = new ParkingSelectorAdapter(this, mListLevelsForBuilding);
        mLevelsGrid.setAdapter(mAdapterLevels);
        mLevelsTitle = (Button) findViewById(R.id.parking_selector_levels_title);

        //Grid3
        mSectionsGrid = (GridView) findViewById(R.id.parking_selector_section_grid);
        mSectionsGrid.setOnItemClickListener(this);
        mAdapterSections = new ParkingSelectorAdapter(this, mListSectionsForLevel);
        mSectionsGrid.setAdapter(mAdapterSections);
        mSectionsTitle = (Button) findViewById(R.id.parking_selector_section_title);
    }

    private void paintViews() {
        // INVISIBLE keeps the button's space on first draw, whereas hideSaveButton sets GONE.
        mButtonSave.setVisibility(mNameSectionSelected == NO_SELECTION ? View.INVISIBLE : View.VISIBLE);

        // A top arrow marks each step that is open: buildings always, levels once a building is
        // chosen, sections once a level is chosen.
        mBuildingsTitle.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.arrow_parking_top,0);
        if (mNameBuildingSelected != NO_SELECTION) {
            mAdapterBuildings.setSelectedName(mNameBuildingSelected);
            mLevelsTitle.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.arrow_parking_top,0);
        }
        if (mNameLevelSelected != NO_SELECTION) {
            mAdapterLevels.setSelectedName(mNameLevelSelected);
            mSectionsTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_parking_top, 0);
        }
        if (mNameSectionSelected != NO_SELECTION) {
            mAdapterSections.setSelectedName(mNameSectionSelected);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the save button is handled; grid taps arrive through onItemClick.
        switch (v.getId()) {
            case R.id.parking_selector_button_save:
                saveParkingPlace();
                break;
        }
    }

    /**
     * Returns the three names under the same keys used for saved state; ParkingsActivity reads
     * them from the result intent.
     */
    private void saveParkingPlace() {
        Intent backIntent = new Intent();
        backIntent.putExtra(ARG_NAME_SELECTED_BUILDING, mNameBuildingSelected);
        backIntent.putExtra(ARG_NAME_SELECTED_LEVEL, mNameLevelSelected);
        backIntent.putExtra(ARG_NAME_SELECTED_SECTOR, mNameSectionSelected);
        setResult(RESULT_OK, backIntent);
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The grid is identified by comparing the parent view with each stored grid.
        if(parent == mBuildingsGrid) {
            onBuildingSelected(position);
        } else if(parent == mLevelsGrid) {
            onLevelSelected(position);
        } else if(parent == mSectionsGrid) {
            onSectionSelected(position);
        }
    }

    private void onBuildingSelected(int position) {
        // Deeper choices are cleared before the lists are rebuilt, so initializeSectionsList sees
        // a null level and returns an empty list.
        mNameLevelSelected = NO_SELECTION;
        mNameSectionSelected = NO_SELECTION;

        mNameBuildingSelected = mListBuildings.get(position);
        initializeLevelsList();
        initializeSectionsList();
        mAdapterBuildings.setSelectedName(mNameBuildingSelected);
        // The adapters receive the new list objects through setList, then notifyDataSetChanged
        // redraws all three grids.
        mAdapterLevels.setList(mListLevelsForBuilding);
        mAdapterSections.setList(mListSectionsForLevel);

        mAdapterBuildings.notifyDataSetChanged();
        mAdapterLevels.notifyDataSetChanged();
        mAdapterSections.notifyDataSetChanged();

        mLevelsTitle.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.arrow_parking_top,0);
        // The right arrow on sections shows that step is not open until a level is picked.
        mSectionsTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_parking_right, 0);
        hideSaveButton();
    }



    /**
     * Same pattern one step down: the building choice is kept and only the section is reset.
     */
    private void onLevelSelected(int position) {
        mNameSectionSelected = NO_SELECTION;

        mNameLevelSelected = mListLevelsForBuilding.get(position);
        initializeSectionsList();
        mAdapterLevels.setSelectedName(mNameLevelSelected);
        mAdapterSections.setList(mListSectionsForLevel);

        mAdapterLevels.notifyDataSetChanged();
        mAdapterSections.notifyDataSetChanged();

        mSectionsTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_parking_top, 0);
        hideSaveButton();
    }

    /**
     * Picking a section is the only path that reveals the save button.
     */
    private void onSectionSelected(int position) {
        mNameSectionSelected = mListSectionsForLevel.get(position);
        mAdapterSections.setSelectedName(mNameSectionSelected);
        mAdapterSections.notifyDataSetChanged();
        showSaveButton();
    }

    private void showSaveButton() {
        // Animates in only when not yet visible, and VISIBLE is set when the animation ends; if it
        // is already visible, the visibility is simply set again.
        if (mButtonSave.getVisibility() != View.VISIBLE) {
            Animation buttonAnimation = AnimationUtils.loadAnimation(this, R.anim.view_slide_in_from_top);
            buttonAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mButtonSave.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mButtonSave.startAnimation(buttonAnimation);

        } else {
            mButtonSave.setVisibility(View.VISIBLE);
        }
    }

    private void hideSaveButton() {
        // Mirror of showSaveButton: slides out only when visible and sets GONE at the end;
        // otherwise it sets GONE at once.
        if (mButtonSave.getVisibility() == View.VISIBLE) {
            Animation buttonAnimation = AnimationUtils.loadAnimation(this, R.anim.view_slide_out_to_top);
            buttonAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mButtonSave.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mButtonSave.startAnimation(buttonAnimation);

        } else {
            mButtonSave.setVisibility(View.GONE);
        }
    }
}
