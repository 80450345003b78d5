/*
 * RecyclerView adapter over a caller-supplied list of ThematicPathway entries. Each view holder
 * looks up its row views once and remembers the layout's default icon. Binding fills in the name,
 * a marker bitmap or that default, and a checkbox and indicator that mirror the displayed flag
 * stored by PISThemePathwaySingleton. A row tap first reports the item to the optional listener,
 * then flips and saves that flag. The raw RecyclerView.Adapter type is extended, so the create and
 * bind overrides convert to and from ThemePathwayViewHolder.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvotia.renvotia_android_sdk.MapEngine.ThemePathway.PISThemePathwaySingleton;
import com.renvotia.renvotia_android_sdk.R;

import java.io.File;
import java.util.List;

public class ThemePathwayRecyclerAdapter extends RecyclerView.Adapter {

    /**
     * The caller's list itself is kept. getItemCount reads its size live, but changes still need
     * the usual notify calls to refresh the view.
     */
    private final List<ThematicPathway> items;
    /**
     * May be null; the click handler checks it before calling.
     */
    private final ThemePathwayListFragment.OnThemePathwayInteractionListener listener;

    public ThemePathwayRecyclerAdapter(List<ThematicPathway> items, ThemePathwayListFragment.OnThemePathwayInteractionListener listener) {
        this.items = items;
        this.listener = listener;
    }

    // Loads a bitmap stored under renvotia/exhibit in the app's external files, or null if there is none
    private Bitmap loadImage(String url, Context c){
        Bitmap b = null;
        String path;
        path = c.getApplicationContext().getExternalFilesDir( null ) + "/renvotia/exhibit" + url;
        File file = new File(path);
        if (file.isFile() && file.exists()){
            b = BitmapFactory.decodeFile(file.getAbsolutePath());
        }
        return b;
    }

    public ThemePathwayViewHolder inflateViewHolder (ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.pis_themepathway_fragment, parent, false);
        return new ThemePathwayViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder (ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder (RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates ThemePathwayViewHolder
        // instances.
        bind((ThemePathwayViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void bind(final ThemePathwayViewHolder holder, int position){
        holder.item = items.get(position);
        // A null entry skips binding, so a recycled holder keeps the views and click handler of
        // its earlier item.
        if(holder.item != null ){
            Bitmap bitmap = null;
            if(holder.item.getMarker() != null &&
                    !holder.item.getMarker().isEmpty()
                    && !holder.item.getMarker().trim().equalsIgnoreCase("")){
                // A marker of "a.png" gives <external files
                // dir>/renvotia/exhibit//pictures/a.png; a missing or undecodable file shows
                // the layout's default icon.
                bitmap = loadImage("//pictures/" + holder.item.getMarker(), holder.itemView.getContext());
            }
            // Setting the default explicitly matters for recycled holders, which would otherwise
            // still show a previous marker.
            if(bitmap != null)
                holder.iconView.setImageBitmap(bitmap);
            else
                holder.iconView.setImageDrawable(holder.defaultIcon);
            // With the box not clickable, only a row tap changes it, and that path always saves
            // the new state.
            holder.checkBox.setClickable(false);
            holder.nameView.setText(holder.item.getName());
            holder.checkBox.setChecked(PISThemePathwaySingleton.getDisplayed(
                    holder.itemView.getContext(),
                    holder.item.getId(),
                    holder.item.getDefaultDisplay() ));
            if(holder.checkBox.isChecked())
                holder.checkedView.setVisibility(View.VISIBLE);
            else
                holder.checkedView.setVisibility(View.INVISIBLE);
            // The handler reads holder.item at tap time, so it acts on whatever item the holder
            // was last bound to.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is called before the toggle, so it sees the checkbox as it was
                    // before the tap.
                    if (null != listener) {
                        // Notify the active callbacks interface (the activity,
                        // if the fragment is attached to one) that an item has been selected.
                        listener.onThemePathwaySelected(holder.item);
                    }
                        if (holder.checkBox.isChecked()){
                            PISThemePathwaySingleton.getInstance().setDisplayed(holder.itemView.getContext(), holder.item.getId(), false);
                            holder.checkBox.setChecked(false);
                            // Here the indicator uses GONE, but bind uses INVISIBLE, so after a
                            // tap the indicator frees its space until the row is bound again.
                            holder.checkedView.setVisibility(View.GONE);
                        }
                        else{
                            PISThemePathwaySingleton.getInstance().setDisplayed(holder.itemView.getContext(), holder.item.getId(), true);
                            holder.checkBox.setChecked(true);
                            holder.checkedView.setVisibility(View.VISIBLE);
                        }
                    }

            });
        }
    }

    public class ThemePathwayViewHolder extends RecyclerView.ViewHolder{
        public final View itemView;
        public final ImageView iconView;
        public final TextView nameView;
        public final ImageView checkedView;
        public final CheckBox checkBox;
        /**
         * Taken in the constructor before any bitmap is set, so it is the layout's own icon.
         */
        private final Drawable defaultIcon;
        public ThematicPathway item;

        public ThemePathwayViewHolder(View view) {
            super(view);
            itemView = view;
            iconView = (ImageView) view.findViewById(R.id.PISThemePathwayItemIconImageView);
            defaultIcon = iconView.getDrawable();
            nameView = (TextView) view.findViewById(R.id.PISThemePathwayItemNameTextView);
            checkedView = (ImageView) view.findViewById(R.id.PISThemePathwayItemChecked);
            checkBox = (CheckBox) view.findViewById(R.id.PISThemePathwayItemCheckboxSave);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + nameView.getText() + "'";
        }
    }

}
