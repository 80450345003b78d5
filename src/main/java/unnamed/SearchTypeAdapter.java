/*
 * Lists Landmark types as tappable descriptions separated by divider lines. getView fills a
 * recycled or new row with the type's description and hides the top divider on the first row and
 * the bottom divider on the last. Tapping the description sends a local broadcast carrying the
 * type's id as a filter request.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvotia.renvotia_android_sdk.R;

public class SearchTypeAdapter extends ArrayAdapter<Landmark> {
    private Context context;
    protected LayoutInflater inflater;

    public SearchTypeAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);

        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            view = this.inflater.inflate(R.layout.pis_searchtool_type_desc_item, null);
        }

        final Landmark item = super.getItem(position);

        if (item != null) {
            TextView txtDescription = (TextView) view.findViewById(R.id.PISSearchTypeDescDisplayNameTextView);
            LinearLayout topLine =  (LinearLayout) view.findViewById(R.id.PISSearchTypeDescTopLineLinearLayout);
            LinearLayout bottomLine =  (LinearLayout) view.findViewById(R.id.PISSearchTypeDescBottomLineLinearLayout);

            txtDescription.setText(item.getDescription());

            // With three items, row 0 hides its top line, row 2 hides its bottom line, and row 1
            // shows both. A single item hides both lines.
            if (position == 0) {
                topLine.setVisibility(View.INVISIBLE);
            } else {
                topLine.setVisibility(View.VISIBLE);
            }

            if (position == getCount() - 1) {
                bottomLine.setVisibility(View.INVISIBLE);
            } else {
                bottomLine.setVisibility(View.VISIBLE);
            }

            txtDescription.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Fetched at click time by position, so the broadcast uses whatever item sits
                    // there when tapped.
                    Landmark landmark = SearchTypeAdapter.this.getItem(position);

                    Intent intent = new Intent("com.renvotia.renvotia_android_sdk.MapEngine.SearchTool.SEARCHTOOL_INTENT");
                    // This action replaces the one passed to the constructor and is the one
                    // receivers match. The extra carries the Landmark id as an int.
                    intent.setAction("com.renvotia.renvotia_android_sdk.MapEngine.SearchTool.ACTION_FILTERAPPLY_REQUEST");
                    intent.putExtra("com.renvotia.renvotia_android_sdk.MapEngine.SearchTool.extra.filter_id", landmark.getId());

                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                }
            });
        }
        return view;
    }
}
