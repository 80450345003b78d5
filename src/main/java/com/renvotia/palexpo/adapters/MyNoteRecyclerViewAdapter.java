/*
 * Shows NoteRow entries in a RecyclerView with title, description, a media icon chosen by type and
 * a trash button. Tapping a row hands its NoteRow to the fragment's listener. Tapping the trash
 * opens an EmbeddedDialog inside the row, and confirming it removes the note through NotesManager,
 * then calls onListFragmentDataChanged and shows a message. The adapter itself never removes
 * anything from mValues, so the displayed list changes only through what the listener does.
 */
package com.renvotia.palexpo.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvotia.palexpo.R;
import com.renvotia.palexpo.fragments.NoteFragment;
import com.renvotia.palexpo.models.notes.NoteRow;
import com.renvotia.palexpo.models.notes.NotesManager;
import com.renvotia.palexpo.utils.Utils;
import com.renvotia.palexpo.views.EmbeddedDialog;
import com.renvotia.palexpo.views.EmbeddedDialogCallback;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link NoteRow} and makes a call to the
 * specified {@link NoteFragment.OnListFragmentInteractionListener}.
 */
public class MyNoteRecyclerViewAdapter extends RecyclerView.Adapter<MyNoteRecyclerViewAdapter.ViewHolder> {

    private final List<NoteRow> mValues;
    private final NoteFragment.OnListFragmentInteractionListener mListener;
    /**
     * Kept for building the confirmation dialog, for removeNoteByObject and for the result
     * messages.
     */
    private Context mContext;

    public MyNoteRecyclerViewAdapter(Context context, List<NoteRow> items, NoteFragment.OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;

        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_notes, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.mItem = mValues.get(position);
        holder.name.setText(holder.mItem.getTitle());
        holder.text.setText(holder.mItem.getDescription());

        holder.trash.setVisibility(View.VISIBLE);
        holder.trash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position captured at bind time is what the dialog later uses to pick which
                // note to remove.
                showEmbeddedDialog(holder.parentView, position);
            }
        });

        // Every row gets the same tinted background and dark divider, unlike the list adapters
        // that tint only featured items.
        holder.parentView.setBackgroundColor(holder.parentView.getContext().getResources().getColor(R.color.main_color_10));
        holder.divider.setBackgroundResource(R.drawable.item_list_divider_dark);
        // The divider is hidden on the last row only. With 3 notes, position 2 satisfies 2 >= 2
        // and gets GONE, while positions 0 and 1 keep it.
        holder.divider.setVisibility(position >= mValues.size()- 1 ? View.GONE : View.VISIBLE);

        // A resource id of 0 means no drawable, so a note of any other type clears an icon left on
        // a recycled row.
        int mediaIconResourceId = 0;
        // AUDIO is tested before PICTURE. Putting the constant first makes a null type fall
        // through to no icon instead of throwing.
        if("AUDIO".equals(holder.mItem.getType())) {
            mediaIconResourceId = R.drawable.audio_attached;
        } else if ("PICTURE".equals(holder.mItem.getType())) {
            mediaIconResourceId = R.drawable.picture_attached;
        }

        holder.text.setCompoundDrawablesWithIntrinsicBounds(mediaIconResourceId, 0, 0, 0);







        holder.parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener makes row clicks do nothing. The removal path below calls
                // mListener without this check, so deleting requires a listener.
                if (null != mListener) {
                    // Notify the listener that an item has been selected.
                    mListener.onListFragmentInteraction(holder.mItem);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final ViewGroup parentView;
        public final TextView name;
        public final TextView text;
        public final ImageView trash;
        public final View divider;
        public NoteRow mItem;

        public ViewHolder(View view) {
            super(view);
            parentView = (ViewGroup)view.findViewById(R.id.item_notes);
            name = (TextView) view.findViewById(R.id.item_notes_name);
            text = (TextView) view.findViewById(R.id.item_notes_text);
            trash = (ImageView) view.findViewById(R.id.item_notes_remove);
            divider = view.findViewById(R.id.item_notes_divider);
        }
    }


    /**
     * Builds a confirm/cancel dialog for one note. Only the positive button does work, and the
     * negative callback is empty.
     */
    protected void showEmbeddedDialog(final ViewGroup parent, final int position) {
        EmbeddedDialog embeddedDialog = new EmbeddedDialog(mContext, new EmbeddedDialogCallback() {
            @Override
            public void onPositiveButtonClicked() {

                // The note is read from mValues when the user confirms, not when the dialog opens.
                final NoteRow Note = mValues.get(position);
                boolean removed = NotesManager.getInstance().removeNoteByObject(Note,mContext);
                if(removed) {
                    // After a successful removal, the row and each of its direct children are set
                    // VISIBLE before the listener is told the data changed.
                    parent.setVisibility(View.VISIBLE);

                    if(parent != null) {
                        for(int i = 0; i < parent.getChildCount(); i++) {
                            parent.getChildAt(i).setVisibility(View.VISIBLE);
                        }

                    }

                    mListener.onListFragmentDataChanged();
                    Utils.showPositiveMessage(mContext, R.string.positive_message_general_not_added);

                } else {
                    Utils.showErrorMessage(mContext, R.string.error_message_general);
                }
            }

            @Override
            public void onNegativeButtonClicked() {

            }
        });

        // The dialog is shown within the row's own ViewGroup.
        embeddedDialog.show(parent);
    }

}
