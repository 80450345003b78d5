/*
 * Shows a legend screen with a toolbar, a tab strip bound to a ViewPager, and an OK button that
 * closes the activity. LegendPagerAdapter decides its tabs once, when onCreate builds it. It adds
 * a thematic-pathways tab when PISThemePathwaySingleton reports pathways ready and one active,
 * then a selections tab when PlaceSelectionManager holds at least one selection. Each tab's
 * fragment is chosen by matching its title against those string resources, and the fragments'
 * callbacks arrive in this activity.
 */
package com.renvotia.renvotia_android_sdk.MapEngine.LegendManager;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.renvotia.renvotia_android_sdk.MapEngine.ThemePathway.PISThemePathwaySingleton;
import com.renvotia.renvotia_android_sdk.R;

import java.util.ArrayList;

import unnamed.PlaceSelection;
import unnamed.PlaceSelectionManager;
import unnamed.SelectionListFragment;
import unnamed.ThemePathwayListFragment;
import unnamed.ThematicPathway;

/**
* \file PISLegendActivity.java
* @ingroup SDK_ACTIVITY_API
 */
public class PISLegendActivity extends AppCompatActivity  implements
        ThemePathwayListFragment.OnThemePathwayInteractionListener,
        SelectionListFragment.OnListFragmentInteractionListener {

    /**
     * The {@link android.support.v4.view.PagerAdapter} that will provide
     * fragments for each of the sections. We use a
     * {@link FragmentPagerAdapter} derivative, which will keep every
     * loaded fragment in memory. If this becomes too memory intensive, it
     * may be best to switch to a
     * {@link android.support.v4.app.FragmentStatePagerAdapter}.
     */
    private LegendPagerAdapter pagerAdapter;

    /**
     * The {@link ViewPager} that will host the section contents.
     */
    private ViewPager viewPager;

    /**
     * This callback is empty, so picking a pathway in the pathways tab changes nothing here.
     */
    @Override
    public void onThemePathwaySelected(ThematicPathway pathway) {}

    /**
     * A chosen selection is likewise ignored.
     */
    @Override
    public void onSelectionChosen(PlaceSelection selection) {}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pis_legend_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Create the adapter that will return a fragment for each of the
        // sections of the activity.
        pagerAdapter = new LegendPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        viewPager = (ViewPager) findViewById(R.id.container);
        // The adapter must be set before setupWithViewPager, which builds the tabs from its count
        // and getPageTitle.
        viewPager.setAdapter(pagerAdapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        Button oLegendOkButton = (Button)findViewById(R.id.PISLegendOkButton);
        oLegendOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish closes this screen and returns to the previous one.
                finish();
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu, so this activity adds no menu items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed with no action taken.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public class LegendPagerAdapter extends FragmentPagerAdapter {

        /**
         * The title list is fixed at construction, so the tabs do not follow changes to pathways
         * or selections while the screen is open.
         */
        private ArrayList<String> titles = new ArrayList<String>();

        public LegendPagerAdapter(FragmentManager fm) {
            super(fm);

            // The pathways tab is added first, so it sits before the selections tab when both
            // apply.
            if (true == PISThemePathwaySingleton.getInstance().isPathwaysReady() &&
                    true == PISThemePathwaySingleton.getInstance().hasActivePathway()) {
                titles.add(PISLegendActivity.this.getString(R.string.PISThematicPathwaysLabel));
            }

            if (PlaceSelectionManager.getInstance().getSelections() != null &&
                PlaceSelectionManager.getInstance().getSelections().size() > 0) {
                titles.add(PISLegendActivity.this.getString(R.string.PISMySelectionsLabel));
            }
        }

        @Override
        public int getCount() {return titles.size();}

        @Override
        public Fragment getItem(int position) {
            // Out-of-range positions and unknown titles fall back to a numbered LegendFragment.
            // For example, with only selections present, position 0 holds the selections label and
            // gets SelectionListFragment. With both tabs present, position 0 gets
            // ThemePathwayListFragment and position 1 gets SelectionListFragment.
            if (titles == null || titles.size() <= position)
                return PISLegendActivity.LegendFragment.newInstance(position + 1);
            else if (titles.get(position).equalsIgnoreCase(PISLegendActivity.this.getString(R.string.PISThematicPathwaysLabel)))
                return ThemePathwayListFragment.newInstance(1);
            else if (titles.get(position).equalsIgnoreCase(PISLegendActivity.this.getString(R.string.PISMySelectionsLabel)))
                return SelectionListFragment.newInstance(1);
            else
                return PISLegendActivity.LegendFragment.newInstance(position + 1);
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Returns null for positions past the end of the list.
            if (titles == null || titles.size() <= position)
                return null;
            return titles.get(position);
        }
    }

    /**
     * This placeholder page shows only its section number, formatted through the section_format
     * string.
     */
    public static class LegendFragment extends Fragment {
        /**
         * The fragment argument representing the section number for a fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        /**
         * The public no-argument constructor lets the framework recreate the fragment, which then
         * gets its number back from the arguments bundle.
         */
        public LegendFragment() {
        }

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static LegendFragment newInstance(int sectionNumber) {
            LegendFragment fragment = new LegendFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.pis_legend_fragment, container, false);
            TextView textView = (TextView) rootView.findViewById(R.id.section_label);
            textView.setText(getString(R.string.section_format, getArguments().getInt(ARG_SECTION_NUMBER)));
            return rootView;
        }
    }
}
