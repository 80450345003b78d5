/*
 * Binds sessions into a sticky-header list with the featured sessions first and the normal ones
 * after them. Each row shows a name, a location, start and end times, and note and visit icons.
 * mTabSelected picks the grouping: 1 groups by type using the per-row category names, and any
 * other value groups by the day of each session's start date; getHeaderId and getHeaderView switch
 * on it the same way. Positions below the featured count read the featured list, and later ones
 * read the normal list shifted by that count. Row and header views are recycled through holders
 * kept in the view tag, so each bind resets every property that varies.
 */
package com.renvotia.palexpo.adapters;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvotia.palexpo.R;
import com.renvotia.palexpo.adapters.base.BaseListAdapter;
import com.renvotia.palexpo.models.congress.Session;
import com.renvotia.palexpo.models.notes.NotesManager;
import com.renvotia.palexpo.utils.DateUtils;
import com.renvotia.palexpo.views.FontTextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class SessionsAdapter extends BaseListAdapter implements StickyListHeadersAdapter {

	// --------------------------------------------------------------------------------------------
	// --------------------------------------------------------------------------------------------
	// NESTED CLASSES
	// --------------------------------------------------------------------------------------------
	// --------------------------------------------------------------------------------------------

	protected class ItemHolder {
		/**
		 * The holder is cached in the row view's tag. parentView is the inflated root itself, and
		 * it takes the featured background and supplies the resources for the icon drawables.
		 */
		public ViewGroup parentView;
		
		public TextView name;
		public TextView location;
		public TextView startTime;
		public TextView endTime;
		public ImageView myVisit;
		public ImageView checked;
		public ImageView trash;
		
		public View divider;
	}

	class HeaderViewHolderForType {
		/**
		 * Holds the single title view of a type header.
		 */
		TextView text;
	}

	class HeaderViewHolderForDate {
		/**
		 * Holds the parts of a date header. The day number goes into day_pre before the weekday,
		 * or into day_suf after it, depending on the language branch, and the other one is hidden.
		 */
		TextView dayOfTheWeek;
		TextView day_pre;
		TextView day_suf;
		TextView monthAndYear;
	}


	// --------------------------------------------------------------------------------------------
	// --------------------------------------------------------------------------------------------
	// INSTANCE VARIABLES & CONSTANTS
	// --------------------------------------------------------------------------------------------
	// --------------------------------------------------------------------------------------------
	
	private int mTabSelected;
	
	// --------------------------------------------------------------------------------------------
	// --------------------------------------------------------------------------------------------
	// CONSTRUCTOR
	// --------------------------------------------------------------------------------------------
	// --------------------------------------------------------------------------------------------

	public SessionsAdapter(final Context context, final List<Session> listSessions, List<Session> listFeaturedElements, List<String> categories, int tabSelected) {
		// The base class keeps the session lists and the per-row category names that getItem,
		// getHeaderId and getHeaderTitle read.
		super(context, listSessions, listFeaturedElements, categories);
		
		// A value of 1 selects grouping by type, and any other value selects grouping by start
		// date.
		mTabSelected = tabSelected;
	}

	// --------------------------------------------------------------------------------------------
	// --------------------------------------------------------------------------------------------
	// OVERRIDES
	// --------------------------------------------------------------------------------------------
	// --------------------------------------------------------------------------------------------

	@Override
	public Session getItem(final int position) {
		// For example, with 3 featured and 10 normal sessions, position 2 is featured index 2 and
		// position 5 is normal index 5 - 3 = 2.
		Session item;
		
		if (isFeaturedElement(position)) {
			item = (Session) mListFeaturedElements.get(position);
		} else {
			item = (Session) mListNormalElements.get(position - mListFeaturedElements.size());
		}
		
		return item;
	}

	@Override
	public long getItemId(int position) {
		// The stable row id is the session's own id.
		return getItem(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The view is built or reused first, and then the holder taken from its tag is repainted.
		convertView = constructConvertView(convertView);
		paintConvertView((ItemHolder) convertView.getTag(), position);
		return convertView;
	}

	// --------------------------------------------------------------------------------------------
	// --------------------------------------------------------------------------------------------
	// METHODS
	// --------------------------------------------------------------------------------------------
	// --------------------------------------------------------------------------------------------

	private View constructConvertView(View convertView) {
		if (convertView == null) {
			ItemHolder itemHolder = new ItemHolder();
			// The inflater is taken from the context's system service, not from the base class's
			// mInflater.
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_sessions, null);
			itemHolder.parentView = (ViewGroup) convertView;
			itemHolder.name = (TextView) convertView.findViewById(R.id.item_sessions_name);
			itemHolder.location = (TextView) convertView.findViewById(R.id.item_sessions_location);
			itemHolder.startTime = (TextView) convertView.findViewById(R.id.item_sessions_hour_start);
			itemHolder.endTime = (TextView) convertView.findViewById(R.id.item_sessions_hour_end);
			itemHolder.myVisit = (ImageView) convertView.findViewById(R.id.item_session_my_visit);
			itemHolder.checked = (ImageView) convertView.findViewById(R.id.item_session_checked);
			itemHolder.trash = (ImageView) convertView.findViewById(R.id.item_session_remove);
			itemHolder.divider = convertView.findViewById(R.id.item_session_divider);
			// paintConvertView reads the holder back through getTag, so the tag must be set before
			// the row is returned.
			convertView.setTag(itemHolder);

		}
		return convertView;

	}

	private void paintConvertView(ItemHolder itemHolder, int position) {
		// Any exception while binding is logged, and the row's session fields are cleared so a
		// recycled view does not keep showing the previous session.
		try {
			
			final Session item = getItem(position);
			itemHolder.name.setText(item.getName());
			itemHolder.location.setText(item.getLocationFormatted());
			// The start and end times are both shown as hour and minutes through DateUtils.
			itemHolder.startTime.setText(DateUtils.getInstance().getHourAndMinutes(item.getDateStart()));
			itemHolder.endTime.setText(DateUtils.getInstance().getHourAndMinutes(item.getDateEnd()));
			paintIcons(itemHolder, item, position);
			
			if (isFeaturedElement(position)) {
				// Both branches set the background and the divider, because a recycled row may
				// have been featured before.
				itemHolder.parentView.setBackgroundColor(mContext.getResources().getColor(R.color.main_color_10));
				itemHolder.divider.setBackgroundResource(R.drawable.item_list_divider_dark);
			} else {
				itemHolder.parentView.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
				itemHolder.divider.setBackgroundResource(R.drawable.item_list_divider);
			}
			
			// The divider is hidden under the last row of a category.
			itemHolder.divider.setVisibility(isLastOfCategory(position)?View.GONE:View.VISIBLE);
		} catch (Exception e) {
			// The log tag is built from the class name here, because this class declares no TAG
			// field.
			Log.e(SessionsAdapter.class.getSimpleName(), "Error binding session row at position " + position, e);
			itemHolder.name.setText("");
			itemHolder.location.setText("");
			itemHolder.startTime.setText("");
			itemHolder.endTime.setText("");
			itemHolder.checked.setVisibility(View.GONE);
			itemHolder.myVisit.setVisibility(View.GONE);
		}
	}

	protected void paintIcons(ItemHolder itemHolder, Session item, int position) {
		// The remove icon is never shown in this list.
		itemHolder.trash.setVisibility(View.GONE);

		// The checked mark and the visit icon follow NotesManager, looked up by the session's type
		// and id.
		itemHolder.checked.setVisibility(NotesManager.getInstance().isChecked(item.type, item.id) ? View.VISIBLE : View.GONE);
		itemHolder.myVisit.setVisibility(NotesManager.getInstance().isInMyVisit(item.type, item.id) ? View.VISIBLE : View.GONE);
		// The visit icon becomes the note variant when the session has notes. From Lollipop on,
		// getDrawable is called with the theme.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
		    // Do something for lollipop and above versions
		    if(NotesManager.getInstance().haveNotes(item.type, item.id)){
		    	itemHolder.myVisit.setImageDrawable(itemHolder.parentView.getResources().getDrawable(R.drawable.note_icon_favorite, itemHolder.parentView.getContext().getTheme()));
		    } else {
		    	itemHolder.myVisit.setImageDrawable(itemHolder.parentView.getResources().getDrawable(R.drawable.icon_favorite, itemHolder.parentView.getContext().getTheme()));
		    }	
		} else {
			// do something for phones running an SDK before lollipop
			if (NotesManager.getInstance().haveNotes(item.type, item.id)) {
				itemHolder.myVisit.setImageDrawable(itemHolder.parentView.getResources().getDrawable(R.drawable.note_icon_favorite));
			} else {
				itemHolder.myVisit.setImageDrawable(itemHolder.parentView.getResources().getDrawable(R.drawable.icon_favorite));
			}

		}
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		View view;

		// Only the value 1 chooses the type header. Every other tab value falls through to the
		// date header.
		switch (mTabSelected) {
		case 1: // Sessions grouped by type
			view = getHeaderViewForType(position, convertView, parent);
			break;
		default:
			view = getHeaderViewForDate(position, convertView, parent);
			break;
		}

		return view;
	}

	private View getHeaderViewForDate(int position, View convertView, ViewGroup parent) {
		// check to see if you have a HeaderViewHolder for this convertView
		HeaderViewHolderForDate holder;

		if (convertView == null) {
			holder = new HeaderViewHolderForDate();
			convertView = mInflater.inflate(R.layout.item_sessions_header_date, parent, false);
			holder.day_pre = (TextView) convertView.findViewById(R.id.item_sessions_header_day_pre);
			holder.dayOfTheWeek = (TextView) convertView.findViewById(R.id.item_sessions_header_day_week);
			holder.day_suf = (TextView) convertView.findViewById(R.id.item_sessions_header_day_suf);
			holder.monthAndYear = (TextView) convertView.findViewById(R.id.item_sessions_header_month_and_year);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolderForDate) convertView.getTag();
		}

		// The session is needed only for its start date in the non-featured branch.
		Session item = getItem(position);
		
		// Featured sessions get a single title line in the weekday view, and the day, month and
		// year parts are hidden.
		if (isFeaturedElement(position)) {
			holder.day_pre.setVisibility(View.GONE);
			holder.dayOfTheWeek.setText(getSectionKeyForName(position, getHeaderTitle(position)));
			holder.day_suf.setVisibility(View.GONE);
			holder.monthAndYear.setVisibility(View.GONE);
			// Common adjustments
			holder.dayOfTheWeek.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			holder.dayOfTheWeek.setTypeface(FontTextView.tfBentonSansBold);
		} else {
			// The day parts are made visible again because a recycled header may come from a
			// featured header that hid them.
			holder.day_pre.setVisibility(View.VISIBLE);
			holder.day_suf.setVisibility(View.VISIBLE);
			holder.monthAndYear.setVisibility(View.VISIBLE);
			Date date = item.getDateStart();
			// In French the weekday comes first and the day number follows in day_suf. Otherwise
			// the day number goes before the weekday in day_pre.
			if (DateUtils.getInstance().isFrench()) {
				holder.day_pre.setVisibility(View.GONE);
				holder.dayOfTheWeek.setText(DateUtils.getInstance().getDayOfTheWeek(date));
				holder.day_suf.setText(DateUtils.getInstance().getDayWithSuffix(date));
			} else {
				holder.day_pre.setText(DateUtils.getInstance().getDayWithSuffix(date));
				holder.dayOfTheWeek.setText(DateUtils.getInstance().getDayOfTheWeek(date));
				holder.day_suf.setVisibility(View.GONE);
			}
			// The last line joins the month name and the year with a space.
			holder.monthAndYear.setText(DateUtils.getInstance().getMonthName(date) + " " + DateUtils.getInstance().getYear(date));
			// Common adjustments
			holder.dayOfTheWeek.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
			// The text size and typeface are set in both branches, 15sp bold for featured and 28sp
			// light for dates, so a recycled header never keeps the other style.
			holder.dayOfTheWeek.setTypeface(FontTextView.tfBentonSansLight);
		}
		
		return convertView;
	}

	private View getHeaderViewForType(int position, View convertView, ViewGroup parent) {
		// check to see if you have a HeaderViewHolder for this convertView
		HeaderViewHolderForType holder;

		// The header is inflated against the parent without attaching it, and its holder is cached
		// in the tag.
		if (convertView == null) {
			holder = new HeaderViewHolderForType();
			convertView = mInflater.inflate(R.layout.item_sessions_header_type, parent, false);
			holder.text = (TextView) convertView.findViewById(R.id.text);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolderForType) convertView.getTag();
		}

		// The text is the section title passed through the base class's getSectionKeyForName.
		holder.text.setText(getSectionKeyForName(position, getHeaderTitle(position)));

		return convertView;

	}

	@Override
	public long getHeaderId(int position) {
		long id;
		
		// All featured sessions share header id 1 and so sit under one featured header.
		if (isFeaturedElement(position)) {
			id = 1;
		} else {
			switch (mTabSelected) {
			case 1: // Sessions grouped by type
				// Here mCategoriesForAllElements is indexed by the full list position, featured
				// rows included. It needs one entry per row.
				id = mCategoriesForAllElements.get(position).hashCode();
				break;
			default:
				// In date grouping the id is the hash of the start date's day-month-year string.
				// Sessions starting on the same day share a header, and a new day starts a new
				// section.
				final Session item = getItem(position);
				final String monthAndYear = DateUtils.getInstance().getDayMonthYear(item.getDateStart());
				id = monthAndYear.hashCode();
				break;
			}
		}
		
		return id;
	}

	private String getHeaderTitle(int position) {
		// Featured rows take the featured string. Other rows read the category name at the full
		// list position.
		return isFeaturedElement(position) ? mContext.getString(R.string.featured_title) : mCategoriesForAllElements.get(position);
	}

	public void setSessions(List<Session> listSessions, List<Session> listFeaturedElements, List<String> categoriesForAllElements) {
		// Only the references are replaced; the lists are not copied, and notifyDataSetChanged is
		// not called here. A null featured list becomes an empty one so the position offsets keep
		// working.
		mListNormalElements = listSessions;
		mListFeaturedElements = listFeaturedElements == null ? new ArrayList<Session>() : listFeaturedElements;
		this.mCategoriesForAllElements = categoriesForAllElements;
	}

}
