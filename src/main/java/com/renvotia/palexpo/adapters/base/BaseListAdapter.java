/*
 * Base adapter for sectioned lists that shows featured elements first, then normal ones, so the
 * row count is the sum of both sizes. Helpers report whether a position is featured and which
 * section key it belongs to. They also report whether a row ends its section by comparing header
 * ids. Deleting a row goes through an embedded confirmation dialog. On confirm it calls the
 * overridable removeElementFromList, then refreshes the list and shows a result message.
 */
package com.renvotia.palexpo.adapters.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.renvotia.palexpo.R;
import com.renvotia.palexpo.models.congress.SearchableObject;
import com.renvotia.palexpo.utils.Utils;
import com.renvotia.palexpo.views.EmbeddedDialog;
import com.renvotia.palexpo.views.EmbeddedDialogCallback;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public abstract class BaseListAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    protected Context             mContext;
    protected LayoutInflater      mInflater;
    protected List<String>        mCategoriesForAllElements;
    protected List<? extends SearchableObject>   mListNormalElements;
    protected List<? extends SearchableObject>   mListFeaturedElements;

    /**
     * Creates an instance of the list adapter
     * @param normalElements Elements to present in the list
     * @param categories categories to generate
     */
    public BaseListAdapter(Context context, List<? extends SearchableObject> normalElements,
                           List<? extends SearchableObject> featuredElements, List<String> categories){
        mContext                     = context;
        mListNormalElements = normalElements;
        // A null featured list is replaced by an empty one, so size and isEmpty can be called
        // without a check.
        mListFeaturedElements = (featuredElements == null? new ArrayList<SearchableObject>() : featuredElements);
        mInflater                    = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mCategoriesForAllElements  = categories;
    }

    @Override
    public int getCount(){
        return (mListNormalElements.size() + mListFeaturedElements.size());
    }

    protected boolean isLastOfCategory(int position){
        // A row is last when the next position is past the end or has another header id; e.g. with
        // 5 rows, position 4 is always last.
        return (position + 1 >= getCount() || getHeaderId(position) != getHeaderId(position + 1));
    }

    protected boolean isFeaturedElement(int position) {
        // Featured elements occupy positions 0 to size-1.
        return (!mListFeaturedElements.isEmpty() && position < mListFeaturedElements.size());
    }

    protected String getSectionKeyForName(int position, String categoryName){
        // Featured rows are grouped under the featured title instead of their own category.
        return (isFeaturedElement(position) ? mContext.getString(R.string.featured_title) : categoryName);
    }

    protected void showEmbeddedDialog(final ViewGroup parent, final int position) {
        EmbeddedDialog embeddedDialog = new EmbeddedDialog(mContext, new EmbeddedDialogCallback() {
            @Override
            public void onPositiveButtonClicked() {
                boolean removed = removeElementFromList(position);
                if(removed){
                    // The data is refreshed before the parent and each of its children are set
                    // visible again.
                    notifyDataSetChanged();
                    parent.setVisibility(View.VISIBLE);
                    if (parent != null) {
                        for (int i = 0; i < parent.getChildCount(); i += 1) {
                            parent.getChildAt(i).setVisibility(View.VISIBLE);
                        }
                    }
                    Utils.showPositiveMessage(mContext, R.string.positive_message_general_not_added);
                } else {
                    // When removal returns false, an error message is shown and the list is left
                    // as it is.
                    Utils.showErrorMessage(mContext, R.string.error_message_general);
                }
            }

            @Override
            public void onNegativeButtonClicked() {
                // Do nothing
            }
        });
        embeddedDialog.show(parent);
    }

    /**
     * Returns true here; subclasses can return false to stop the refresh. Featured items are
     * removed by object, and the category list is removed by index to keep it aligned with
     * positions.
     */
    protected boolean removeElementFromList(int position) {
        boolean deleted = true;
        if (isFeaturedElement(position)) {
            mListFeaturedElements.remove(getItem(position));
        }
        if (mCategoriesForAllElements != null && !mCategoriesForAllElements.isEmpty()) {
            mCategoriesForAllElements.remove(position);
        }
        return deleted;
    }
}
