/*
 * Feeds News items to a sticky-header list through BaseListAdapter, which holds a featured list
 * and a normal list. Positions cover the featured items first, then the normal ones. getView
 * reuses or inflates a row and paints it with the picture, trimmed title, date, a trash button and
 * a mask for seen news. The trash button calls BaseListAdapter's showEmbeddedDialog.
 * removeElementFromList marks the news as seen and hidden, saves it on User and removes it from
 * User's list, and only then runs the base removal. Every position has header id 0 and the header
 * view is blank.
 */
package com.renvotia.palexpo.adapters;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvotia.palexpo.R;
import com.renvotia.palexpo.adapters.base.BaseListAdapter;
import com.renvotia.palexpo.models.user.News;
import com.renvotia.palexpo.models.user.User;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class NewsAdapter extends BaseListAdapter implements StickyListHeadersAdapter {
	private final static String TAG = NewsAdapter.class.getSimpleName();
	
	public NewsAdapter(Context context, List<News> notes, List<News> featuredNotes, List<String> categoriesForAllNews) {
		super(context, notes, featuredNotes,categoriesForAllNews);
	
	}

	/**
	 * When isFeaturedElement is false, the index is shifted past the featured list. With 2
	 * featured items, position 3 reads normal item 3 - 2 = 1.
	 */
	@Override
	public News getItem(int position) {
		News item;
		if(isFeaturedElement(position)) {
			item = (News) mListFeaturedElements.get(position);
		} else {
			item = (News) mListNormalElements.get(position - mListFeaturedElements.size());
		}

		return item;
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so ids shift when earlier items are removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = constructConvertView(convertView);
		paintConvertView((ItemHolder) convertView.getTag(), position);

		return convertView;
	}

	private View constructConvertView(View convertView) {
		ItemHolder itemHolder;

		if (convertView == null) {
			itemHolder = new ItemHolder();
			// Inflating with a null root ignores the layout_ attributes on the root of item_news.
			convertView = mInflater.inflate(R.layout.item_news, null);

			itemHolder.parentView = (ViewGroup) convertView.findViewById(R.id.item_news);
			itemHolder.logo = (ImageView) convertView.findViewById(R.id.item_news_image);
			itemHolder.name = (TextView) convertView.findViewById(R.id.item_news_name);
			itemHolder.date = (TextView) convertView.findViewById(R.id.item_news_date);
            itemHolder.trash = (ImageView) convertView.findViewById(R.id.item_news_remove);
			itemHolder.divider = convertView.findViewById(R.id.item_news_divider);
			itemHolder.alphaMask = convertView.findViewById(R.id.item_news_alpha);
			// getView casts this tag back to ItemHolder, so every recycled view it receives must
			// have been built here.
			convertView.setTag(itemHolder);
		}

		return convertView;
	}

	private void paintConvertView(final ItemHolder holder, final int position) {
		// Any exception while painting, such as a null title reaching trim(), is only logged,
		// which can leave the row partly filled with a recycled row's values.
		try {
			News news = getItem(position);
			
			final ImageLoader imageLoader = ImageLoader.getInstance();

			imageLoader.displayImage("file://"+news.getPicture(),holder.logo);
			
			holder.name.setText(news.title.trim());
			holder.date.setText(news.getDateFormatted());

            holder.trash.setVisibility(View.VISIBLE);
            holder.trash.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showEmbeddedDialog(holder.parentView,position);
                }
            });

			if(isFeaturedElement(position)) {
				holder.parentView.setBackgroundColor(mContext.getResources().getColor(R.color.main_color_10));
				holder.divider.setBackgroundResource(R.drawable.item_list_divider_dark);
			} else{
				holder.parentView.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
				holder.divider.setBackgroundResource(R.drawable.item_list_divider);
			}

			// isLastOfCategory from the base class decides whether this row ends a group, and the
			// divider is hidden there.
			holder.divider.setVisibility(isLastOfCategory(position) ? View.GONE : View.VISIBLE);

			// The alpha mask is shown only over news already marked seen. Unseen news is displayed
			// unmasked.
			holder.alphaMask.setVisibility(!news.seen ? View.GONE : View.VISIBLE);
		} catch (Exception e) {
			Log.d("tag", e.toString());
		}
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		// A convertView is reused if present, otherwise a blank View is made. Because getHeaderId
		// always returns 0, all rows fall under one header.
		return convertView != null ? convertView : new View(mContext);
	}

	@Override
	public long getHeaderId(int position) {
		return 0;
	}
	
	private class ItemHolder {
		public ViewGroup parentView;
		public ImageView logo;
		public TextView name;
		public TextView date;
        public ImageView trash;
		public View divider;
		public View alphaMask;
	}

    @Override
    protected boolean removeElementFromList(int position) {

        boolean removed = false;

        // The flags are set on the shared News object before saving, so it stays marked seen and
        // hidden even if the save or the removal below fails.
        News news = getItem(position) ;
        news.seen = true;
        news.shouldDisplay = false;

        // Update data from User object
        if(User.getInstance().saveNews(news)) {
            // This removal from User's news list depends on News equality matching the object
            // returned by getItem.
            removed = User.getInstance().getNews().remove(news);

            // call super only if old value was deleted
            if(removed) {
                // The base removal runs only after both the save and User's removal succeed, and
                // its own result becomes the method's result.
                removed = super.removeElementFromList(position);
            }
        }

        return removed;
    }

}
