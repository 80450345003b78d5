/*
 * Renders IndexDataRow items as search-result list entries. Each row view is either a reused
 * convert view or a newly inflated one. RESULT rows show the display name and type on a
 * translucent white background, and tapping either text sends a local broadcast carrying the row's
 * geocode as the place id. FLOOR rows act as headers: their colours come from the row's colour
 * strings and they get no click listeners.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvotia.renvotia_android_sdk.R;

public class SearchResultAdapter extends ArrayAdapter<IndexDataRow> {
    private Context context;
    protected LayoutInflater inflater;

    public SearchResultAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);

        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            // With a null parent, the layout params of the inflated root are not applied.
            view = this.inflater.inflate(R.layout.pis_searchtool_result_item, null);
        }

        final IndexDataRow item = super.getItem(position);

        if (item != null) {
            TextView txtName = (TextView) view.findViewById(R.id.PISSearchResultDisplayNameTextView);
            TextView txtNameType = (TextView) view.findViewById(R.id.PISSearchResultDisplayNameTypeTextView);
            LinearLayout lR =  (LinearLayout) view.findViewById(R.id.PISSearchResultitem);

            // Row views are recycled, so each branch resets what the other changes. RESULT
            // restores the white background and grey text; FLOOR clears the listeners so a
            // recycled view does not keep a click handler.
            if (item.getType() == IndexDataRow.RowType.RESULT) {
                lR.setBackgroundColor(Color.WHITE);
                lR.setAlpha(0.85f);
                txtName.setTextColor(Color.DKGRAY);
                txtNameType.setTextColor(Color.DKGRAY);

                txtName.setText(item.getDisplayName());
                txtNameType.setText(item.getDisplayNameType());

                txtName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The row is looked up again at click time by the captured position, not
                        // taken from the item captured at bind time.
                        IndexDataRow row = SearchResultAdapter.this.getItem(position);

                        Intent intent = new Intent("com.renvotia.pisvisioglobe.PISMyMapFragment.MAP_INTENT");
                        // setAction replaces the action given to the constructor, so this second
                        // string is the one receivers match.
                        intent.setAction("com.renvotia.renvotia_android_sdk.MapEngine.pisvisioglobe.PISMyMapFragment.SEARCHTOOL_FOCUSPLACEID_REQUEST");
                        intent.putExtra("com.renvotia.renvotia_android_sdk.MapEngine.pisvisioglobe.PISMyMapFragment.extra.placeId", row.getGeocode());

                        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                    }
                });

                txtNameType.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        IndexDataRow row = SearchResultAdapter.this.getItem(position);

                        Intent intent = new Intent("com.renvotia.pisvisioglobe.PISMyMapFragment.MAP_INTENT");
                        intent.setAction("com.renvotia.renvotia_android_sdk.MapEngine.pisvisioglobe.PISMyMapFragment.SEARCHTOOL_FOCUSPLACEID_REQUEST");
                        intent.putExtra("com.renvotia.renvotia_android_sdk.MapEngine.pisvisioglobe.PISMyMapFragment.extra.placeId", row.getGeocode());

                        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                    }
                });
            } else if (item.getType() == IndexDataRow.RowType.FLOOR) {
                lR.setAlpha(0.85f);
                // The stored six-character colour gets a '#' prefix, so "ffffff" parses as opaque
                // white.
                lR.setBackgroundColor(Color.parseColor("#" + item.getColorBackground()));
                txtName.setOnClickListener(null);
                txtNameType.setOnClickListener(null);
                txtName.setText(item.getDisplayNameFloor());
                txtName.setTextColor(Color.parseColor("#" + item.getColorTxt()));
                // Cleared because a recycled RESULT view may still hold a type name.
                txtNameType.setText("");
            }
        }
        return view;
    }
}
