/*
 * Lists the session categories, each with a count of the sessions that match the stored search
 * string, and can put an "all" row first. The constructor matches each given name against the
 * Congress category list and builds two parallel lists, ids and names, in the same order. Those
 * lists drive the row count, the labels and the painting. When the "all" row is shown, every
 * category row sits one position lower. All rows share one hidden header, so the list shows no
 * sections.
 */
package com.renvotia.palexpo.adapters;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvotia.palexpo.R;
import com.renvotia.palexpo.adapters.base.BaseListAdapter;
import com.renvotia.palexpo.models.congress.Category;
import com.renvotia.palexpo.models.congress.Congress;
import com.renvotia.palexpo.models.congress.Session;

import java.util.ArrayList;
import java.util.List;

public class SessionsCategoriesAdapter extends BaseListAdapter {

    /**
     * Parent id that a sub-category must have to match; the "all" row also counts sessions under
     * this id.
     */
    private int mCategoryId;
    private boolean mShowAll;
    /**
     * Category ids indexed by matched-category position, which excludes the "all" row.
     */
    private List<Integer> mCategoriesIdByPosition;
    private List<String> mCategoryNames; // Names that matched, kept in step with mCategoriesIdByPosition
    private String mSearchString; // Search string used when counting the sessions of a category

    public SessionsCategoriesAdapter(Context context, List<Session> normalElements, List<Session> featuredElements,
                                     List<String> categories, String searchString, int categoryId) {
        // Delegates with showAll false, so no "all" row is added.
        this(context, normalElements, featuredElements, categories, false, searchString, categoryId);
    }

    /**
     *
     * @param categoryId     top-level categories always match by description; sub-categories only when their parentId == categoryId.
     */
    public SessionsCategoriesAdapter(Context context, List<Session> normalElements, List<Session> featuredElements,
                                     List<String> categories, boolean showAll, String searchString, int categoryId) {
        super(context, normalElements, featuredElements, categories);
        mCategoryId = categoryId;
        mCategoriesIdByPosition = new ArrayList<Integer>();
        mCategoryNames = new ArrayList<String>();
        List<Category> allCategories = Congress.getInstance().getCategories();

        // Names with no matching session category are dropped, so the lists can be shorter than
        // categories; e.g. ["A","B"] with only "A" found gives one entry, and getCount returns 1,
        // or 2 with showAll.
        for (String category : categories) {
            for (Category catCandidate : allCategories) {
                if (catCandidate.isSessionCategory()) {
                    if (catCandidate.parentId != 0) {
                        if (catCandidate.getDescription().equals(category) && catCandidate.parentId == mCategoryId) {
                            mCategoriesIdByPosition.add(catCandidate.id);
                            mCategoryNames.add(category);
                            // The break keeps only the first matching category for each name; a
                            // name repeated in categories is still added once per occurrence.
                            break;
                        }
                    } else {
                        if (catCandidate.getDescription().equals(category)) {
                            mCategoriesIdByPosition.add(catCandidate.id);
                            mCategoryNames.add(category);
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
    public int getCount() {
        return mCategoryNames.size() + (mShowAll ? 1 : 0);
    }

    @Override
    public String getItem(int position) {
        // With showAll, position 0 yields an empty string and position n reads index n-1.
        return (mShowAll ? (position == 0 ? "" : mCategoryNames.get(position - 1)) : mCategoryNames.get(position));
    }

    @Override
    public long getHeaderId(int i) {
        // Every row returns header id 0, so isLastOfCategory in the base class only compares
        // against the end of the list.
        return 0;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The header is a GONE placeholder view, so no header is drawn.
            convertView = new View(mContext);
            convertView.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // The id is the label's hash, so two rows with the same name share an id.
        return getItem(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = constructConvertView(convertView);

        paintConvertView((CategoryHolder) convertView.getTag(), position);

        return convertView;
    }

    private View constructConvertView(View convertView) {
        CategoryHolder viewHolder;

        if (convertView == null) {
            viewHolder = new CategoryHolder();
            convertView = mInflater.inflate(R.layout.item_category, null);

            viewHolder.name = (TextView) convertView.findViewById(R.id.item_category_name);
            viewHolder.sessions = (TextView) convertView.findViewById(R.id.item_category_exhibitors);
            viewHolder.divider = convertView.findViewById(R.id.item_exhibitor_divider);

            convertView.setTag(viewHolder);
        }

        return convertView;
    }

    private void paintConvertView(CategoryHolder holder, int position) {

        // The "all" row counts the sessions for mCategoryId itself.
        if (mShowAll && position == 0) {
            holder.name.setText(mContext.getString(R.string.all));
            holder.sessions.setText(String.valueOf(computeNbSessions(mCategoryId)));
        } else {
            // Takes one off the position when the "all" row is present; e.g. showAll and position
            // 2 read id index 1.
            Category category = Congress.getInstance().getCategoryById(mCategoriesIdByPosition.get((position - (mShowAll ? 1 : 0))));

            holder.name.setText(category.getDescription());
            holder.sessions.setText(String.valueOf(computeNbSessions(category.id)));
        }

        // The divider is hidden only under the final row.
        holder.divider.setVisibility(isLast(position) ? View.GONE : View.VISIBLE);
    }

    private boolean isLast(int position) {
        return position == getCount() - 1;
    }

    /**
     * Counts are looked up each time a row is painted, using the current mSearchString.
     */
    private int computeNbSessions(int categoryID) {
        Log.d("TEST SVO", "mSearchString categoryID from computeNbSessions " + categoryID + " nb" + Congress.getInstance().getSessionsByCategoryId(categoryID, mSearchString).size());
        return Congress.getInstance().getSessionsByCategoryId(categoryID, mSearchString).size();
    }

    class CategoryHolder {
        TextView name;
        TextView sessions;
        View divider;
    }

    /**
     * The position is not shifted for the "all" row, so it indexes the matched categories
     * directly.
     */
    public int getCategoryId(int position) {
        return mCategoriesIdByPosition.get(position);
    }
}
