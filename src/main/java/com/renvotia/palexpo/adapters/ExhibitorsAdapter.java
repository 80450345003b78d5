/*
 * Binds exhibitors into a sectioned list with featured exhibitors first, then normal ones grouped
 * under headers from a parallel list of category strings, using the same position offset as the
 * contacts list. Each row shows the name, an optional location line, note icons and a logo loaded
 * from a local file through Universal Image Loader. NotesManager lookups are keyed by each
 * exhibitor's own type rather than by a fixed role. Featured rows get a tinted background and dark
 * divider, and the divider is hidden on the last row of each category.
 */
package com.renvotia.palexpo.adapters;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvotia.palexpo.R;
import com.renvotia.palexpo.adapters.base.BaseListAdapter;
import com.renvotia.palexpo.application.MyApplication;
import com.renvotia.palexpo.models.congress.Exhibitor;
import com.renvotia.palexpo.models.notes.NotesManager;

import java.util.ArrayList;
import java.util.List;

public class ExhibitorsAdapter extends BaseListAdapter
{
	private static final String TAG = ExhibitorsAdapter.class.getSimpleName();

	public ExhibitorsAdapter(Context context, List<Exhibitor> exhibitors, List<Exhibitor> featuredExhibitors, List<String> categoriesForAllExhibitors)
	{
		super(context, exhibitors, featuredExhibitors, categoriesForAllExhibitors);
	}
	
	@Override
	public Exhibitor getItem(int position)
	{
		// With 3 featured exhibitors, position 2 reads featured index 2 and position 7 reads
		// normal index 4.
		Exhibitor item = isFeaturedElement(position) ? (Exhibitor)mListFeaturedElements.get(position) : (Exhibitor)mListNormalElements.get(position-mListFeaturedElements.size()); 
		return item;
		
	}

	@Override
	public long getItemId(int position)
	{
		return getItem(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		convertView = constructConvertView(convertView);
		paintConvertView((ItemHolder) convertView.getTag(), position);
		return convertView;
	}

	@Override
	public long getHeaderId(int position)
	{
		// Featured rows share header id 1; normal rows use the hash of their category string so
		// rows of one category are grouped.
		return isFeaturedElement(position) ? 1 : mCategoriesForAllElements.get(position-mListFeaturedElements.size()).hashCode();
	}

	@Override
	public View getHeaderView(int position, View convertView,
			ViewGroup parent)
	{
		HeaderViewHolder holder;
		if(convertView == null)
		{
			holder = new HeaderViewHolder();
			convertView = mInflater.inflate(R.layout.item_exhibitors_header, parent, false);
			holder.text = (TextView) convertView.findViewById(R.id.text);
			convertView.setTag(holder);
		}
		else
		{
			holder = (HeaderViewHolder) convertView.getTag();
		}
		holder.text.setText(getHeaderTitle(position));

		return convertView;
	}

	private String getHeaderTitle(int position)
	{
		// Titles the header with the same category string that getHeaderId hashes for that
		// position.
		return isFeaturedElement(position) ? mContext.getString(R.string.featured_title) : mCategoriesForAllElements.get(position-mListFeaturedElements.size());
	}

	class HeaderViewHolder
	{
		TextView text;
	}

	protected class ItemHolder
	{
		public ViewGroup parentView;
		public TextView name;
		public TextView location;
		public ImageView myVisit;
		public ImageView checked;
		public ImageView trash;
		public ImageView logo;
		public View divider;

	}

	/**
	 * Inflates item_exhibitors once per recycled view and stores the looked-up children in an
	 * ItemHolder tag for later binds.
	 */
	private View constructConvertView(View convertView)
	{
		if (convertView == null)
		{
			ItemHolder itemHolder = new ItemHolder();
			convertView = mInflater.inflate(R.layout.item_exhibitors, null);
			itemHolder.parentView = (ViewGroup) convertView.findViewById(R.id.item_exhibitor);
			itemHolder.name = (TextView) convertView.findViewById(R.id.item_exhibitor_name);
			itemHolder.location = (TextView) convertView.findViewById(R.id.item_exhibitor_location);
			itemHolder.myVisit = (ImageView) convertView.findViewById(R.id.item_exhibitor_my_visit);
			itemHolder.checked = (ImageView) convertView.findViewById(R.id.item_exhibitor_checked);
			itemHolder.trash = (ImageView) convertView.findViewById(R.id.item_exhibitor_remove);
			itemHolder.logo = (ImageView) convertView.findViewById(R.id.item_exhibitor_image);
			itemHolder.divider = convertView.findViewById(R.id.item_exhibitor_divider);
			convertView.setTag(itemHolder);
		}
		return convertView;
	}

	private void paintConvertView(ItemHolder holder, int position)
	{
		try
		{
			Exhibitor exhibitor = getItem(position);
			holder.name.setText(exhibitor.name);
			// The location line is shown only when the formatted location is non-blank; a value of
			// only spaces collapses it with GONE.
			if ((exhibitor.getLocationFormatted() != null) && (!exhibitor.getLocationFormatted().isEmpty())&& (exhibitor.getLocationFormatted().trim().length()>0))
			{
				holder.location.setText(exhibitor.getLocationFormatted());
				holder.location.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.location.setVisibility(View.GONE);
			}

			// Icons are painted before the logo and background; a subclass override of paintIcons
			// runs here as well.
			paintIcons(holder, exhibitor, position);

			if(exhibitor!=null && exhibitor.type!=null)
			{
				// For COM_POSTER and COM_WRITTEN types the logo is hidden when the picture path
				// equals the bundled no-logo image; every other type, and a null type, shows the
				// picture even when it is that placeholder.
				if (exhibitor.type.equals("COM_POSTER"))
				{
					if (exhibitor.getPicture().equalsIgnoreCase(MyApplication.getResourcesPathForRenvoTiaSDK("no_logo_detail.png","pictures")))
					{
						holder.logo.setVisibility(View.GONE);
					}
					else
					{
						holder.logo.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage("file://" + exhibitor.getPicture(), holder.logo);
					}
				}
				else if (exhibitor.type.equals("COM_WRITTEN"))
				{
					if (exhibitor.getPicture().equalsIgnoreCase(MyApplication.getResourcesPathForRenvoTiaSDK("no_logo_detail.png","pictures")))
					{
						holder.logo.setVisibility(View.GONE);
					}
					else
					{
						holder.logo.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage("file://" + exhibitor.getPicture(), holder.logo);
					}
				}
				else
				{
					holder.logo.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage("file://" + exhibitor.getPicture(), holder.logo);
				}
			}
			else
			{
				holder.logo.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage("file://" + exhibitor.getPicture(), holder.logo);
			}
			// Both branches set colour and divider because recycled rows may carry the other
			// style.
			if (isFeaturedElement(position))
			{
				holder.parentView.setBackgroundColor(mContext.getResources().getColor(R.color.main_color_10));
				holder.divider.setBackgroundResource(R.drawable.item_list_divider_dark);
			}
			else
			{
				holder.parentView.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
				holder.divider.setBackgroundResource(R.drawable.item_list_divider);
			}
			holder.divider.setVisibility(isLastOfCategory(position) ? View.GONE : View.VISIBLE);
		}
		catch (Exception e)
		{
			// Any error while binding is logged and the row is blanked so a reused view does not
			// keep showing another exhibitor.
			Log.e(TAG, "Could not paint exhibitor row", e);
			holder.name.setText("");
			holder.location.setVisibility(View.GONE);
			holder.checked.setVisibility(View.GONE);
			holder.myVisit.setVisibility(View.GONE);
			holder.logo.setVisibility(View.GONE);
		}
	}

	/**
	 * The exhibitor's type is the key type for NotesManager; the trash icon is hidden here and
	 * shown only by subclasses that override this method.
	 */
	protected void paintIcons(ItemHolder holder, Exhibitor exhibitor, int position)
	{
		holder.trash.setVisibility(View.GONE);
		holder.checked.setVisibility(NotesManager.getInstance().isChecked(exhibitor.type, exhibitor.id) ? View.VISIBLE : View.GONE);
		holder.myVisit.setVisibility(NotesManager.getInstance().isInMyVisit(exhibitor.type, exhibitor.id) ? View.VISIBLE : View.GONE);
				
		// API 21 and later pass the theme to getDrawable; in both branches a row with notes gets
		// the note icon in place of the plain favourite icon.
		if(Build.VERSION.SDK_INT >= 21) {
			if(NotesManager.getInstance().haveNotes(exhibitor.type, exhibitor.id))
				holder.myVisit.setImageDrawable(holder.parentView.getResources().getDrawable(R.drawable.note_icon_favorite, holder.parentView.getContext().getTheme()));
			else
				holder.myVisit.setImageDrawable(holder.parentView.getResources().getDrawable(R.drawable.icon_favorite, holder.parentView.getContext().getTheme()));
		} else {
			if(NotesManager.getInstance().haveNotes(exhibitor.type, exhibitor.id))
				holder.myVisit.setImageDrawable(holder.parentView.getResources().getDrawable(R.drawable.note_icon_favorite));
			else
				holder.myVisit.setImageDrawable(holder.parentView.getResources().getDrawable(R.drawable.icon_favorite));
		}
		
	}

	/**
	 * Swaps in new lists; a null featured list becomes empty so position offsets start at zero,
	 * and the view is not refreshed here.
	 */
	public void setExhibitors(List<Exhibitor> exhibitors, List<Exhibitor> list, List<String> categoriesForAllExhibitors)
	{	
		mListNormalElements = exhibitors;
		mListFeaturedElements = list == null ? new ArrayList<Exhibitor>() : list;
		mCategoriesForAllElements = categoriesForAllExhibitors;
	}
	
}
