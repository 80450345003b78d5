/*
 * Shows one level of the exhibitor category tree: either the child categories of a given category,
 * or an alphabetical list of that category's exhibitors with a letter side index. onCreate reads
 * the category id, display flag and search string from the intent. It fetches the category and its
 * children from the Congress singleton and, when a search string is present, keeps only children
 * whose subtree holds a matching exhibitor. startOrderingTask then builds the list contents off
 * the UI thread, and refreshAdapter installs the adapter for the current mode. A tap either opens
 * an exhibitor's details or starts this activity again for a deeper level, passing the search
 * string along.
 */
package com.renvotia.palexpo.activities.exhibitors;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.renvotia.palexpo.R;
import com.renvotia.palexpo.activities.base.BaseNoMenuActivity;
import com.renvotia.palexpo.adapters.ExhibitorsAdapter;
import com.renvotia.palexpo.adapters.ExhibitorsCategoriesAdapter;
import com.renvotia.palexpo.models.congress.Category;
import com.renvotia.palexpo.models.congress.Congress;
import com.renvotia.palexpo.models.congress.Exhibitor;
import com.renvotia.palexpo.models.congress.SearchableObject;
import com.renvotia.palexpo.utils.ListAsyncTaskWrapper;
import com.renvotia.palexpo.utils.Tracking;
import com.renvotia.palexpo.utils.Utils;
import com.renvotia.palexpo.views.BannerView;
import com.renvotia.palexpo.views.SideIndex.SideIndex;
import com.renvotia.palexpo.views.SideIndex.SideIndexListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ExhibitorSubcategoryActivity extends BaseNoMenuActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String LOG_TAG = ExhibitorSubcategoryActivity.class.getSimpleName();

    private static final String ARG_CATEGORY_ID = "arg_category_id";
    private static final String ARG_SHOW_EXHIBITORS = "arg_show_exhibitors";
    private static final String ARG_SEARCH_STRING = "arg_search_string";

    private Category mCategory;
    private List<Category> mSubCategories;
    private boolean mShowExhibitors;
    private String mSearchString;
    private StickyListHeadersListView mListView;
    private TextView mTitle;
    private ExhibitorsCategoriesAdapter mAdapter;
    private ExhibitorsAdapter mExhibitorsAdapter;
    private SideIndex mIndex;
    private int mCategoryId;

    /**
     * Requests the category listing, but onCreate still switches to exhibitor mode if the child
     * lookup returns null.
     */
    public static void startActivity(Context pContext, int pCategoryId, String pSearchString) {
        startActivity(pContext, pCategoryId, false, pSearchString);
    }

    /**
     * The search string may be null; shouldFilter treats null and empty alike, so neither triggers
     * filtering.
     */
    public static void startActivity(Context pContext, int pCategoryId, boolean pShowExhibitors, String pSearchString) {
        Intent lIntent = new Intent(pContext, ExhibitorSubcategoryActivity.class);
        lIntent.putExtra(ARG_CATEGORY_ID, pCategoryId);
        lIntent.putExtra(ARG_SHOW_EXHIBITORS, pShowExhibitors);
        lIntent.putExtra(ARG_SEARCH_STRING, pSearchString);
        pContext.startActivity(lIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(LOG_TAG, "onCreate");

        setContentView(R.layout.activity_exhibitor_subcategory);

        mShowExhibitors = getIntent().getBooleanExtra(ARG_SHOW_EXHIBITORS, false);
        mSearchString = getIntent().getStringExtra(ARG_SEARCH_STRING);
        // A missing extra defaults to 0, and that id is passed unchanged to the Congress lookups.
        mCategoryId = getIntent().getIntExtra(ARG_CATEGORY_ID, 0);
        mCategory = Congress.getInstance().getCategoryById(mCategoryId);
        mSubCategories = Congress.getInstance().getCategoriesByParentId(mCategoryId);

        // A null child list forces exhibitor mode, which also keeps
        // createExhibitorCategoriesByCategory from iterating a null list.
        if (mSubCategories == null) {
            mShowExhibitors = true;
        }
        //It should only be filtered if there is a search string.
        else if (shouldFilter()) {
            List<Category> lResult = new ArrayList<>();
            Category lCategoryInformation;
            boolean lShouldBeAddedOnce;

            // getAllSubcategories fills lSubcategories with category ids for this child's subtree.
            // The child is kept as soon as one of those categories has an exhibitor whose
            // containsString matches. The inner break leaves the exhibitor loop and the outer
            // break stops scanning categories, so each child is added at most once and the
            // original order is kept.
            for (Category category : mSubCategories) {
                lCategoryInformation = category;
                lShouldBeAddedOnce = false;
                List<Integer> lSubcategories = new ArrayList<>();
                Congress.getInstance().getAllSubcategories(category.id, lSubcategories);

                for (int cId : lSubcategories) {

                    // A category with no exhibitor id list is skipped rather than iterated.
                    if (Congress.getInstance().getExhibitorsId(cId) == null) {
                        continue;
                    }
                    SearchableObject exhibitor;
                    for (int exhibitorId : Congress.getInstance().getExhibitorsId(cId)) {

                        exhibitor = Congress.getInstance().getExhibitorById(exhibitorId);

                        if (exhibitor.containsString(mSearchString)) {
                            lShouldBeAddedOnce = true;
                            break;
                        }
                    }

                    if (lShouldBeAddedOnce) {
                        lResult.add(lCategoryInformation);
                        break;
                    }
                }
            }
            // If no child matches, the list becomes empty and the screen shows no category rows.
            mSubCategories = lResult;
        }

        setBannerView((BannerView) findViewById(R.id.banner));

        mTitle = (TextView) findViewById(R.id.exhibitors_title);
        mTitle.setText(mCategory.getDescription());
        mIndex = (SideIndex) findViewById(R.id.exhibitors_index);
        mListView = (StickyListHeadersListView) findViewById(R.id.exhibitors_list);
        mListView.setOnItemClickListener(this);

        //The index is only shown when listing exhibitors.
        if (!isExhibitorsOnly()) {
            mIndex.setVisibility(View.GONE);
        }

        // Must run after the views are looked up, because the task's onPreExecute and
        // onPostExecute use mListView.
        startOrderingTask();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In exhibitor mode the position indexes mExhibitorsAdapter, which exists only after the
        // ordering task's onPostExecute has run.
        if (isExhibitorsOnly()) {
            Tracking.track(1,
                    1,
                    String.valueOf(mExhibitorsAdapter.getItem(position).id),
                    7,
                    "");
            ExhibitorDetailActivity.startActivity(this, mExhibitorsAdapter.getItem(position), true);
        } else if (position == 0) {
            ExhibitorSubcategoryActivity.startActivity(this, mCategoryId, true, mSearchString);
        } else {
            // The clicked row is matched to a child by its description, not by index.
            // refreshAdapter sorts the titles, so row positions no longer follow mSubCategories
            // order.
            String lClickedTitle = mAdapter.getItem(position);

            for (Category category : mSubCategories) {
                if (category.getDescription().equals(lClickedTitle)) {
                    ExhibitorSubcategoryActivity.startActivity(ExhibitorSubcategoryActivity.this, category.id, mSearchString);
                }
            }
        }
    }

    protected void startOrderingTask() {
        // onPreExecute hides the list while it is rebuilt. doInBackground only reads data and
        // builds lists. onPostExecute runs on the UI thread, installs the adapter and shows the
        // list scrolled to the top.
        AsyncTask<Object, Object, ListAsyncTaskWrapper> lSetCategoriesTask = new AsyncTask<Object, Object, ListAsyncTaskWrapper>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mListView.setVisibility(View.INVISIBLE);

            }

            @Override
            protected ListAsyncTaskWrapper doInBackground(Object[] params) {
                ListAsyncTaskWrapper lResult = new ListAsyncTaskWrapper();
                // In exhibitor mode, elements holds the sorted exhibitors and
                // categoriesForAllElements holds one section label per exhibitor. In category mode
                // only the titles are set.
                if (isExhibitorsOnly()) {
                    lResult.elements = createExhibitorsOnly();
                    lResult.categoriesForAllElements = createExhibitorsCategoriesAlphabetical((List<Exhibitor>) lResult.elements);
                } else {
                    lResult.categoriesForAllElements = createExhibitorCategoriesByCategory();
                }
                return lResult;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void onPostExecute(ListAsyncTaskWrapper result) {
                super.onPostExecute(result);

                List<? extends SearchableObject> elements = (List<? extends SearchableObject>) result.elements;
                List<String> categories = result.categoriesForAllElements;

                // No featured elements are passed, so both adapters receive null for them.
                refreshAdapter(elements, categories, null);
                mListView.setVisibility(View.VISIBLE);
                mListView.setSelection(0);
            }
        };
        lSetCategoriesTask.execute();
    }

    private List<String> createExhibitorCategoriesByCategory() {
        List<String> lResult = new ArrayList<>();

        for (Category category : mSubCategories) {
            lResult.add(category.getDescription());
        }
        return lResult;
    }

    private boolean shouldFilter() {
        return !TextUtils.isEmpty(mSearchString);
    }

    /**
     * The search string is passed to getExhibitorsByCategoryId. The sort ignores case, so "apex",
     * "Bravo", "cargo" come out in that order even though 'B' sorts before 'a' by character code.
     */
    public List<Exhibitor> createExhibitorsOnly() {
        List<Exhibitor> rResult = Congress.getInstance().getExhibitorsByCategoryId(mCategoryId, mSearchString);

        Collections.sort(rResult, new Comparator<Exhibitor>() {
            @Override
            public int compare(Exhibitor lhs, Exhibitor rhs) {
                return lhs.name.compareToIgnoreCase(rhs.name);
            }
        });

        return rResult;
    }

    /**
     * The result parallels the exhibitor list: entry i is the upper-cased label for exhibitor i.
     * This gives the adapter and the side index one section label per row.
     */
    public List<String> createExhibitorsCategoriesAlphabetical(List<Exhibitor> elements) {
        List<String> lResult = new ArrayList<>();

        String lSectionLetter;
        for (Exhibitor exhibitor : elements) {
            lSectionLetter = String.valueOf(Utils.getFirstLetter(exhibitor.getName())).toUpperCase();
            lResult.add(lSectionLetter);
        }
        return lResult;
    }

    @SuppressWarnings("unchecked")
    protected void refreshAdapter(List<? extends SearchableObject> elements, List<String> categoriesForAllElements,
                                  List<? extends SearchableObject> featuredElements) {
        Log.d(LOG_TAG, "refreshAdapter");

        if (isExhibitorsOnly()) {
            mExhibitorsAdapter = new ExhibitorsAdapter(this, (List<Exhibitor>) elements, (List<Exhibitor>) featuredElements, categoriesForAllElements);
            mListView.setAdapter(mExhibitorsAdapter);
            // The side index receives the exhibitors with their labels, and selectSection scrolls
            // the list to the chosen position. Any exception from setSelection is logged and
            // swallowed instead of ending the activity.
            mIndex.setElements((List<Exhibitor>) elements, categoriesForAllElements, false);
            mIndex.setListener(new SideIndexListener() {
                @Override
                public void selectSection(int position) {
                    try {
                        mListView.setSelection(position);

                    } catch (Exception e) {
                        Log.e(LOG_TAG, e.getMessage());
                    }
                }
            });
        } else {
            // Cleared so that onEvent does not refresh an exhibitor adapter that is no longer
            // shown.
            mExhibitorsAdapter = null;
            // Sorts the titles in place in natural String order, which is case-sensitive. Titles
            // starting with a capital letter therefore come before lowercase ones.
            Collections.sort(categoriesForAllElements);
            mAdapter = new ExhibitorsCategoriesAdapter(this, (List<Exhibitor>) elements, (List<Exhibitor>) featuredElements, categoriesForAllElements, true, mSearchString, mCategoryId);
            mListView.setAdapter(mAdapter);
        }
    }

    private boolean isExhibitorsOnly() {
        return mShowExhibitors;
    }

    @Override
    protected int getAnimIn() {
        return R.anim.activity_slide_in_from_right;
    }

    @Override
    protected int getAnimOut() {
        return R.anim.activity_slide_out_to_right;
    }

    /**
     * Receives Exhibitor events from EventBus and redraws the exhibitor rows only in exhibitor
     * mode. It then removes the sticky Exhibitor event so that it is not delivered again on a
     * later registration.
     */
    public void onEvent(Exhibitor exhibitor) {
        if (mExhibitorsAdapter != null) {
            mExhibitorsAdapter.notifyDataSetChanged();
        }
        EventBus.getDefault().removeStickyEvent(Exhibitor.class);
    }
}
