/*
 * Lists exhibitor categories as rows, each showing the category description and how many
 * exhibitors match it and the current search string, with an optional leading "All" row for the
 * parent category. The constructor resolves each description to a category id by scanning the
 * Congress categories, building a list that parallels the descriptions. Row positions shift by one
 * when the All row is shown. Headers are suppressed by giving every row id 0 and returning an
 * invisible empty view.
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
import com.renvotia.palexpo.models.congress.Exhibitor;

import java.util.ArrayList;
import java.util.List;

public class ExhibitorsCategoriesAdapter extends BaseListAdapter
{
	/**
	 * Category ids in the same order as the descriptions, one added for each description that
	 * finds a match.
	 */
	private List<Integer> mCategoriesIdByPosition;
	private int mCategoryId;
	private boolean mShowAll;
	private String mSearchString;
	
	public ExhibitorsCategoriesAdapter(Context context, List<Exhibitor> exhibitors, List<Exhibitor> featuredExhibitors, List<String> categoriesForAllExhibitors, String searchString, int categoryId)
	{
		this(context, exhibitors, featuredExhibitors, categoriesForAllExhibitors, false, searchString, categoryId);
	}
	
	public ExhibitorsCategoriesAdapter(Context context, List<Exhibitor> exhibitors, List<Exhibitor> featuredExhibitors, List<String> categoriesForAllExhibitors, boolean showAll, String searchString, int categoryId)
	{
		super(context, exhibitors, featuredExhibitors, categoriesForAllExhibitors);
		mCategoryId = categoryId;
		mCategoriesIdByPosition = new ArrayList<Integer>();
		List<Category> categories = Congress.getInstance().getCategories();
		// A subcategory matches only when its description matches and its parent is mCategoryId; a
		// top-level category matches on description alone, and the first match wins. With
		// mCategoryId 7, a description matching a subcategory whose parent is 7 maps to that
		// subcategory's id.
		for (String categoryDescription : categoriesForAllExhibitors)
		{
			for (Category category : categories)
			{
				if (category.isExhibitorCategory())
				{
					if(category.parentId != 0)
					{
						if (category.getDescription().equals(categoryDescription) && (category.parentId == mCategoryId))
						{
							mCategoriesIdByPosition.add(category.id);
							break;
						}
					}
					else
					{
						if (category.getDescription().equals(categoryDescription))
						{
							mCategoriesIdByPosition.add(category.id);
							break;
						}					
					}
				}
			}
		}
		mShowAll = showAll;
		mSearchString = searchString;
	}

	@Override
	public int getCount()
	{
		// With 4 categories and the All row shown, the count is 5.
		int nbElements = mCategoriesForAllElements.size();
		int nbAddedElements = mShowAll ? 1 : 0;
		return nbElements + nbAddedElements;
	}

	@Override
	public String getItem(int position)
	{
		// The All row yields an empty string; other rows read the description one slot earlier
		// when that row is present.
		String item = mShowAll ? (position == 0 ? "" : mCategoriesForAllElements.get(position-1)) : mCategoriesForAllElements.get(position); 
		return item;
	}

	@Override
	public long getItemId(int position)
	{
		// The All row's id is the hash of the empty string.
		return getItem(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		convertView = constructConvertView(convertView);
		paintConvertView((CategoryHolder) convertView.getTag(), position);
		return convertView;
	}

	@Override
	public long getHeaderId(int position)
	{
		// Every row shares id 0, so a single header spans the list.
		return 0;
	}
	
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent)
	{
		if(convertView == null)
		{
			// An empty hidden View takes the place of the single header.
			convertView = new View(mContext);
			convertView.setVisibility(View.GONE);
		}
		return convertView;
	}

	class CategoryHolder
	{
		TextView name;
		TextView exhibitors;
		View divider;
	}

	private View constructConvertView(View convertView)
	{
		if (convertView == null)
		{
			CategoryHolder categoryHolder = new CategoryHolder();
			convertView = mInflater.inflate(R.layout.item_category, null);
			categoryHolder.name = (TextView) convertView.findViewById(R.id.item_category_name);
			categoryHolder.exhibitors = (TextView) convertView.findViewById(R.id.item_category_exhibitors);
			categoryHolder.divider = convertView.findViewById(R.id.item_exhibitor_divider);
			convertView.setTag(categoryHolder);
		}
		return convertView;
	}

	private void paintConvertView(CategoryHolder holder, int position)
	{
		// The All row counts the exhibitors of the parent category mCategoryId itself.
		if (mShowAll && (position == 0))
		{
			holder.name.setText(mContext.getString(R.string.all));
			holder.exhibitors.setText(String.valueOf(computeNbExhibitors(mCategoryId)));
		}
		else
		{			
			// Row 3 with the All row shown reads id index 2.
			Category category = Congress.getInstance().getCategoryById(mCategoriesIdByPosition.get(mShowAll ? position-1 : position));
			holder.name.setText(category.getDescription());
			holder.exhibitors.setText(String.valueOf(computeNbExhibitors(category.id)));
		}

		// Only the final row, counted with the All row, hides its divider.
		holder.divider.setVisibility(isLast(position) ? View.GONE : View.VISIBLE);
	}

	private boolean isLast(int position)
	{
		return position == getCount()-1;
	}
	
	private int computeNbExhibitors(int categoryId)
	{
		// Counts via Congress with the search string applied, so counts follow the active search.
		return Congress.getInstance().getExhibitorsByCategoryId(categoryId, mSearchString).size();
	}
	
	/**
	 * Takes an index into the id list rather than a row position; when the All row is shown, row 1
	 * corresponds to index 0.
	 */
	public int getCategoryId(int position)
	{
		return mCategoriesIdByPosition.get(position);
	}
}
