/*
 * Shows one product category, either as a list of its subcategories or as an alphabetical list of
 * the category's products with a side letter index. onCreate reads the category id, show-products
 * flag and search string from the intent and switches to products mode when the category has no
 * subcategory list. With a search string, it keeps only subcategories whose subtree holds a
 * matching product. startOrderingTask builds the rows in the background, and refreshAdapter
 * installs a ProductsAdapter or a ProductsCategoriesAdapter on the UI thread. isProductsOnly
 * decides both the adapter and what a row click opens.
 */
package com.renvotia.palexpo.activities.products;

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
import com.renvotia.palexpo.adapters.ProductsAdapter;
import com.renvotia.palexpo.adapters.ProductsCategoriesAdapter;
import com.renvotia.palexpo.models.congress.Category;
import com.renvotia.palexpo.models.congress.Congress;
import com.renvotia.palexpo.models.congress.Product;
import com.renvotia.palexpo.models.congress.SearchableObject;
import com.renvotia.palexpo.utils.ListAsyncTaskWrapper;
import com.renvotia.palexpo.utils.Utils;
import com.renvotia.palexpo.views.BannerView;
import com.renvotia.palexpo.views.SideIndex.SideIndexListener;
import com.renvotia.palexpo.views.SideIndex.SideProductsIndex;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ProductSubcategoryActivity extends BaseNoMenuActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String LOG_TAG = ProductSubcategoryActivity.class.getSimpleName();

    // Keys for intent extras
    private static final String ARG_CATEGORY_ID = "arg_category_id";
    private static final String ARG_SHOW_PRODUCTS = "arg_show_products";
    private static final String ARG_SEARCH_STRING = "arg_search_string";

    public static void startActivity(final Context context,
                                     final int categoryId,
                                     final String searchString) {
        // Category mode is the default, so the new screen lists subcategories unless the category
        // has none.
        ProductSubcategoryActivity.startActivity(context, categoryId, false, searchString);
    }

    public static void startActivity(final Context context,
                              final int categoryId,
                              final boolean showProducts,
                              final String searchString) {
        Intent intent = new Intent(context, ProductSubcategoryActivity.class);
        intent.putExtra(ARG_CATEGORY_ID, categoryId);
        intent.putExtra(ARG_SHOW_PRODUCTS, showProducts);
        intent.putExtra(ARG_SEARCH_STRING, searchString);
        context.startActivity(intent);
    }

    private int mCategoryId;
    private boolean mShowProducts;
    private String mSearchString;
    private Category mCategory;
    private List<Category> mSubCategories;
    private ProductsCategoriesAdapter mAdapter;
    private ProductsAdapter mProductsAdapter;
    private SideProductsIndex mIndex;

    // Views
    private TextView mTitle;
    private StickyListHeadersListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Call super
        super.onCreate(savedInstanceState);
        Log.d(LOG_TAG, "onCreate");

        // Set layout
        setContentView(R.layout.activity_product_subcategory);

        // Get args
        mShowProducts = getIntent().getBooleanExtra(ARG_SHOW_PRODUCTS, false);
        mSearchString = getIntent().getStringExtra(ARG_SEARCH_STRING);
        // A missing category id extra falls back to 0.
        mCategoryId = getIntent().getIntExtra(ARG_CATEGORY_ID, 0);
        mCategory = Congress.getInstance().getCategoryById(mCategoryId);
        // A null result means there is no subcategory list; an empty non-null list still shows
        // category mode with no subcategory rows.
        mSubCategories = Congress.getInstance().getCategoriesByParentId(mCategoryId);

        Log.d("TEST SVO", "ARG_SHOW_PRODUCTS:"+mShowProducts+" mSearchString:"+mSearchString+" mCategoryId:"+mCategoryId);

        if (mSubCategories == null) {
            // Force products listing
            mShowProducts = true;
        } else {
            // Check search filter to filter right subcategories
            if (shouldFilter()) {
                // For each direct subcategory, its whole subtree is searched, and the subcategory
                // is kept once as soon as one product matches mSearchString. Subcategories without
                // a match are dropped from mSubCategories, which later drives both the rows and
                // the click lookup.
                List<Category> subcategories = new ArrayList<>();
                Log.d("TEST SVO", "mSubCategories size:"+mSubCategories.size());
                for (Category category : mSubCategories) {
                    List<Integer> subcategoriesId = new ArrayList<>();
                    Congress.getInstance().getAllSubcategories(category.id, subcategoriesId);
                    boolean categoryAdded = false;
                    Log.d("TEST SVO", "subcategoriesId size:"+subcategoriesId.size());
                    for (int subcategoryId : subcategoriesId) {
                        Log.d("TEST SVO", "subcategoryId:"+subcategoryId);
                        // Subcategories without a product list return null and are skipped.
                        if (Congress.getInstance().getProductsId(subcategoryId) != null) {
                            for (int id : Congress.getInstance().getProductsId(subcategoryId)) {
                                SearchableObject object = Congress.getInstance().getProductById(id);
                                if (object.containsString(mSearchString)) {
                                    categoryAdded = true;
                                    subcategories.add(category);
                                    break;  // That will stop the loop over products
                                }
                            }
                        }
                        if (categoryAdded) {
                            break;  // That will stop the loop in subcategories
                        }
                    }
                }
                // Overwrite subcategories
                mSubCategories = subcategories;
            }
        }
        // Instantiate views
        setBannerView((BannerView) findViewById(R.id.banner));

        // Title
        mTitle = (TextView) findViewById(R.id.products_title);
        mTitle.setText(mCategory.getDescription());

        // SideBar
        mIndex = (SideProductsIndex) findViewById(R.id.products_index);

        // List view
        mListView = (StickyListHeadersListView) findViewById(R.id.products_list);
        mListView.setOnItemClickListener(this);

        // Hide sidebar if needed
        if (!isProductsOnly()) {
            // The side letter index is only used for products mode, so it is hidden when
            // subcategories are listed.
            mIndex.setVisibility(View.GONE);
        }

        startOrderingTask();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Three cases: products mode opens the product detail for that row, position 0 reopens
        // this same category in products mode, and any other row opens the subcategory whose
        // description equals the row text.
        if (isProductsOnly()) {
            ProductDetailActivity.startActivity(this, mProductsAdapter.getItem(position), true);
        } else if (position == 0) {
            ProductSubcategoryActivity.startActivity(this, mCategoryId, true, mSearchString);
        } else {
            String itemName = mAdapter.getItem(position);
            // The loop does not stop at the first match, so two subcategories with the same
            // description would each start an activity.
            for (Category category : mSubCategories) {
                if (category.getDescription().equals(itemName)) {
                    ProductSubcategoryActivity.startActivity(this, category.id, mSearchString);
                }
            }
        }
    }

    protected void startOrderingTask() {
        AsyncTask<Object, Object, ListAsyncTaskWrapper> orderTask = new AsyncTask<Object, Object, ListAsyncTaskWrapper>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The list stays invisible while rows are built and is shown again, scrolled to
                // the top, once refreshAdapter has run in onPostExecute.
                mListView.setVisibility(View.INVISIBLE);
            }

            @Override
            protected ListAsyncTaskWrapper doInBackground(Object[] params) {
                ListAsyncTaskWrapper wrapper = new ListAsyncTaskWrapper();
                // In category mode, only the labels are computed, and wrapper.elements is left
                // unset.
                if (isProductsOnly()) {
                    wrapper.elements = createProductsOnly();
                    wrapper.categoriesForAllElements = createProductsCategoriesAlphabetical((List<Product>) wrapper.elements);
                } else {
                    wrapper.categoriesForAllElements = createProductCategoriesByCategory();
                }
                return wrapper;
            }

            @Override
            protected void onPostExecute(ListAsyncTaskWrapper wrapper) {
                super.onPostExecute(wrapper);
                List<Product> orderedList = (List<Product>) wrapper.elements;
                List<String> categories = wrapper.categoriesForAllElements;
                refreshAdapter(orderedList, categories, null);
                mListView.setVisibility(View.VISIBLE);
                mListView.setSelection(0);
            }
        };
        orderTask.execute();
    }

    //<editor-fold desc="Categories methods">
    private List<String> createProductCategoriesByCategory() {
        // Labels follow mSubCategories, which is the filtered set when a search string was given;
        // refreshAdapter sorts them afterwards.
        List<String> categoriesName = new ArrayList<>();
        for (Category category : mSubCategories) {
            categoriesName.add(category.getDescription());
        }
        return categoriesName;
    }
    //</editor-fold>

    //<editor-fold desc="Filter methods">

    private boolean shouldFilter() {
        // Filtering happens only for a non-null, non-empty search string.
        return !TextUtils.isEmpty(mSearchString);
    }

    //</editor-fold>

    //<editor-fold desc="Two list handling">
    public List<Product> createProductsOnly() {
        // Products come from Congress, already restricted by category id and search string, then
        // sorted in place by name ignoring case, so "apple" comes before "Banana".
        List<Product> list = Congress.getInstance().getProductsByCategoryId(mCategoryId, mSearchString);
        Collections.sort(list, new Comparator<Product>() {
            @Override
            public int compare(Product lhs, Product rhs) {
                return lhs.name.compareToIgnoreCase(rhs.name);
            }
        });
        return list;
    }
    //</editor-fold>

    //<editor-fold desc="List methods">
    public List<String> createProductsCategoriesAlphabetical(List<Product> products) {
        // One label per product, in list order, so the labels run parallel to the product list; a
        // product whose first letter is 'b' gets the label "B".
        List<String> productCategories = new ArrayList<>();
        for (Product product : products) {
            String firstLetter = String.valueOf(Utils.getFirstLetter(product.getName())).toUpperCase();
            productCategories.add(firstLetter);
        }
        return productCategories;
    }

    protected void refreshAdapter(List<? extends SearchableObject> elements, List<String> categoriesForAllElements, List<? extends SearchableObject> featuredElements) {
        Log.d(LOG_TAG, "refreshAdapter");
        // Products mode builds a new ProductsAdapter on every refresh and feeds the side index the
        // same products and labels with folder mode set to false.
        if (isProductsOnly()) {
            mProductsAdapter = new ProductsAdapter(this, (List<Product>) elements, (List<Product>) featuredElements, categoriesForAllElements);
            mListView.setAdapter(mProductsAdapter);
            mIndex.setElements((List<Product>) elements, categoriesForAllElements, false);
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
            // Category mode drops the products adapter, so onEvent then has nothing to redraw, and
            // sorts the labels in place before the categories adapter gets them.
            mProductsAdapter = null;
            Collections.sort(categoriesForAllElements);
            mAdapter = new ProductsCategoriesAdapter(this, (List<Product>) elements, (List<Product>) featuredElements, categoriesForAllElements, true, mSearchString, mCategoryId);
            mListView.setAdapter(mAdapter);
        }
    }
    //</editor-fold>

    private boolean isProductsOnly() {
        return mShowProducts;
    }

    //<editor-fold desc="Animation methods">
    @Override
    protected int getAnimIn() {
        return R.anim.activity_slide_in_from_right;
    }

    @Override
    protected int getAnimOut() {
        return R.anim.activity_slide_out_to_right;
    }
    //</editor-fold>

    public void onEvent(Product product) {
        // Only the products list is redrawn; category mode keeps mProductsAdapter null and skips
        // the redraw, but the sticky Product event is removed in both modes.
        if (mProductsAdapter != null)
            mProductsAdapter.notifyDataSetChanged();
        EventBus.getDefault().removeStickyEvent(Product.class);
    }
}
