/*
 * Binds ThematicPathway entries to list rows showing a name, an optional marker image, a checkbox
 * and a checked indicator. The checkbox and indicator mirror the displayed flag that
 * PISThemePathwaySingleton stores, read with the pathway id and its default display value. Tapping
 * the indicator, the name or the icon flips that flag, saves it through the singleton and updates
 * the row at once. The layout's own icon is kept in the icon view's tag when a row is first
 * inflated, so each bind can restore it before trying a marker.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvotia.renvotia_android_sdk.MapEngine.ThemePathway.PISThemePathwaySingleton;
import com.renvotia.renvotia_android_sdk.R;

import java.io.File;

public class ThemePathwayListAdapter extends ArrayAdapter<ThematicPathway> {
    protected LayoutInflater inflater;

    public ThemePathwayListAdapter(Context context, int resource )
    {
        // Starts with no items; entries are added later through ArrayAdapter methods such as add
        // or addAll.
        super(context, resource);
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    // Loads a bitmap stored under renvotia/exhibit in the app's external files, or null if there is none
    private Bitmap loadImage(String url){
        Bitmap b = null;
        String path;
        path = getContext().getApplicationContext().getExternalFilesDir( null ) + "/renvotia/exhibit" + url;
        File file = new File(path);
        if (file.isFile() && file.exists()){
            // decodeFile also returns null for a file it cannot decode, so callers see the same
            // null as for a missing file.
            b = BitmapFactory.decodeFile(file.getAbsolutePath());
        }
        return b;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if ( convertView == null){
            convertView = inflater.inflate(R.layout.pisthemepathwayitemview, null);
            ImageView freshIcon = (ImageView) convertView.findViewById(R.id.PISThemePathwayItemIconImageView);
            // This tag is saved before any marker is set, so it holds the layout's default
            // drawable for the restore step below. Without it, a reused row would keep the
            // previous pathway's marker.
            freshIcon.setTag(freshIcon.getDrawable());
        }
        // Rows are inflated with a null parent, so their XML layout parameters are lost; this
        // forces full width and content height on every bind.
        convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

        final ThematicPathway item = super.getItem(position);
        if ( item != null ){

            if (convertView != null) {

                int widthPixels = convertView.getWidth();
                // GUI IDs of the layout view

                ImageView iconView = (ImageView) convertView.findViewById(R.id.PISThemePathwayItemIconImageView);
                TextView nameView = (TextView) convertView.findViewById(R.id.PISThemePathwayItemNameTextView);
                final ImageView checkedView = (ImageView) convertView.findViewById(R.id.PISThemePathwayItemChecked);
                final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.PISThemePathwayItemCheckboxSave);
                checkedView.setClickable(false);

                // Name of the pathway
                nameView.setText(item.getName());
                Log.d("PISThemePathwayAdapter", "name:" + item.getName());

                Log.d("PISThemePathwayAdapter", "isDisplay:" + String.valueOf(PISThemePathwaySingleton.getDisplayed(
                        getContext(),
                        item.getId(),
                        item.getDefaultDisplay() )));
                // The box's state is the row's working copy of the stored flag, and the click
                // handlers below read it to decide which way to flip.
                checkBox.setChecked(PISThemePathwaySingleton.getDisplayed(
                        getContext(),
                        item.getId(),
                        item.getDefaultDisplay() ));
                // Unchecked rows hide the indicator with INVISIBLE, which keeps its space. The
                // click handlers use GONE, which also frees the space until the row is bound
                // again.
                if(checkBox.isChecked())
                    checkedView.setVisibility(View.VISIBLE);
                else
                    checkedView.setVisibility(View.INVISIBLE);

                // Icon
                iconView.setImageDrawable((Drawable) iconView.getTag());
                // Null, empty and whitespace-only markers are skipped; for example "  " trims to
                // "" and keeps the default icon.
                if(item.getMarker() != null &&
                        !item.getMarker().isEmpty()
                        && !item.getMarker().trim().equalsIgnoreCase("")){
                    // Same path rule as the recycler adapter: <external files
                    // dir>/renvotia/exhibit//pictures/<marker>; a missing or undecodable file
                    // leaves the layout's default icon.
                    Bitmap b = loadImage("//pictures/" + item.getMarker());
                    if(b != null){
                        iconView.setImageBitmap(b);
                        Log.d("PISThemePathwayAdapter", "load image:" + item.getMarker());
                    }
                }
                // Each tap writes the opposite of the box's current state through setDisplayed
                // before updating the box and indicator, so the stored flag and the row agree.
                checkedView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (checkBox.isChecked()){
                            PISThemePathwaySingleton.setDisplayed(getContext(), item.getId(), false);
                            checkBox.setChecked(false);
                            checkedView.setVisibility(View.GONE);
                        }
                        else{
                            PISThemePathwaySingleton.setDisplayed(getContext(), item.getId(), true);
                            checkBox.setChecked(true);
                            checkedView.setVisibility(View.VISIBLE);
                        }
                    }
                });
                // This is the same toggle as the indicator's, so tapping the name behaves
                // identically. A change to one of these handlers needs the same change in all
                // three.
                nameView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (checkBox.isChecked()){
                            PISThemePathwaySingleton.setDisplayed(getContext(), item.getId(), false);
                            checkBox.setChecked(false);
                            checkedView.setVisibility(View.GONE);
                        }
                        else{
                            PISThemePathwaySingleton.setDisplayed(getContext(), item.getId(), true);
                            checkBox.setChecked(true);
                            checkedView.setVisibility(View.VISIBLE);
                        }
                    }
                });
                iconView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (checkBox.isChecked()){
                            PISThemePathwaySingleton.setDisplayed(getContext(), item.getId(), false);
                            checkBox.setChecked(false);
                            checkedView.setVisibility(View.GONE);
                        }
                        else{
                            PISThemePathwaySingleton.setDisplayed(getContext(), item.getId(), true);
                            checkBox.setChecked(true);
                            checkedView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }
        return convertView;
    }

}
