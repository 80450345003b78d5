/*
 * Adapter that lists stand locations in search results, one row per item, with label, zone and
 * aisle texts and an optional icon read from the app's external files. sortByName orders the items
 * by label, ignoring case, through nameComparator. getView reuses or inflates a row, fills it from
 * the item at that position and replays the row animation each time the row is bound.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvotia.renvotia_android_sdk.R;

import java.io.File;
import java.util.Comparator;

public class SearchAdapter extends ArrayAdapter<StandLocation> {

    /**
     * Compares lower-cased labels, so "b" and "B" tie and "apple" sorts before "Banana". A null
     * label throws NullPointerException.
     */
    protected Comparator<StandLocation> nameComparator = new Comparator<StandLocation>() {
        public int compareNames(StandLocation o1, StandLocation o2) {
            return o1.getLabel().toLowerCase().compareTo(o2.getLabel().toLowerCase());
        }

        @Override
        public int compare(StandLocation first, StandLocation second) {
            return compareNames((first), (second));
        }
    };
    private Context context;
    protected LayoutInflater inflater;

    public SearchAdapter(Context context, int resourceId)
    {
        super(context, resourceId);
        this.context = context;
        this.inflater = ((LayoutInflater)context.getSystemService("layout_inflater"));
    }

    /**
     * Builds the path under the app's external files directory. A missing or non-file path returns
     * null instead of throwing, and decodeFile itself returns null for an image it cannot decode.
     */
    private Bitmap loadIcon(String relativePath) {
        String path = getContext().getApplicationContext().getExternalFilesDir(null) + "/renvotia/exhibit" + relativePath;
        File image = new File(path);
        if (image.isFile() && image.exists()) {
            Bitmap myBitmap = BitmapFactory.decodeFile(image.getAbsolutePath());
            return myBitmap;
        }
        return null;
    }

    public void sortByName()
    {
        super.sort(nameComparator);
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent)
    {
        // A recycled row is refilled in place; only a null row is inflated.
        if (rowView == null)
            rowView = this.inflater.inflate(R.layout.search_item_layout, null);

        rowView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        // A null item leaves a recycled row showing its previous contents, which still gets
        // animated below.
        StandLocation locationItem = super.getItem(position);
        if(locationItem != null){
            MapEngineSettings settings = MapEngineSettings.load(getContext().getApplicationContext());
            //COLUMNS ICON
            int iconColumns = 0;
            //COLUMNS NAME
            int nameColumns = 0;
            //COLUMNS Code
            int codeColumns = 0;
            //COLUMNS AISLE Dataset
            int datasetColumns = 0;
            //ROW WIDTH
            int width = rowView.getWidth();

            // The widths set below are a column count times the row width, and getWidth() is 0 for
            // a row not yet laid out, such as one just inflated. A text without a column count
            // keeps the layout's width.
            TextView name = (TextView)rowView.findViewById(R.id.searchItemNameTextView);
            if (nameColumns > 0) name.setWidth(width * nameColumns);
            TextView code = (TextView)rowView.findViewById(R.id.searchItemCodeTextView);
            if (codeColumns > 0) code.setWidth(width * codeColumns);
            TextView dataset = (TextView)rowView.findViewById(R.id.searchItemDatasetTextView);
            dataset.setWidth(width * datasetColumns);
            // The aisle text is filled in below, but this view is hidden on every bind.
            dataset.setVisibility(View.GONE);
            ImageView iconImg = (ImageView)rowView.findViewById(R.id.searchItemIconImageView);

            // The icon file is looked up under pictures by the item's extra info. INVISIBLE,
            // unlike GONE, keeps the icon's space, so rows with and without icons stay aligned.
            if(locationItem.getExtraInfo() != "" && locationItem.getExtraInfo() != null){
                Bitmap locationImg = loadIcon("//pictures/" + locationItem.getExtraInfo());
                if (locationImg != null) {
                    iconImg.setVisibility(View.VISIBLE);
                    iconImg.setImageBitmap(locationImg);
                    iconImg.setMaxWidth(width * iconColumns);
                    iconImg.setMaxHeight(width * iconColumns);
                } else {
                    iconImg.setVisibility(View.INVISIBLE);
                }
            } else {
                iconImg.setVisibility(View.INVISIBLE);
            }

            // All four branches set the same label, zone and aisle texts, so the row shows the
            // same content whatever the settings hold.
            if (settings != null) {
                if (settings.getMapSettings() != null) {
                    if (settings.getMapSettings().isEnabled()) {

                        name.setText(locationItem.getLabel());
                        code.setText(locationItem.getZone());
                        dataset.setText(locationItem.getAisle());
                    } else {
                        name.setText(locationItem.getLabel());
                        code.setText(locationItem.getZone());
                        dataset.setText(locationItem.getAisle());
                    }
                } else {
                    name.setText(locationItem.getLabel());
                    code.setText(locationItem.getZone());
                    dataset.setText(locationItem.getAisle());
                }
            } else {
                name.setText(locationItem.getLabel());
                code.setText(locationItem.getZone());
                dataset.setText(locationItem.getAisle());
            }
        }

        // Loaded and started on every bind, so a recycled row that scrolls back into view plays
        // the animation again.
        Animation a = AnimationUtils.loadAnimation(getContext(), R.anim.search_item_anim);
        rowView.setAnimation(a);
        rowView.startAnimation(a);
        return rowView;
    }
}
