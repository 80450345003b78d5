/*
 * Shows congress exhibitors of one type (exhibitors, partners, posters and so on, held in mType)
 * in a sticky-header list with a side index, ordered by whichever tab is selected. The inherited
 * selectTab, run from paintViews and onClick, drives the hooks createAndOrderList, filterList and
 * refreshAdapter. These pass a ListAsyncTaskWrapper of elements and section titles between them.
 * The categories tab switches to folder mode: the list shows top-level category names through
 * ExhibitorsCategoriesAdapter, and a tap opens the subcategory screen. Every other tab uses
 * ExhibitorsAdapter, and a tap opens the exhibitor detail. mTabSelected, mType and mSearchString
 * are the shared state behind every list rebuild.
 */
package com.renvotia.palexpo.activities.exhibitors;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.renvotia.palexpo.R;
import com.renvotia.palexpo.activities.base.BaseListActivity;
import com.renvotia.palexpo.adapters.ExhibitorsAdapter;
import com.renvotia.palexpo.adapters.ExhibitorsCategoriesAdapter;
import com.renvotia.palexpo.application.MyApplication;
import com.renvotia.palexpo.models.congress.Category;
import com.renvotia.palexpo.models.congress.Congress;
import com.renvotia.palexpo.models.congress.Exhibitor;
import com.renvotia.palexpo.models.congress.KeywordExhibitor;
import com.renvotia.palexpo.models.congress.SearchableObject;
import com.renvotia.palexpo.utils.ListAsyncTaskWrapper;
import com.renvotia.palexpo.utils.Tracking;
import com.renvotia.palexpo.views.BackButton;
import com.renvotia.palexpo.views.BannerMenuView;
import com.renvotia.palexpo.views.MenuButton;
import com.renvotia.palexpo.views.MyDrawerLayout;
import com.renvotia.palexpo.views.SearchBox;
import com.renvotia.palexpo.views.SideIndex.SideIndex;
import com.renvotia.palexpo.views.SideIndex.SideIndexListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ExhibitorListActivity extends BaseListActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private final static String LOG_TAG = ExhibitorListActivity.class.getSimpleName();
    /**
     * Tab ids stored in mTabSelected; TAB_ALPHABETICAL_MYVISIT has no button in onClick and is
     * reached only through the selectedTab passed to startActivity.
     */
    public final static int TAB_ALPHABETICAL = 0;
    public final static int TAB_BOOTH = 1;
    public final static int TAB_CATEGORIES = 2;
    public final static int TAB_SECTOR = 3;
    public final static int TAB_ALPHABETICAL_MYVISIT = 4;

    /**
     * Names of paid keywords for the search box; stays null until the background task in
     * initializeKeywords finishes, and once set it stops later calls from reloading.
     */
    private String[] mKeywords;
    private Button mTabAlphabetical;
    private Button mTabBooth;
    private Button mTabCategory;
    private Button mTabSector;
    private Button mTabProduct;
    private SideIndex mIndex;

    private ExhibitorsAdapter mAdapter;
    private ExhibitorsCategoriesAdapter mCategoriesAdapter;

    /**
     * Packs the tab, search text and type into extras under "tabSelected", "searchString" and
     * "typeObject" for onCreate to hand to recoverState; from a notification,
     * FLAG_ACTIVITY_CLEAR_TOP closes any activities above an instance of this screen already in
     * the task.
     */
    public static void startActivity(Context context, int selectedTab, String searchString, String typeExhibitor, boolean fromNotification) {
        Intent intent = new Intent(context, ExhibitorListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("tabSelected", selectedTab);
        bundle.putString("searchString", searchString);
        bundle.putString("typeObject", typeExhibitor);
        intent.putExtras(bundle);

        if (fromNotification) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(LOG_TAG, "onCreate");
        setContentView(R.layout.activity_exhibitors);

        // Saved state wins over intent extras so a recreated screen keeps its tab and search; with
        // neither, finish() is called, but it does not return, so instantiateViews still runs.
        if (savedInstanceState != null) {
            recoverState(savedInstanceState);
        } else if (getIntent().getExtras() != null) {
            recoverState(getIntent().getExtras());
        } else {
            finish();
        }

        instantiateViews();
    }

    @Override
    protected void onResume() {
        // PARTNER and SPONSOR share the partners title; a null or unrecognised type gets the
        // exhibitors title; the title is set before super.onResume runs.
        if (mType!=null) {
            if (mType.equals("PARTNER")) {
                ((MyApplication) getApplication()).setCurrentMenuTitle(getString(R.string.item_menu_partners));
            } else if (mType.equals("SPONSOR")) {
                ((MyApplication) getApplication()).setCurrentMenuTitle(getString(R.string.item_menu_partners));
            } else if (mType.equals("COM_POSTER")) {
                ((MyApplication) getApplication()).setCurrentMenuTitle(getString(R.string.item_menu_communications_printed));
            } else if (mType.equals("COM_WRITTEN")) {
                ((MyApplication) getApplication()).setCurrentMenuTitle(getString(R.string.item_menu_communications_published));
            } else if (mType.equals("EXPOSANTS.ASSOCIATION")) {
                ((MyApplication) getApplication()).setCurrentMenuTitle(getString(R.string.item_menu_associations));
            } else {
                ((MyApplication) getApplication()).setCurrentMenuTitle(getString(R.string.item_menu_exhibitors));
            }
        }else{
            ((MyApplication) getApplication()).setCurrentMenuTitle(getString(R.string.item_menu_exhibitors));
        }
        super.onResume();
    }

    private void instantiateViews() {

        // Unlike onResume, SPONSOR falls through to the exhibitors title here; onResume runs after
        // onCreate and sets the title again.
        if("COM_POSTER".equals(mType)) {
            ((MyApplication) getApplication()).setCurrentMenuTitle(getString(R.string.item_menu_communications_printed));
        }else if("COM_WRITTEN".equals(mType)){
            ((MyApplication) getApplication()).setCurrentMenuTitle(getString(R.string.item_menu_communications_published));
        }else if("PARTNER".equals(mType)){
            ((MyApplication) getApplication()).setCurrentMenuTitle(getString(R.string.item_menu_partners));
        }else if("EXPOSANTS.ASSOCIATION".equals(mType)){
            ((MyApplication) getApplication()).setCurrentMenuTitle(getString(R.string.item_menu_associations));
        }
        else
            ((MyApplication) getApplication()).setCurrentMenuTitle(getString(R.string.item_menu_exhibitors));

        mListView = (StickyListHeadersListView)findViewById(R.id.exhibitors_list);
        // Pauses image loading while the list scrolls and while it flings, then resumes it.
        mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        mListView.setOnItemClickListener(this);

        mTabAlphabetical = (Button) findViewById(R.id.exhibitors_tab_alphabetical);
        mTabBooth = (Button) findViewById(R.id.exhibitors_tab_booth);
        mTabCategory = (Button) findViewById(R.id.exhibitors_tab_category);
        mTabSector = (Button) findViewById(R.id.exhibitors_tab_sector);
        mTabProduct = (Button) findViewById(R.id.exhibitors_tab_product);
        mProgressBar = findViewById(R.id.exhibitors_progress);
        mTabAlphabetical.setOnClickListener(this);
        mTabBooth.setOnClickListener(this);
        mTabCategory.setOnClickListener(this);
        mTabSector.setOnClickListener(this);
        mTabProduct.setOnClickListener(this);

        mSearchBox = (SearchBox) findViewById(R.id.exhibitors_searchbox);

        setBannerMenuView((BannerMenuView) findViewById(R.id.banner));

        mIndex = (SideIndex)findViewById(R.id.exhibitors_index);

    }

    @Override
    protected void initializeKeywords() {
        if(mKeywords==null) {
            // Keyword loading runs off the UI thread; mKeywords is written in doInBackground and
            // handed to the search box only in onPostExecute on the UI thread.
            new AsyncTask<Object,Object,Object>(){
                @Override
                protected Object doInBackground(Object... params) {
                    List<KeywordExhibitor> keywords = Congress.getInstance().getKeywordsExhibitor();
                    List<String> keywordsPaid = new ArrayList<>();
                    // Keeps only paid keywords, drops duplicate names with a linear contains
                    // check, and keeps the order in which names first appear.
                    for(KeywordExhibitor keyword : keywords) {
                        if(keyword.hasPaid()) {
                            if(!keywordsPaid.contains(keyword.getName())) {
                                keywordsPaid.add(keyword.getName());
                            }

                        }
                    }
                    mKeywords = keywordsPaid.toArray(new String[0]);
                    return null;
                }

                @Override
                protected void onPostExecute(Object o) {
                    super.onPostExecute(o);
                    mSearchBox.setKeywords(mKeywords);
                }
            }.execute();
        }
    }

    @Override
    protected void paintViews(){
        // The search text is refreshed on every call, but the list is built only while no
        // exhibitor adapter exists; in folder mode mAdapter is null, so each call rebuilds the
        // list.
        mSearchBox.setText(mSearchString);
        if(mAdapter==null) {
            selectTab();
        }
    }

    /**
     * EventBus delivery of Exhibitor events; in the my-visit tab the list is reloaded, because the
     * changed exhibitor may have joined or left the visit, and the reload drops featured
     * exhibitors.
     */
    public void onEvent(Exhibitor e) {
        // In folder mode (or before the first list) there is no exhibitor adapter to refresh.
        if(mAdapter != null && mTabSelected == TAB_ALPHABETICAL_MYVISIT){
        List<Exhibitor> list = Congress.getInstance().getExhibitorsMyVisitOrderedByName(mType);
        List<String> categories = createExhibitorsCategoriesAlphabetical(list);
        mAdapter.setExhibitors(list,null,categories);
        }
        if (mAdapter != null) mAdapter.notifyDataSetChanged();

        // Removing the sticky event keeps it from being delivered again on the next registration.
        EventBus.getDefault().removeStickyEvent(Exhibitor.class);
    }

    @Override
    protected void colorTabs() {
        // No button is highlighted for TAB_ALPHABETICAL_MYVISIT, and the product button is never
        // marked selected.
        mTabAlphabetical.setSelected(mTabSelected==TAB_ALPHABETICAL);
        mTabBooth.setSelected(mTabSelected==TAB_BOOTH);
        mTabCategory.setSelected(mTabSelected==TAB_CATEGORIES);
        mTabSector.setSelected(mTabSelected==TAB_SECTOR);
    }

    @Override
    protected ListAsyncTaskWrapper createAndOrderList() {
        // Settaggio della lista
        ListAsyncTaskWrapper wrapper;

        // Any unknown tab value falls back to the alphabetical list.
        switch (mTabSelected) {
            case TAB_BOOTH:
                wrapper = selectTabBooth();
                break;
            case TAB_CATEGORIES:
                wrapper = selectTabCategories();
                break;
            case TAB_SECTOR:
                wrapper = selectTabSector();
                break;
            case TAB_ALPHABETICAL:
                wrapper = selectTabAlphabetical();
                break;
            case TAB_ALPHABETICAL_MYVISIT:
                wrapper = selectTabAlphabeticalMyVisit();
                break;
            default:
                wrapper = selectTabAlphabetical();
                break;
        }
        return wrapper;
    }

    @Override
    protected void refreshAdapter(List<? extends SearchableObject> elements, List<String> categoriesForAllElements, List<? extends SearchableObject> featuredElements) {
        Log.d(LOG_TAG, "refreshAdapter");
        // Folder mode sorts the category names in place and builds a new categories adapter on
        // each refresh; mAdapter is cleared so that leaving folder mode builds a fresh exhibitor
        // adapter rather than reusing a stale one.
        if(isInFolderDisplayMode()) {
            mAdapter = null;
            Collections.sort(categoriesForAllElements);
            mCategoriesAdapter = new ExhibitorsCategoriesAdapter(this, (List<Exhibitor>)elements, (List<Exhibitor>)featuredElements, categoriesForAllElements, mSearchString, 0);
            mListView.setAdapter(mCategoriesAdapter);
        } else if (mAdapter == null) {
            mCategoriesAdapter = null;
            // The unchecked casts require every element, and every featured element, to be an
            // Exhibitor.
            mAdapter = new ExhibitorsAdapter(this, (List<Exhibitor>)elements, (List<Exhibitor>)featuredElements, categoriesForAllElements);
            mListView.setAdapter(mAdapter);
        } else {
            // In the my-visit tab no featured exhibitors are shown.
            if(mTabSelected == TAB_ALPHABETICAL_MYVISIT){
                mAdapter.setExhibitors((List<Exhibitor>) elements, null, categoriesForAllElements);
            }else{
                mAdapter.setExhibitors((List<Exhibitor>) elements, (List<Exhibitor>) featuredElements, categoriesForAllElements);
            }
            mAdapter.notifyDataSetChanged();
        }

        // The side index gets the same elements and titles as the list; selectSection jumps the
        // list to the given position, and a failed jump is logged, not thrown.
        mIndex.setElements(elements,categoriesForAllElements,isInFolderDisplayMode());
        mIndex.setListener(new SideIndexListener() {
            @Override
            public void selectSection(int h) {
                try {
                    mListView.setSelection(h);
                }
                catch(Exception e){
                    Log.e(LOG_TAG,e.getMessage());
                }
            }
        });
    }

    private ListAsyncTaskWrapper selectTabAlphabetical() {
        // A missing type defaults to the exhibitor type, and the default stays in mType for later
        // tabs; the booth, category and sector loaders pass mType unchanged.
        if (mType == null) {
            mType = "EXPOSANTS.EXHIBITOR";
        }

        ListAsyncTaskWrapper wrapper = new ListAsyncTaskWrapper();
        wrapper.elements = Congress.getInstance().getExhibitorsOrderedByName(mType);
        wrapper.categoriesForAllElements = createExhibitorsCategoriesAlphabetical((List<Exhibitor>)wrapper.elements);

        return wrapper;
    }
    private ListAsyncTaskWrapper selectTabAlphabeticalMyVisit() {
        if (mType == null) {
            mType = "EXPOSANTS.EXHIBITOR";
        }

        ListAsyncTaskWrapper wrapper = new ListAsyncTaskWrapper();
        // Same as the alphabetical loader, but drawn only from the my-visit exhibitors.
        wrapper.elements = Congress.getInstance().getExhibitorsMyVisitOrderedByName(mType);
        wrapper.categoriesForAllElements = createExhibitorsCategoriesAlphabetical((List<Exhibitor>)wrapper.elements);

        return wrapper;
    }

    private ListAsyncTaskWrapper selectTabBooth() {
        ListAsyncTaskWrapper wrapper = new ListAsyncTaskWrapper();
        wrapper.elements = Congress.getInstance().getExhibitorsOrderedByBooth(mType);
        wrapper.categoriesForAllElements = createExhibitorCategoriesByBooth((List<Exhibitor>)wrapper.elements);

        return wrapper;
    }

    private ListAsyncTaskWrapper selectTabCategories() {
        ListAsyncTaskWrapper wrapper = new ListAsyncTaskWrapper();
        wrapper.elements = Congress.getInstance().getExhibitorsOrderedByCategory(mType);
        // This loader runs only when mTabSelected is TAB_CATEGORIES, so isInFolderDisplayMode() is
        // true here and the titles are the top-level category names.
        wrapper.categoriesForAllElements = isInFolderDisplayMode() ? createTopLevelCategories() :
                createExhibitorCategoriesByCategory((List<Exhibitor>) wrapper.elements);

        return wrapper;
    }

    private ListAsyncTaskWrapper selectTabSector() {
        ListAsyncTaskWrapper wrapper = new ListAsyncTaskWrapper();
        wrapper.elements = Congress.getInstance().getExhibitorsOrderedBySector(mType);
        wrapper.categoriesForAllElements = createExhibitorCategoriesBySector((List<Exhibitor>)wrapper.elements);

        return wrapper;
    }

    @Override
    public void onClick(View view) {
        // Button ids not listed below, including the product tab, leave the choice at
        // TAB_ALPHABETICAL.
        int tab = TAB_ALPHABETICAL;
        switch (view.getId()) {
            case R.id.exhibitors_tab_booth:
                tab = TAB_BOOTH;
                break;
            case R.id.exhibitors_tab_category:
                tab = TAB_CATEGORIES;
                break;
            case R.id.exhibitors_tab_sector:
                tab = TAB_SECTOR;
                break;
        }

        // Tapping the current tab again does nothing, so the list is not rebuilt.
        if (tab != mTabSelected) {
            mTabSelected = tab;
            selectTab();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // In folder mode the position is mapped to a category id by the categories adapter;
        // otherwise the exhibitor at that position is tracked by id and opened.
        if(isInFolderDisplayMode()) {
            ExhibitorSubcategoryActivity.startActivity(
                    this, mCategoriesAdapter.getCategoryId(i), mSearchString);
        } else {
            Tracking.track(1,1,String.valueOf(mAdapter.getItem(i).id),7,"");
            ExhibitorDetailActivity.startActivity(this, mAdapter.getItem(i), true);
        }
    }

    @Override
    public MenuButton getMenuButton() {
        return (MenuButton) findViewById(R.id.exhibitors_menu_button);
    }

    @Override
    public BackButton getBackButton() {
        return (BackButton) findViewById(R.id.exhibitors_back_button);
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

    /**
     * Keeps categories that are top-level, visible and exhibitor categories, in the order
     * getCategories returns them; refreshAdapter sorts them later.
     */
    public List<String> createTopLevelCategories(){
        List<String> categories= new ArrayList<>();
        for(Category c:Congress.getInstance().getCategories()){
            if(c.isTopLevel() && c.isVisible && c.isExhibitorCategory() ) { categories.add(c.getDescription()); }
        }
        return categories;
    }
    /**
     * Applies the same filter as createTopLevelCategories and returns the same names.
     */
    public List<String> createTopLevelProductCategories(){
        List<String> categories= new ArrayList<>();
        for(Category c:Congress.getInstance().getCategories()){
            if(c.isTopLevel() && c.isVisible && c.isExhibitorCategory() ) { categories.add(c.getDescription()); }
        }
        return categories;
    }

    /**
     * Folder mode holds exactly while the categories tab is selected.
     */
    private boolean isInFolderDisplayMode() {
        return mTabSelected == TAB_CATEGORIES;
    }

    @Override
    protected ListAsyncTaskWrapper filterList(String filter, ListAsyncTaskWrapper wrapper) {
        // Folder-mode search keeps a visible top-level exhibitor category only if some exhibitor
        // in its subcategory tree matches the text; for example, filter "bio" with a matching
        // exhibitor X under category A and no match under B gives elements [X] and titles [A].
        if (isInFolderDisplayMode() && filter != null && !filter.trim().isEmpty()) {
            List<SearchableObject> filteredList = new ArrayList<>();
            List<String> filteredCategories = new ArrayList<>();
            List<Category> categories = Congress.getInstance().getCategories();
            for (Category category : categories) {
                if (category.isTopLevel() && category.isVisible && category.isExhibitorCategory()) {
                    List<Integer> subcategoriesId = new ArrayList<>();
                    // getAllSubcategories fills subcategoriesId with the ids to scan for this
                    // category.
                    Congress.getInstance().getAllSubcategories(category.id, subcategoriesId);
                    boolean shouldAdd = false;
                    for (int subcategoryId : subcategoriesId) {
                        List<Integer> exhibitorsId = Congress.getInstance().getExhibitorsId(subcategoryId);
                        // A subcategory with no exhibitor list is skipped.
                        if (exhibitorsId != null) {
                            // Only the first matching exhibitor is needed to keep the category
                            for (int exhibitorId : exhibitorsId) {
                                SearchableObject element =
                                        Congress.getInstance().getExhibitorById(exhibitorId);
                                if (element.containsString(filter)) {
                                    filteredList.add(element);
                                    shouldAdd = true;
                                    break;
                                }
                            }
                        }
                        // Once one match keeps the category, its other subcategories are not
                        // scanned, so at most one exhibitor per kept category enters filteredList,
                        // and an exhibitor that matches in two categories appears twice.
                        if (shouldAdd) {
                            break;
                        }
                    }
                    if (shouldAdd) {
                        filteredCategories.add(category.getDescription());
                    }
                }
            }

            wrapper.elements = filteredList;
            wrapper.categoriesForAllElements = filteredCategories;
        } else {
            // Blank or null text, and every tab but categories, use the base class filtering.
            wrapper = super.filterList(filter, wrapper);
        }
        return wrapper;
    }
}
