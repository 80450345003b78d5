/*
 * Drives a RecyclerView menu of MenuDesc entries, each row showing the entry's label and a
 * favorites count that NotesManager looks up by the entry's name. onCreateViewHolder inflates the
 * row layout and caches its views in ViewHolder. onBindViewHolder fills those views and wires a
 * click only for rows whose count is positive. Such clicks are forwarded to the
 * OnItemClickListener given at construction.
 */
package com.renvotia.palexpo.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renvotia.palexpo.R;
import com.renvotia.palexpo.models.app.MenuDesc;
import com.renvotia.palexpo.models.notes.NotesManager;
import com.renvotia.palexpo.views.FontTextView;

import java.util.List;

public class MenuMyVisitAdapter extends RecyclerView.Adapter<MenuMyVisitAdapter.ViewHolder> {
    private final List<MenuDesc> mDataset;
    private final OnItemClickListener mListener;

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final ViewGroup parentView;
        public final ImageView mIcon;
        public final FontTextView mTitle;
        public final FontTextView mCount;

        public ViewHolder(View itemView) {
            super(itemView);
            parentView = (ViewGroup) itemView.findViewById(R.id.item_myvisit_drawer_list);
            mIcon = (ImageView) itemView.findViewById(R.id.item_myvisit_drawer_list_icon);
            mTitle = (FontTextView) itemView.findViewById(R.id.item_myvisit_drawer_list_text);
            mCount = (FontTextView) itemView.findViewById(R.id.item_myvisit_drawer_list_count);
        }



    }

    public interface OnItemClickListener {
        void onItemMyVisitClick(View view, MenuDesc menuItem);
    }

    public MenuMyVisitAdapter(List<MenuDesc> myDataset, OnItemClickListener listener) {

        mDataset = myDataset;
        mListener = listener;

        // The list must be non-null, because size() is called here and again in getItemCount.
        Log.i("TEST", "create View Holder:" + mDataset.size());


    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_myvisit_drawer_list, parent, false);

        Log.i("TEST", "create View Holder:" );

        ViewHolder vh = new ViewHolder(view);
        return vh;

    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        Log.i("TEST", "which position:" + position);

        if(mDataset != null) {

            Log.i("TEST", "which position 2:" + position);

            final MenuDesc item = mDataset.get(position);

            if(item != null) {

                // The count is fetched on every bind, so the shown number reflects the notes store
                // only as of the last bind. A changed count appears only after the row is rebound.
                int count = NotesManager.getInstance().getCountFavoritesByObject(item.get_name());

                Context context = holder.itemView.getContext();

                Log.i("TEST", "menu MyVisit:"+item.get_label(context));

                holder.mTitle.setText(item.get_label(context));
                holder.mCount.setText(String.valueOf(count));

                // INVISIBLE hides the icon but keeps its space in the row layout, so titles stay
                // aligned as if an icon were present.
                holder.mIcon.setVisibility(View.INVISIBLE);

                // Rows with zero favorites are not clickable. The else branch clears any listener
                // that a recycled holder carried over from an earlier row with a positive count.
                if(count > 0) {
                    holder.parentView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The item is read again from mDataset using the position captured at
                            // bind time, not the item local.
                            mListener.onItemMyVisitClick(view, mDataset.get(position));
                        }
                    });


                } else {
                    holder.parentView.setOnClickListener(null);
                }

            }
        }


    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
