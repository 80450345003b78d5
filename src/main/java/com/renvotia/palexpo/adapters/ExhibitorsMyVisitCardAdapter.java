/*
 * Shows the user's visit list, where the backing lists hold Note objects and each row resolves its
 * note to an exhibitor through Congress so the parent adapter's row painting is reused. Each row
 * shows a trash icon that opens the base class's embedded dialog, and removal deletes the note
 * from the user's visit before dropping it from the list.
 */
package com.renvotia.palexpo.adapters;

import android.content.Context;
import android.view.View;

import com.renvotia.palexpo.models.congress.Congress;
import com.renvotia.palexpo.models.congress.Exhibitor;
import com.renvotia.palexpo.models.user.Note;
import com.renvotia.palexpo.models.user.User;

import java.util.ArrayList;
import java.util.List;

public class ExhibitorsMyVisitCardAdapter extends ExhibitorsAdapter
{
	private static final String TAG = ExhibitorsMyVisitCardAdapter.class.getSimpleName();

	@SuppressWarnings("unchecked")
	public ExhibitorsMyVisitCardAdapter(Context context, List<Note> exhibitors, List<Note> featuredExhibitors, List<String> categoriesForAllExhibitors)
	{
		// The parent receives null lists, and the fields are then replaced with raw casts, so they
		// hold Notes although the parent reads them as exhibitors; the parent's painting reads
		// them only through the overridden getItem.
		super(context, null, null, categoriesForAllExhibitors);
		mListNormalElements = (List)exhibitors;
		mListFeaturedElements = (List)(featuredExhibitors == null ? new ArrayList<Exhibitor>() : featuredExhibitors);
	}
	
	@Override
	public Exhibitor getItem(int position)
	{
		Note note = getItemNote(position);
		return Congress.getInstance().getExhibitorById(note.idExhibitor);
	}
	
	private Note getItemNote(int position)
	{
		Note note =  isFeaturedElement(position) ? (Note)mListFeaturedElements.get(position) : (Note)mListNormalElements.get(position-mListFeaturedElements.size());
		return note;
	}

	@Override
	protected boolean removeElementFromList(int position)
	{
		// The row leaves the list only after the user's visit accepts the removal, and the result
		// is returned to the caller.
		boolean removed = User.getInstance().removeExhibitorFromMyVisit(getItemNote(position));
		if (removed)
			super.removeElementFromList(position);
		return removed;
	}

	@Override
	protected void paintIcons(final ItemHolder holder, Exhibitor exhibitor, final int position)
	{
		holder.trash.setVisibility(View.VISIBLE);
		// The checked state comes from the exhibitor itself, and the visit icon is hidden because
		// every row is already in the visit.
		holder.checked.setVisibility(exhibitor.isChecked() ? View.VISIBLE : View.GONE);
		holder.myVisit.setVisibility(View.GONE);
		
		// A new listener is set on each bind so a recycled row removes the position it now shows.
		holder.trash.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showEmbeddedDialog(holder.parentView, position);
			}
		});
	}
	
}
