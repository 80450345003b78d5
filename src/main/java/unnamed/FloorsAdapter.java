/*
 * Fills a list with one row per Floor, painting each row with the floor's colours and names, and
 * marks one row as selected by shifting its container 20dp through its margins. The selected row
 * is the position equal to FloorManager's current floor, which the constructor resets to -1 and
 * which setSelectedPosition or a row click changes. getView remembers every row view it returns in
 * itemViews, so a click can reset all rows, select the clicked one, record its position and ask
 * the map fragment to show that floor.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvotia.renvotia_android_sdk.MapEngine.pisvisioglobe.PISMyMapFragment;
import com.renvotia.renvotia_android_sdk.R;

import java.util.ArrayList;

public class FloorsAdapter extends ArrayAdapter<Floor> {
    //constants
    private static String TAG = FloorsAdapter.class.getSimpleName();

    //attributes
    private PISMyMapFragment mapFragment;
    protected LayoutInflater inflater;
    private View selectedView = null;
    /**
     * Every distinct row view getView has returned, created lazily on the first getView call.
     */
    private ArrayList<View> itemViews = null;
    /**
     * Set only by setSelectedPosition; getView picks the selected row from FloorManager's current
     * floor instead.
     */
    private int selectedIndex = -1;

    /**
     * constructor
     * @param context UIContext
     * @param textViewResourceId layout id resource for the floors list item
     * @param mapFragment PISMyMapFragment to enable set methods
     */
    public FloorsAdapter(@NonNull Context context, @LayoutRes int textViewResourceId, PISMyMapFragment mapFragment) {
        super(context, textViewResourceId);
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mapFragment = mapFragment;
        selectedView = null;
        itemViews = null;
        // No adapter position is -1, so every row starts unselected until a floor is chosen.
        FloorManager.getInstance().setCurrentFloor(-1);
        Log.i("PI (intern)", TAG + ":create PISFloorsAdapter:" );
    }

    /**
     * Gives the row container a 20dp end margin and no start margin, mirroring
     * setUnselectedLayout; both keep a 60dp height and weight 3, so only the horizontal offset
     * differs between the two states.
     */
    private void setSelectedLayout(View v){
        LinearLayout containerLayout  = (LinearLayout) v.findViewById(R.id.PISFloorItemContainer);
        LinearLayout.LayoutParams  containerLP = new LinearLayout.LayoutParams(containerLayout.getLayoutParams());
        //modify attributes
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            containerLP.setMarginEnd(dpToPx(20));
            containerLP.setMarginStart(0);
        }
        containerLP.height = dpToPx(60);
        // Also sets the left and right margins, so the offset still applies below API 17, where
        // the start/end setters above are skipped.
        containerLP.setMargins(0, 0, dpToPx(20), 0);
        containerLP.weight = 3;
        containerLayout.setLayoutParams(containerLP);


    }

    private void setUnselectedLayout(View v){
        LinearLayout containerLayout  = (LinearLayout) v.findViewById(R.id.PISFloorItemContainer);
        LinearLayout.LayoutParams  containerLP = new LinearLayout.LayoutParams(containerLayout.getLayoutParams());
        //modify attributes
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            containerLP.setMarginEnd(0);
            containerLP.setMarginStart(dpToPx(20));
        }
        containerLP.height = dpToPx(60);
        containerLP.setMargins(dpToPx(20), 0, 0, 0);
        containerLP.weight = 3;
        containerLayout.setLayoutParams(containerLP);
    }


    /**
     * set the current layout that has been clicked.
     * used form outside to change selected item in list
     * @param index
     */
    public void setSelectedPosition(int index) {
        // Nothing is redrawn here; rows show the new selection only when getView next runs for
        // them.
        selectedIndex = index;
        FloorManager.getInstance().setCurrentFloor(index);
    }

    public int dpToPx(int dp){
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        // Converts using the logical density against the 160 dpi baseline: at a densityDpi of
        // 320, 20dp gives 40px.
        return Math.round(dp * ((float) displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View layout = convertView;
        if(layout == null){
            // Inflated without a parent, so layout attributes on the XML root element are not
            // applied.
            layout = inflater.inflate(R.layout.pis_flooritem, null);
        }
        if(itemViews == null) itemViews = new ArrayList<View>();
        LinearLayout floorItem = (LinearLayout) layout.findViewById(R.id.PISFloorItemContainer);
        TextView displayNameFloorTextView = (TextView) layout.findViewById(R.id.PISFloorItemDisplayNameFloorTextView);
        TextView displayNameBisFloorTextView = (TextView) layout.findViewById(R.id.PISFloorItemDisplayNameBisFloorTextView);
        if(getItem(position) instanceof Floor){
            Floor f = getItem(position);
            if(f != null){
                // Colours are stored as hex digits without '#', so the default "fafafa" becomes
                // "#fafafa"; a string parseColor cannot read makes it throw
                // IllegalArgumentException.
                floorItem.setBackgroundColor(Color.parseColor("#"+f.getColorBackground()));
                displayNameFloorTextView.setBackgroundColor(Color.parseColor("#"+f.getColorBackground()));
                displayNameBisFloorTextView.setBackgroundColor(Color.parseColor("#"+f.getColorBackground()));

                displayNameFloorTextView.setTextColor(Color.parseColor("#"+f.getColorText()));
                displayNameBisFloorTextView.setTextColor(Color.parseColor("#"+f.getColorText()));
                if(f.getDisplayName() != null){
                    // An empty or whitespace-only name hides the main label with INVISIBLE,
                    // keeping its space in the row; a null name leaves the label's visibility as
                    // the recycled view had it.
                    if(!f.getDisplayName().isEmpty() && !f.getDisplayName().trim().equalsIgnoreCase("")){
                        displayNameFloorTextView.setVisibility(View.VISIBLE);
                        displayNameFloorTextView.setText(f.getDisplayName());
                    }else{
                        displayNameFloorTextView.setVisibility(View.INVISIBLE);
                    }
                }
            }else{
                displayNameFloorTextView.setVisibility(View.INVISIBLE);
            }
            // The second name uses GONE instead, so a missing or blank one takes no room in the
            // row.
            if(f.getDisplayNameBis() != null){
                if(!f.getDisplayNameBis().isEmpty() && !f.getDisplayNameBis().trim().equalsIgnoreCase("")){
                    displayNameBisFloorTextView.setVisibility(View.VISIBLE);
                    displayNameBisFloorTextView.setText(f.getDisplayNameBis());
                }else{
                    displayNameBisFloorTextView.setVisibility(View.GONE);
                }
            }else{
                displayNameBisFloorTextView.setVisibility(View.GONE);
            }

            floorItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //on met à jour via le manager et via la carte (affichage du plan correspondant)
                    for(View view : itemViews){
                        setUnselectedLayout(view);
                    }
                    // v is the container itself, which findViewById in setSelectedLayout finds by
                    // its own id.
                    setSelectedLayout(v);
                    FloorManager.getInstance().setCurrentFloor(position);
                    if(mapFragment != null){
                        mapFragment.set_keepRightInterfaceAlive(true);
                        // A floor whose lat and lng were never set passes NaN here, the Floor
                        // defaults.
                        mapFragment.goToLayer(getItem(position).getAlias(), getItem(position).getLat(), getItem(position).getLng());
                    }


                }
            });

        }
        if(!itemViews.contains(layout)){
            itemViews.add(layout);
        }
        // Applied on every bind because a recycled view may still carry another row's selected
        // offset.
        if(position == FloorManager.getInstance().getCurrentFloor()){
            setSelectedLayout(layout);
        }else{
            setUnselectedLayout(layout);
        }
        Log.i("PI (intern)", TAG + ":size listView"+itemViews.size() );
        return layout;
    }


}
