/*
 * Shows the congress products in a sticky-header list with two tab buttons: a category "folder"
 * view listing top-level product categories, and an alphabetical product view, plus a my-visit
 * alphabetical mode that no tab button selects. The base class drives loading. createAndOrderList
 * builds a ListAsyncTaskWrapper holding the elements and a list of section labels for the current
 * mTabSelected. filterList narrows it by the search text. refreshAdapter installs either a
 * ProductsCategoriesAdapter (folder mode) or a ProductsAdapter and wires the side index to scroll
 * the list. isInFolderDisplayMode decides the adapter, the labels and what an item click opens,
 * and onEvent(Product) redraws the list and removes the sticky Product event.
 */
package com.renvotia.palexpo.activities.products;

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
import com.renvotia.palexpo.adapters.ProductsAdapter;
import com.renvotia.palexpo.adapters.ProductsCategoriesAdapter;
import com.renvotia.palexpo.application.MyApplication;
import com.renvotia.palexpo.models.congress.Category;
import com.renvotia.palexpo.models.congress.Congress;
import com.renvotia.palexpo.models.congress.Product;
import com.renvotia.palexpo.models.congress.SearchableObject;
import com.renvotia.palexpo.utils.ListAsyncTaskWrapper;
import com.renvotia.palexpo.views.BackButton;
import com.renvotia.palexpo.views.BannerMenuView;
import com.renvotia.palexpo.views.MenuButton;
import com.renvotia.palexpo.views.MyDrawerLayout;
import com.renvotia.palexpo.views.SearchBox;
import com.renvotia.palexpo.views.SideIndex.SideIndexListener;
import com.renvotia.palexpo.views.SideIndex.SideProductsIndex;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * A list activity that presents a list of products in the congress.
 */

public class ProductListActivity extends BaseListActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String LOG_TAG = ProductListActivity.class.getSimpleName();

    /**
     * Starts the activity showing products of type "PRODUCTS.PRODUCT".
     *
     * @param context {@link android.content.Context}
     */
    public static void startActivity(final Context context,
                                     final int tabSelected,
                                     final String searchString,
                                     final boolean shouldClearTop) {
        // The extras go into one Bundle under the keys "tabSelected", "searchString" and
        // "typeObject", which onCreate hands to recoverState when there is no saved state.
        Intent intent = new Intent(context, ProductListActivity.class);
        Bundle args = new Bundle();
        args.putInt("tabSelected", tabSelected);
        args.putString("searchString", searchString);
        // This overload always fixes the product type to "PRODUCTS.PRODUCT"; the overload below
        // takes the type from the caller instead.
        args.putString("typeObject", "PRODUCTS.PRODUCT");
        intent.putExtras(args);
        // With FLAG_ACTIVITY_CLEAR_TOP, if this activity already runs in the task, the activities
        // above it are closed instead of stacking a new copy on top.
        if (shouldClearTop) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        context.startActivity(intent);
    }

    /**
     * The type is stored as given, so a null type reaches mType only if recoverState copies it;
     * selectTabAlphabetical later replaces a null mType with "PRODUCTS.PRODUCT".
     */
    public static void startActivity(final Context context,
                                     final int tabSelected,
                                     final String searchString,
                                     final String type,
                                     final boolean shouldClearTop) {
        Intent intent = new Intent(context, ProductListActivity.class);
        Bundle args = new Bundle();
        args.putInt("tabSelected", tabSelected);
        args.putString("searchString", searchString);
        args.putString("typeObject", type);
        intent.putExtras(args);
        if (shouldClearTop) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        context.startActivity(intent);
    }

    // Objects
    private ProductsAdapter mAdapter;
    private ProductsCategoriesAdapter mCategoriesAdapter;
    private SideProductsIndex mIndex;
    private String[] mKeywords;

    // Views
    private Button mTabAlphabetical;
    private Button mTabCategory;

    // Tab selection
    public static final int TAB_CATEGORIES = 0;
    /**
     * Values stored in mTabSelected; onClick only ever sets TAB_CATEGORIES or TAB_ALPHABETICAL, so
     * TAB_ALPHABETICAL_MYVISIT comes only from the starting extras or saved state.
     */
    public static final int TAB_ALPHABETICAL = 1;
    public static final int TAB_ALPHABETICAL_MYVISIT = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Call super
        super.onCreate(savedInstanceState);

        // Log
        Log.d(LOG_TAG, "onCreate");

        // Set layout
        setContentView(R.layout.activity_products);

        // Manage arguments
        if (savedInstanceState != null) {
            // Saved state is preferred over the intent extras, so a recreated activity restores
            // its own state rather than the launch arguments.
            recoverState(savedInstanceState);
        } else if (getIntent().getExtras() != null) {
            recoverState(getIntent().getExtras());
        } else {
            // finish() does not return early, so instantiateViews below still runs on this path.
            finish();
        }

        // Instantiate views
        instantiateViews();
    }

    private void instantiateViews() {
        // Menu title
        if (mType != null) {
            // Each of the three branches sets the same R.string.item_menu_products title, so the
            // product type does not change the menu title.
            if (mType.equals("PRODUCTS.PRODUCT")) {
                MyApplication application = (MyApplication) getApplication();
                MyApplication.setCurrentMenuTitle(getString(R.string.item_menu_products));
            } else {
                MyApplication application = (MyApplication) getApplication();
                MyApplication.setCurrentMenuTitle(getString(R.string.item_menu_products));
            }
        } else {
            MyApplication application = (MyApplication) getApplication();
            MyApplication.setCurrentMenuTitle(getString(R.string.item_menu_products));
        }

        // Get list view and set listeners
        mListView = (StickyListHeadersListView) findViewById(R.id.products_list);
        // PauseOnScrollListener with both flags true pauses ImageLoader's loading while the list
        // scrolls or flings and resumes it when the list stops.
        mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        mListView.setOnItemClickListener(this);

        // Get tab buttons
        mTabAlphabetical = (Button) findViewById(R.id.products_tab_alphabetical);
        mTabCategory = (Button) findViewById(R.id.products_tab_category);

        // Progress bar
        mProgressBar = findViewById(R.id.products_progress);

        // Set listeners to tabs
        mTabAlphabetical.setOnClickListener(this);
        mTabCategory.setOnClickListener(this);

        // Search box
        mSearchBox = (SearchBox) findViewById(R.id.products_searchbox);

        // Banner
        setBannerMenuView((BannerMenuView) findViewById(R.id.banner));

        // SideBar
        mIndex = (SideProductsIndex) findViewById(R.id.products_index);
    }

    @Override
    protected void initializeKeywords() {
        // The task runs only while mKeywords is still null; the background step sets an empty
        // array, and onPostExecute passes it to the search box on the UI thread.
        if (mKeywords == null) {
            AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>() {
                @Override
                protected Object doInBackground(Object... objects) {
                    mKeywords = new String[]{};
                    return null;
                }

                @Override
                protected void onPostExecute(Object o) {
                    super.onPostExecute(o);
                    mSearchBox.setKeywords(mKeywords);
                }
            };
            task.execute();
        }
    }

    @Override
    protected void paintViews() {
        // Set search string
        mSearchBox.setText(mSearchString);

        // Load tab
        if (mAdapter == null) {
            // Because refreshAdapter sets mAdapter to null in folder mode, the category tab is
            // reloaded on every paintViews call, while the alphabetical tabs load only the first
            // time.
            selectTab();
        }
    }

    public void onEvent(Product product) {
        // In my-visit mode, the product list and its letter sections are fetched again from
        // Congress before the redraw; in the other modes, only the existing adapter is redrawn.
        if (mTabSelected == TAB_ALPHABETICAL_MYVISIT && mAdapter != null) {
            List<Product> productsMyVisitOrderedByName = Congress.getInstance().getProductsMyVisitOrderedByName(mType);
            List<String> productsCategoriesAlphabetical = createProductsCategoriesAlphabetical(productsMyVisitOrderedByName);
            mAdapter.setProducts(productsMyVisitOrderedByName, null, productsCategoriesAlphabetical);
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        // Removing the sticky Product event stops EventBus from handing the same event to later
        // sticky registrations.
        EventBus.getDefault().removeStickyEvent(Product.class);
    }

    @Override
    protected void colorTabs() {
        // Color tabs
        mTabAlphabetical.setSelected(mTabSelected == TAB_ALPHABETICAL);
        // In my-visit mode, neither tab button is shown as selected.
        mTabCategory.setSelected(mTabSelected == TAB_CATEGORIES);
    }

    @Override
    protected ListAsyncTaskWrapper createAndOrderList() {
        ListAsyncTaskWrapper wrapper;
        // Any value other than the two alphabetical constants falls through to the category lists.
        switch (mTabSelected) {
            case TAB_ALPHABETICAL:
                wrapper = selectTabAlphabetical();
                break;
            case TAB_ALPHABETICAL_MYVISIT:
                wrapper = selectTabMyVisitAlphabetical();
                break;
            case TAB_CATEGORIES:
            default:
                wrapper = selectTabCategories();
                break;
        }
        return wrapper;
    }

    @Override
    protected void refreshAdapter(List<? extends SearchableObject> elements, List<String> categoriesForAllElements, List<? extends SearchableObject> featuredElements) {
        Log.d(LOG_TAG, "refreshAdapter");
        // Exactly one adapter field is left non-null: folder mode keeps only mCategoriesAdapter,
        // and the other branches keep only mAdapter, which onItemClick relies on.
        if (isInFolderDisplayMode()) {
            mAdapter = null;
            // The section labels are sorted in place, alphabetically, before the categories
            // adapter sees them.
            Collections.sort(categoriesForAllElements);
            mCategoriesAdapter = new ProductsCategoriesAdapter(this, (List<Product>) elements, (List<Product>) featuredElements, categoriesForAllElements, mSearchString, 0);
            mListView.setAdapter(mCategoriesAdapter);

        } else if (mAdapter == null) {
            mCategoriesAdapter = null;
            mAdapter = new ProductsAdapter(this, (List<Product>) elements, (List<Product>) featuredElements, categoriesForAllElements);
            mListView.setAdapter(mAdapter);
        } else {
            // No featured products are shown for the my-visit list.
            if (mTabSelected == TAB_ALPHABETICAL_MYVISIT) {
                // The my-visit list is refreshed with null featured products.
                mAdapter.setProducts((List<Product>) elements, null, categoriesForAllElements);
            } else {
                mAdapter.setProducts((List<Product>) elements, (List<Product>) featuredElements, categoriesForAllElements);
            }
            mAdapter.notifyDataSetChanged();
        }
        // The side index receives the same elements and labels as the list, plus the folder-mode
        // flag, and its listener scrolls the list to the chosen section position.
        mIndex.setElements((List<Product>) elements, categoriesForAllElements, isInFolderDisplayMode());
        mIndex.setListener(new SideIndexListener() {
            @Override
            public void selectSection(int position) {
                // Any exception thrown by setSelection is caught and logged, so a bad section
                // position does not escape the listener.
                try {
                    mListView.setSelection(position);
                } catch (Exception e) {
                    Log.e(LOG_TAG, e.getMessage());
                }
            }
        });
    }

    private ListAsyncTaskWrapper selectTabAlphabetical() {
        // A null mType is replaced in the field itself, so later my-visit queries and onEvent also
        // use "PRODUCTS.PRODUCT".
        if (mType == null)
            mType = "PRODUCTS.PRODUCT";
        ListAsyncTaskWrapper wrapper = new ListAsyncTaskWrapper();
        wrapper.elements = Congress.getInstance().getProductsOrderedByName(mType);
        wrapper.categoriesForAllElements = createProductsCategoriesAlphabetical((List<Product>) wrapper.elements);
        return wrapper;
    }

    private ListAsyncTaskWrapper selectTabMyVisitAlphabetical() {
        ListAsyncTaskWrapper wrapper = new ListAsyncTaskWrapper();
        wrapper.elements = Congress.getInstance().getProductsMyVisitOrderedByName(mType);
        // Labels are built per product from the name-ordered list, so labels and products stay the
        // same length and in the same order.
        wrapper.categoriesForAllElements = createProductsCategoriesAlphabetical((List<Product>) wrapper.elements);
        return wrapper;
    }

    private ListAsyncTaskWrapper selectTabCategories() {
        ListAsyncTaskWrapper wrapper = new ListAsyncTaskWrapper();
        wrapper.elements = Congress.getInstance().getProductsOrderedByCategory();
        // For an unknown tab value such as 5, createAndOrderList also ends here while
        // isInFolderDisplayMode is false, so per-product category labels are built instead of
        // top-level category descriptions.
        wrapper.categoriesForAllElements = isInFolderDisplayMode() ? createTopLevelCategories() : createProductCategoriesByCategory((List<Product>) wrapper.elements);
        return wrapper;
    }

    @Override
    public void onClick(View v) {
        int newTabSelected;
        // Any view other than the alphabetical tab counts as the category tab.
        switch (v.getId()) {
            case R.id.products_tab_alphabetical:
                newTabSelected = TAB_ALPHABETICAL;
                break;
            case R.id.products_tab_category:
            default:
                newTabSelected = TAB_CATEGORIES;
                break;
        }
        // Tapping the tab that is already selected does nothing, which avoids reloading the same
        // list.
        if (newTabSelected != mTabSelected) {
            mTabSelected = newTabSelected;
            selectTab();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (isInFolderDisplayMode()) {
            // In folder mode, the row position is mapped to a category id by the categories
            // adapter and opens that category's subcategory screen, carrying the current search
            // text along.
            ProductSubcategoryActivity.startActivity(this, mCategoriesAdapter.getCategoryId(position), mSearchString);
        } else {
            ProductDetailActivity.startActivity(this, mAdapter.getItem(position), true);
        }
    }

    @Override
    public MenuButton getMenuButton() {
        return (MenuButton) findViewById(R.id.products_menu_button);
    }

    @Override
    public BackButton getBackButton() {
        return (BackButton) findViewById(R.id.products_back_button);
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

    //<editor-fold desc="Categories methods">

    /**
     * Creates a list of top level categories.
     *
     * @return {@link java.util.List}
     */
    public List<String> createTopLevelCategories() {
        // Keeps only categories that are top-level, visible and product categories, in the order
        // Congress returns them; refreshAdapter sorts the descriptions later.
        List<String> categories = new ArrayList<>();
        for (Category category : Congress.getInstance().getCategories()) {
            if (category.isTopLevel() && category.isVisible && category.isProductCategory()) {
                categories.add(category.getDescription());
            }
        }
        return categories;
    }
    //</editor-fold>

    private boolean isInFolderDisplayMode() {
        return mTabSelected == TAB_CATEGORIES;
    }

    @Override
    protected ListAsyncTaskWrapper filterList(String filter, ListAsyncTaskWrapper wrapper) {
        // In folder mode with a non-blank filter, each top-level product category is kept if any
        // product anywhere below it matches. Only the first matching product is added, so elements
        // and labels stay the same length. For example, if only product P under category A
        // matches, the result is elements [P] and labels [A's description]. Blank or null filters,
        // and the alphabetical tabs, use the base class filter.
        if (isInFolderDisplayMode() && filter != null && !filter.trim().isEmpty()) {
            List<SearchableObject> filteredList = new ArrayList<>();
            List<String> filteredCategories = new ArrayList<>();
            List<Category> categories = Congress.getInstance().getCategories();
            for (Category category : categories) {
                if (category.isTopLevel() && category.isVisible && category.isProductCategory()) {
                    List<Integer> subcategoriesId = new ArrayList<>();
                    // subcategoriesId starts empty and is filled by getAllSubcategories, then
                    // walked in that order.
                    Congress.getInstance().getAllSubcategories(category.id, subcategoriesId);
                    boolean categoryAdded = false;
                    for (int subcategoryId : subcategoriesId) {
                        List<Integer> productsId = Congress.getInstance().getProductsId(subcategoryId);
                        // A subcategory with no product list returns null and is skipped.
                        if (productsId != null) {
                            for (int id : productsId) {
                                SearchableObject object = Congress.getInstance().getProductById(id);
                                if (object.containsString(filter)) {
                                    filteredList.add(object);
                                    categoryAdded = true;
                                    break; // That will stop the loop over products
                                }
                            }
                        }
                        if (categoryAdded) {
                            break;    // That will stop the loop in subcategories
                        }
                    }
                    if (categoryAdded) {
                        filteredCategories.add(category.getDescription());
                    }
                }
            }
            wrapper.elements = filteredList;
            wrapper.categoriesForAllElements = filteredCategories;
        } else {
            wrapper = super.filterList(filter, wrapper);
        }
        return wrapper;
    }


    /**
     * The shared menu title is set again each time the activity comes to the foreground, before
     * the base class resume runs.
     */
    @Override
    protected void onResume() {
        // Menu title
        if(mType != null) {
            if (mType.equals("PRODUCTS.PRODUCT")) {
                MyApplication application = (MyApplication) getApplication();
                MyApplication.setCurrentMenuTitle(getString(R.string.item_menu_products));
            } else {
                MyApplication application = (MyApplication) getApplication();
                MyApplication.setCurrentMenuTitle(getString(R.string.item_menu_products));
            }
        } else {
            MyApplication application = (MyApplication) getApplication();
            MyApplication.setCurrentMenuTitle(getString(R.string.item_menu_products));
        }
        super.onResume();
    }
}
