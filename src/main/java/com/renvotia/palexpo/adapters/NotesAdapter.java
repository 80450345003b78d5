/*
 * Feeds Note items to a sticky-header list through BaseListAdapter, with featured notes placed
 * before normal ones. Each row shows the title, the description, an audio or picture icon and a
 * trash button that opens the base class's confirmation dialog. Rows are painted with a tinted
 * background for featured notes and transparent otherwise. Removal deletes the note from User
 * first, and only on success does it update the base lists. All rows share header id 0.
 */
package com.renvotia.palexpo.adapters;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvotia.palexpo.R;
import com.renvotia.palexpo.adapters.base.BaseListAdapter;
import com.renvotia.palexpo.models.user.Note;
import com.renvotia.palexpo.models.user.User;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class NotesAdapter extends BaseListAdapter implements StickyListHeadersAdapter {
	private final static String TAG = NotesAdapter.class.getSimpleName();
	
	public NotesAdapter(Context context, List<Note> notes, List<Note> featuredNotes, List<String> categoriesForAllNotes) {
		super(context, notes, featuredNotes,categoriesForAllNotes);
	}

	@Override
	public Note getItem(int position) {
		Note item;
		if(isFeaturedElement(position)) {
			// Featured notes come first. With 3 featured notes, position 4 reads normal note 4 - 3
			// = 1.
			item = (Note) mListFeaturedElements.get(position);
		} else {
			item = (Note) mListNormalElements.get(position - mListFeaturedElements.size());
		}

		return item;
	}

	@Override
	public long getItemId(int position) {
		// The id is the note's own id rather than its position, so it stays with the note when
		// positions shift. An out-of-range position throws here.
		return getItem(position).id;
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
			// A null root means the layout_ attributes of item_notes' root are not applied.
			convertView = mInflater.inflate(R.layout.item_notes, null);
			itemHolder.parentView = (ViewGroup) convertView.findViewById(R.id.item_notes);
			itemHolder.name = (TextView) convertView.findViewById(R.id.item_notes_name);
			itemHolder.text = (TextView) convertView.findViewById(R.id.item_notes_text);
			itemHolder.trash = (ImageView) convertView.findViewById(R.id.item_notes_remove);
			itemHolder.divider = convertView.findViewById(R.id.item_notes_divider);

			convertView.setTag(itemHolder);
		}

		return convertView;
	}

	private void paintConvertView(final ItemHolder holder, final int position) {
		// Exceptions while painting are logged and swallowed, so a failing note leaves whatever
		// the recycled row last showed.
		try {
			Note note = getItem(position);
			
			holder.name.setText(note.getTitle());
			holder.text.setText(note.description);

			holder.trash.setVisibility(View.VISIBLE);
			holder.trash.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showEmbeddedDialog(holder.parentView, position);
				}
			});

			// Featured notes get a tinted background and dark divider. Others get a transparent
			// background, which also resets rows recycled from featured items.
			if(isFeaturedElement(position)) {
				holder.parentView.setBackgroundColor(mContext.getResources().getColor(R.color.main_color_10));
				holder.divider.setBackgroundResource(R.drawable.item_list_divider_dark);
			} else{
				holder.parentView.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
				holder.divider.setBackgroundResource(R.drawable.item_list_divider);
			}

			holder.divider.setVisibility(isLastOfCategory(position) ? View.GONE : View.VISIBLE);

            int mediaIconResourceId = 0;
            // Audio takes precedence when a note has both media kinds. A value of 0 removes any
            // icon left on a recycled row.
            if(note.hasAudio()) {
                mediaIconResourceId = R.drawable.audio_attached;
            } else if (note.hasPicture()) {
                mediaIconResourceId = R.drawable.picture_attached;
            }

            holder.text.setCompoundDrawablesWithIntrinsicBounds(mediaIconResourceId, 0, 0, 0);

		} catch (Exception e) {
			Log.d("tag", e.toString());
		}
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		return convertView != null ? convertView : new View(mContext);
	}

	@Override
	public long getHeaderId(int position) {
		return 0;
	}

	private class ItemHolder {
		public ViewGroup parentView;
		public TextView name;
		public TextView text;
		public ImageView trash;
		public View divider;
	}

	@Override
	protected boolean removeElementFromList(int position) {

		// The note is deleted from User before the adapter's lists are touched.
		boolean removed = User.getInstance().removeNote(getItem(position));

		// call super only if old value was deleted
		if(removed) {
			// The base method's return value is ignored, so the method reports User's removal
			// result alone.
			super.removeElementFromList(position);
		}

		return removed;
	}

}
