/*
 * Lists parking names as short selectable labels, highlighting the one equal to mSelectedName and
 * fading rows in one after another. setList swaps the list, clears the selection and turns
 * animation back on. setSelectedName changes the highlight and turns animation off, so repainting
 * after a selection does not replay the fade. Neither setter calls notifyDataSetChanged, so the
 * view changes only when a refresh is triggered elsewhere.
 */
package com.renvotia.palexpo.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvotia.palexpo.R;

import java.util.List;

public class ParkingSelectorAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
    private Context mContext;
    private List<String> mListParkings;
    private String mSelectedName;
    private boolean mAnimate;

	public ParkingSelectorAdapter(Context context, List<String> listParkings) {

        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mAnimate = true;
        mListParkings = listParkings;

    }

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	@Override
	public int getCount() {
        // A null list yields zero rows, but getItem on a null list would throw.
        return mListParkings == null ? 0 : mListParkings.size();
	}

	@Override
	public String getItem(int position) {
        return mListParkings.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored, so each row is a fresh
		// view that can run its own fade.
		View view = mInflater.inflate(R.layout.item_parking_selector, null);
		TextView text = (TextView) view.findViewById(R.id.item_parking_selector_text);
        String parkingName = getItem(position);

        // Names of up to four characters are shown as they are, and longer ones are cut to four
        // characters plus a period. For example, "P12" stays "P12" and "Parking" becomes "Park.".
        text.setText(parkingName.length() < 5 ? parkingName : parkingName.substring(0,4)+".");

		if(parkingName.equals(mSelectedName)) {
			text.setSelected(true);
		} else {
			text.setSelected(false);
		}

		if(mAnimate) {
			animateView(view, position);
		}

		return view;
	}

	private void animateView(View convertView, int position) {
		Animation fadeInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.view_fad_in);
		fadeInAnimation.setDuration(200);
		// Each row starts 100 ms after the previous one and fades for 200 ms, so position 3 starts
		// at 300 ms and finishes at 500 ms.
		fadeInAnimation.setStartOffset(position*100);

		convertView.startAnimation(fadeInAnimation);
	}

	public void setList(List<String> mListLevelsForBuilding) {
        mListParkings = mListLevelsForBuilding;

        // Reset the selection
        mSelectedName = "";
		// Re-enabling animation means the next render of the new list fades its rows in again.
		mAnimate = true;
    }
	
	public void setSelectedName(String name) {
		mSelectedName = name;
		mAnimate = false;
	}
}
