/*
 * Lists product categories as rows that show each category's name and its product count,
 * optionally preceded by an "All" row for the parent category. The constructor matches each
 * category name against the Congress product categories and builds a list of ids parallel to the
 * names. The paint step uses that list to fetch the Category and count its products, filtered by
 * the search string. When mShowAll is set, every adapter position is one higher than its index in
 * the names and ids. Headers are turned off: every row shares header id 0, and the header view is
 * an empty, hidden View.
 */
package com.renvotia.palexpo.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvotia.palexpo.R;
import com.renvotia.palexpo.adapters.base.BaseListAdapter;
import com.renvotia.palexpo.models.congress.Category;
import com.renvotia.palexpo.models.congress.Congress;
import com.renvotia.palexpo.models.congress.Product;

import java.util.ArrayList;
import java.util.List;

public class ProductsCategoriesAdapter extends BaseListAdapter {

	// --------------------------------------------------------------------------------------------
	// --------------------------------------------------------------------------------------------
	// NESTED CLASSES
	// --------------------------------------------------------------------------------------------
	// --------------------------------------------------------------------------------------------

	class CategoryHolder {
		TextView name;
		TextView products;
		View divider;
	}

	// --------------------------------------------------------------------------------------------
	// --------------------------------------------------------------------------------------------
	// INSTANCE VARIABLES & CONSTANTS
	// --------------------------------------------------------------------------------------------
	// --------------------------------------------------------------------------------------------
	private List<Integer> mCategoriesIdByPosition; // Used to know what category was clicked (association with the real list of categories).
	/**
	 * When true, position 0 is an extra "All" row and the category rows start at position 1.
	 */
	private boolean mShowAll;
	/**
	 * Passed to Congress when counting products, so each count covers only products matching the
	 * search.
	 */
	private String mSearchString;
	/**
	 * The parent category. Child categories match only if their parentId equals it, and the "All"
	 * row counts its products.
	 */
	private int mCategoryId;

	// --------------------------------------------------------------------------------------------
	// --------------------------------------------------------------------------------------------
	// CONSTRUCTOR
	// --------------------------------------------------------------------------------------------
	// --------------------------------------------------------------------------------------------

	public ProductsCategoriesAdapter(final Context context, final List<Product> listProducts, List<Product> listFeaturedElements, List<String> categories, String searchString, int categoryId) {
		// This shortcut leaves out the "All" row.
		this(context, listProducts, listFeaturedElements, categories, false, searchString, categoryId);
	}
	
	public ProductsCategoriesAdapter(final Context context, final List<Product> listProducts, List<Product> listFeaturedElements, List<String> categories, boolean showAll, String searchString, int categoryId) {
		// The base class keeps the category names as mCategoriesForAllElements, which getCount,
		// getItem and the unmatched-row fallback read.
		super(context, listProducts, listFeaturedElements, categories);
		
		// Memorize the category id of parent.
		mCategoryId = categoryId;
		
		// Erase existing categories...
		mCategoriesIdByPosition = new ArrayList<Integer>();

		// Fill-in again...
		List<Category> allCategories = Congress.getInstance().getCategories();
		
		// A name with no match adds null, so ids stay at the same indexes as their names in
		// mCategoriesForAllElements.
		for (String cat : categories) {
			// Among product categories, a child category matches when its description equals the
			// name and its parentId equals mCategoryId. A top-level category matches on the
			// description alone. The first match ends the search; for example, a child of parent 7
			// is skipped when mCategoryId is 5, even if its name matches.
			Integer matchedId = null;
			for (Category category : allCategories) {
				if (category.isProductCategory()) {
					if (category.parentId != 0) { 
						// Category has parent.
						if (category.getDescription().equals(cat) && category.parentId == mCategoryId) {
							matchedId = category.id;
							break;
						}
					} else { // Category does not have a parent.
						if (category.getDescription().equals(cat)) {
							matchedId = category.id;
							break;	
						}						  
					}
				}
			}
			// Exactly one entry is added per name, either the matched id or null.
			mCategoriesIdByPosition.add(matchedId);
		}
		
		this.mShowAll = showAll;
		this.mSearchString = searchString;
	}

	// --------------------------------------------------------------------------------------------
	// --------------------------------------------------------------------------------------------
	// OVERRIDES
	// --------------------------------------------------------------------------------------------
	// --------------------------------------------------------------------------------------------

	@Override
	public int getCount() {
		// For example, three category names with mShowAll set give 4 rows.
		return mCategoriesForAllElements.size() + ( mShowAll ? 1 : 0 );
	}

	@Override
	public String getItem(final int position) {
		// With mShowAll set, position 0 is the "All" row and returns an empty string, and position
		// 2 returns the name at index 1. Without it, positions map to names directly.
		return mShowAll ? (position == 0 ? "" : mCategoriesForAllElements.get(position - 1)) : mCategoriesForAllElements.get(position);
	}

	@Override
	public long getHeaderId(int position) {
		// Every row shares one header id, so the list never starts a new section.
		return 0;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The header is a bare View hidden with GONE, so no header is drawn. It is created
			// once and reused.
			convertView = new View(mContext);
			convertView.setVisibility(View.GONE);
		}
		return convertView;

	}

	@Override
	public long getItemId(int position) {
		// The id is the hash of the row's name, so rows with equal names get equal ids.
		return getItem(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = constructConvertView(convertView);
		paintConvertView((CategoryHolder) convertView.getTag(), position);
		return convertView;
	}

	// --------------------------------------------------------------------------------------------
	// --------------------------------------------------------------------------------------------
	// METHODS
	// --------------------------------------------------------------------------------------------
	// --------------------------------------------------------------------------------------------

	private View constructConvertView(View convertView) {
		if (convertView == null) {
			CategoryHolder categoryHolder = new CategoryHolder();
			// The holder is built once per new row and cached in the tag for later binds.
			convertView = mInflater.inflate(R.layout.item_category, null);
			categoryHolder.name = (TextView) convertView.findViewById(R.id.item_category_name);
			categoryHolder.products = (TextView) convertView.findViewById(R.id.item_category_exhibitors);
			categoryHolder.divider = convertView.findViewById(R.id.item_exhibitor_divider);
			convertView.setTag(categoryHolder);

		}
		return convertView;

	}

	private void paintConvertView(CategoryHolder categoryHolder, int position) {
		// The "All" row counts the products of the parent category given to the constructor.
		if (mShowAll && position == 0) {
			categoryHolder.name.setText(mContext.getString((R.string.all)));
			categoryHolder.products.setText(String.valueOf(computeNbProducts(mCategoryId)));
		} else {
			// The id list has no "All" entry, so the position is shifted back by one when mShowAll
			// is set; for example, position 3 reads index 2.
			Integer id = mCategoriesIdByPosition.get(position - (mShowAll ? 1 : 0));
			// A name with no matching category is shown as is, with a count of 0.
			if (id == null) {
				categoryHolder.name.setText(getItem(position));
				categoryHolder.products.setText(String.valueOf(0));
			} else {
				// A matched id is looked up again in Congress, and the row shows that category's
				// description and product count.
				Category item = Congress.getInstance().getCategoryById(id);
				categoryHolder.name.setText(item.getDescription());
				categoryHolder.products.setText(String.valueOf(computeNbProducts(item.id)));
			}
		}

		// The divider is hidden only under the last row, which is judged against getCount and so
		// includes the "All" row.
		categoryHolder.divider.setVisibility(isLast(position) ? View.GONE : View.VISIBLE);
	}

	private boolean isLast(int position) {
		return position == getCount() - 1;
	}
	
	private int computeNbProducts(int categoryId) {
		// The count is the size of the product list that Congress returns for the category and the
		// current search string.
		return Congress.getInstance().getProductsByCategoryId(categoryId, mSearchString).size();
	}
	
	public int getCategoryId(int position) {
		// The position indexes the id list directly, without the "All" row shift. A null entry
		// from an unmatched name throws NullPointerException when unboxed to int.
		return mCategoriesIdByPosition.get(position);
	}

}
