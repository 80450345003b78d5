/*
 * Renders an array of MenuItems as drawer rows showing each item's icon and title text.
 * onCreateViewHolder inflates the row and hands its icon and title views to a ViewHolder, and
 * onBindViewHolder fills them and wires a click on the title to the listener given at
 * construction, passing the tapped view and its MenuItem.
 */
package com.renvotia.palexpo.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renvotia.palexpo.R;
import com.renvotia.palexpo.views.FontTextView;

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.ViewHolder>
{
	public interface OnItemClickListener
	{
		public void onClick(View view, MenuItem t);
	}

	private MenuItem[]        mDataset;
	private OnItemClickListener mListener;
	
	
	/**
	 * Keeps the icon and title views so binding avoids repeated lookups; the view found by
	 * item_drawer_list id becomes the holder's item view.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder
	{
		public final FontTextView mTitle;
		public final ImageView mIcon;

		public ViewHolder(View mainView, ImageView iconView, FontTextView titleView)
		{
			super(mainView);
			mIcon = iconView;
			mTitle = titleView;
		}
	}

	public MenuAdapter(MenuItem[] myDataset, OnItemClickListener listener)
	{
		mDataset = myDataset;
		mListener = listener;
	}

	@Override
	public MenuAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_drawer_list, parent, false);
		View main = v.findViewById(R.id.item_drawer_list);
		ImageView icon = (ImageView) v.findViewById(R.id.item_drawer_list_icon);
		FontTextView title = (FontTextView) v.findViewById(R.id.item_drawer_list_text);
		ViewHolder vh = new ViewHolder(main, icon, title);
		return vh;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, final int position)
	{
		// A null array or null item leaves the row with whatever a recycled holder last showed.
		if(mDataset != null)
		{
			final MenuItem item = mDataset[position];
			if (item != null)
			{
				holder.mTitle.setText(item.getTitle().toString());
				holder.mIcon.setImageDrawable(item.getIcon());
				holder.mTitle.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						// The item is read again from the array at click time, using the position
						// captured when the row was bound.
						mListener.onClick(view, mDataset[position]);
					}
				});
			}
		}
	}

	@Override
	public int getItemCount()
	{
		// One row per array slot, null entries included.
		return mDataset.length;
	}
}
