/*
 * Binds contacts into a sectioned list where featured contacts come first, then normal contacts
 * grouped under headers from a parallel list of category strings. Positions that isFeaturedElement
 * accepts index the featured list directly, and all later positions subtract the featured count to
 * index both the normal list and the category list, so those two lists must stay aligned. getView
 * reuses or inflates a row, caches its child views in an ItemHolder tag, then paints the name,
 * title, note icons, picture and background. The role string given at construction keys every
 * NotesManager lookup.
 */
package com.renvotia.palexpo.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renvotia.palexpo.R;
import com.renvotia.palexpo.adapters.base.BaseListAdapter;
import com.renvotia.palexpo.application.MyApplication;
import com.renvotia.palexpo.models.congress.Contact;
import com.renvotia.palexpo.models.notes.NotesManager;

import java.util.ArrayList;
import java.util.List;

public class ContactsAdapter extends BaseListAdapter
{
	private static final String TAG = ContactsAdapter.class.getSimpleName();
	/**
	 * Passed as the first argument to NotesManager's isChecked, isInMyVisit and haveNotes, so the
	 * checked, visit and note state shown depends on it.
	 */
	private String mRole;
	
	public ContactsAdapter(Context context, List<Contact> contacts, List<Contact> featuredContacts, List<String> categoriesForAllContacts, String _role)
	{
		super(context, contacts, featuredContacts, categoriesForAllContacts);
		mRole = _role;
	}
	
	@Override
	public Contact getItem(int position)
	{
		// With 2 featured contacts, position 1 reads featured index 1 and position 5 reads normal
		// index 3.
		Contact item = isFeaturedElement(position) ? (Contact)mListFeaturedElements.get(position) : (Contact)mListNormalElements.get(position-mListFeaturedElements.size()); 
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
		// Featured rows share header id 1; each normal row uses the hash of its category string,
		// so adjacent rows with the same category sit under one header.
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
			convertView = mInflater.inflate(R.layout.item_contacts_header, parent, false);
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
		// Uses the same offset as getItem, so the category at normal index i titles the contact at
		// normal index i.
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
		public TextView title;
		public ImageView myVisit;
		public ImageView checked;
		public ImageView trash;
      public ImageView picture;
		public View divider;

	}

	/**
	 * The ItemHolder is stored as the view's tag so getView can cast getTag back; a recycled view
	 * keeps its holder and skips the findViewById calls.
	 */
	private View constructConvertView(View convertView)
	{
		if (convertView == null)
		{
			ItemHolder itemHolder = new ItemHolder();
			convertView = mInflater.inflate(R.layout.item_contacts, null);
			itemHolder.parentView = (ViewGroup) convertView.findViewById(R.id.item_contact);
			itemHolder.name = (TextView) convertView.findViewById(R.id.item_contact_name);
			itemHolder.title = (TextView) convertView.findViewById(R.id.item_contact_title);
			itemHolder.myVisit = (ImageView) convertView.findViewById(R.id.item_contact_my_visit);
			itemHolder.checked = (ImageView) convertView.findViewById(R.id.item_contact_checked);
			itemHolder.trash = (ImageView) convertView.findViewById(R.id.item_contact_remove);
            itemHolder.picture = (ImageView) convertView.findViewById(R.id.item_contact_image);
			itemHolder.divider = convertView.findViewById(R.id.item_contact_divider);
			convertView.setTag(itemHolder);
		}
		return convertView;
	}

	private void paintConvertView(ItemHolder holder, int position)
	{
		try
		{
			Contact contact = getItem(position);
			// The space is added only when both parts are non-empty, so surname "Doe" with an
			// empty first name shows "Doe" with no trailing space; the surname is printed first.
			String temptWhiteSpace = "";
			if((contact.firstname != null)&&(contact.name!=null)&&(!contact.firstname.isEmpty())&&(contact.firstname.length()>0)&&(!contact.name.isEmpty())&&(contact.name.length()>0))
				temptWhiteSpace = " ";
			holder.name.setText((contact.name == null ? "" : contact.name) +  temptWhiteSpace + (contact.firstname == null ? "" : contact.firstname));
			// An empty title collapses the line with GONE so the row shrinks to the name alone.
			if (contact.getTitle().length() > 0)
			{
				holder.title.setText(contact.getTitle());
				holder.title.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.title.setVisibility(View.GONE);
			}

			paintIcons(holder, contact, position);

			// Rows are recycled, so both branches set background and divider explicitly; otherwise
			// a featured colour would leak into a normal row.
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
			// The divider is hidden on the last row of a category so it does not run into the next
			// header.
			holder.divider.setVisibility(isLastOfCategory(position) ? View.GONE : View.VISIBLE);
		}
		catch (Exception e)
		{
			// Any failure while binding leaves a blanked row instead of crashing the list; the
			// views are reset because a recycled row may still show an earlier contact.
			Log.e(TAG, "Error binding contact row at position " + position, e);
			holder.name.setText("");
			holder.title.setVisibility(View.GONE);
			holder.checked.setVisibility(View.GONE);
			holder.myVisit.setVisibility(View.GONE);
			holder.picture.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Path of the bundled no-logo image, loaded as the placeholder while the real picture is
	 * fetched.
	 */
	private String getPathNologo(){
		String pathPicture =  MyApplication.getResourcesPathForRenvoTiaSDK("no_logo_detail.png", "pictures");
		return pathPicture;		
	}

	
	/**
	 * Protected so a subclass can change the icon set; here the trash icon is always hidden and
	 * the checked and visit icons follow NotesManager for this role and contact id.
	 */
	protected void paintIcons(ItemHolder holder, Contact contact, int position)
	{
		holder.trash.setVisibility(View.GONE);
		holder.checked.setVisibility(NotesManager.getInstance().isChecked(mRole, contact.id) ? View.VISIBLE : View.GONE);
		holder.myVisit.setVisibility(NotesManager.getInstance().isInMyVisit(mRole, contact.id) ? View.VISIBLE : View.GONE);
		
		// API 21 and later use the theme-aware getDrawable overload; both branches pick the note
		// icon when the contact has notes and the plain favourite icon otherwise.
		if(Build.VERSION.SDK_INT >= 21) {
			if(NotesManager.getInstance().haveNotes(mRole, contact.id))
				holder.myVisit.setImageDrawable(holder.parentView.getResources().getDrawable(R.drawable.note_icon_favorite, holder.parentView.getContext().getTheme()));
			else
				holder.myVisit.setImageDrawable(holder.parentView.getResources().getDrawable(R.drawable.icon_favorite, holder.parentView.getContext().getTheme()));
		} else {
			if(NotesManager.getInstance().haveNotes(mRole, contact.id))
				holder.myVisit.setImageDrawable(holder.parentView.getResources().getDrawable(R.drawable.note_icon_favorite));
			else
				holder.myVisit.setImageDrawable(holder.parentView.getResources().getDrawable(R.drawable.icon_favorite));
		}

      // When getPicture is empty, the path is rebuilt as a web path from the raw picture; a null
      // or blank result hides the image with INVISIBLE, which keeps its space in the row.
      String pathLogo = contact.getPicture();
      if (contact.getPicture().equalsIgnoreCase(""))
         pathLogo = MyApplication.getWebResourcesPathForRenvoTiaSDK(contact.getRawPicture(), "pictures");
      if(pathLogo!=null)
		{
			if (pathLogo.trim().length() > 0) {
				holder.picture.setVisibility(View.VISIBLE);
				// Glide loads asynchronously into the recycled ImageView, showing the placeholder
				// until the picture arrives, then centre-crops it.
				Drawable lDr = Drawable.createFromPath(getPathNologo());
				Glide.with(mContext).load(pathLogo).placeholder(lDr).centerCrop().into(holder.picture);
			} else {
				holder.picture.setVisibility(View.INVISIBLE);
			}
		}
      else
      {
         holder.picture.setVisibility(View.INVISIBLE);
      }
	}

	/**
	 * Replaces all three lists; a null featured list becomes empty so the featured count is zero,
	 * and nothing here redraws the list.
	 */
	public void setContacts(List<Contact> contacts, List<Contact> list, List<String> categoriesForAllContacts)
	{
		mListNormalElements = contacts;
		mListFeaturedElements = list == null ? new ArrayList<Contact>() : list;
		mCategoriesForAllElements = categoriesForAllContacts;
	}
	
}
