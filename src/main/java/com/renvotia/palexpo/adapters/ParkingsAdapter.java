/*
 * Shows Parking entries sorted by their natural ordering. Each row shows the name, capacity,
 * description and a progress view whose layout weight is the same fixed value for every row. The
 * constructor copies the given list through a TreeSet into an ArrayList, and getView reuses rows
 * through an ItemHolder stored as the view's tag.
 */
package com.renvotia.palexpo.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvotia.palexpo.R;
import com.renvotia.palexpo.models.congress.Parking;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

public class ParkingsAdapter extends BaseAdapter {

	private List<Parking> mParkings;
    private Context mContext;
    private LayoutInflater mInflater;
	
	public ParkingsAdapter(List<Parking> parkings, Context context) {
        initializeParkingList(parkings);

        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

    /**
     * A TreeSet needs Parking to be Comparable and keeps only one of any entries whose compareTo
     * returns 0. For example, two parkings that compare equal leave a single row. A null list
     * throws on addAll.
     */
    private void initializeParkingList(List<Parking> parkings) {
        // Sort using the natural order of Parking
        SortedSet<Parking> newParkings = new TreeSet<>();
        newParkings.addAll(parkings);

        // Copy the sorted parkings into the list
        mParkings = new ArrayList<>();
        // The TreeSet iterates in ascending order, so the list's index order is the sorted order.
        for (Parking level : newParkings)
            mParkings.add(level);
    }

    @Override
	public int getCount() {
		return mParkings.size();
	}

	@Override
	public Parking getItem(int position) {
		return mParkings.get(position);
	}

	@Override
	public long getItemId(int position) {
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
            // A null root means the layout_ attributes of item_parking's root are not applied.
            convertView = mInflater.inflate(R.layout.item_parking, null);

            itemHolder.progressView = convertView.findViewById(R.id.item_parking_progress);
            itemHolder.parkingName = (TextView) convertView.findViewById(R.id.item_parking_name);
            itemHolder.parkingPlaces = (TextView) convertView.findViewById(R.id.item_parking_places);
            itemHolder.parkingDescription = (TextView) convertView.findViewById(R.id.item_parking_description);

            convertView.setTag(itemHolder);
        }

        return convertView;
    }

	private void paintConvertView(ItemHolder holder, int position) {
        try {
            Parking parking = getItem(position);

            holder.parkingName.setText(parking.nameParking);
            holder.parkingPlaces.setText(String.valueOf(parking.capacityParking));

            // Weight 25 is used for every row regardless of capacity. The width it gets depends on
            // the weights of its siblings in the row layout.
            float percentage = 25;

            // A new LayoutParams replaces the view's params on each paint, which also resets
            // recycled rows.
            holder.progressView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, percentage));

            // A null description becomes an empty string, so a recycled row does not keep an older
            // parking's text.
            holder.parkingDescription.setText(parking.description == null ? "" : parking.description);

        } catch (Exception e) {

        }
    }

    /**
     * Caches the row's views so recycled rows skip findViewById.
     */
    private class ItemHolder {
        View progressView;
        TextView parkingName;
        TextView parkingPlaces;
        TextView parkingDescription;
    }

}
