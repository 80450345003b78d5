package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvotia.renvotia_android_sdk.R;

import java.util.List;

/**
 * Binds place selections to rows (the same row layout as the theme pathways): the name and
 * whether the selection is shown. A tap tells the listener, then toggles the shown
 * state, which the map applies when it resumes.
 */
public class SelectionAdapter extends RecyclerView.Adapter<SelectionAdapter.SelectionViewHolder> {

    private final List<PlaceSelection> items;
    private final SelectionListFragment.OnListFragmentInteractionListener listener;

    public SelectionAdapter(List<PlaceSelection> items, SelectionListFragment.OnListFragmentInteractionListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public SelectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.pis_themepathway_fragment, parent, false);
        return new SelectionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final SelectionViewHolder holder, int position) {
        holder.item = items.get(position);
        holder.nameView.setText(holder.item.getName());
        holder.checkBox.setClickable(false);
        showActive(holder, holder.item.isActive(holder.itemView.getContext()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onSelectionChosen(holder.item);
                }
                boolean active = !holder.item.isActive(holder.itemView.getContext());
                holder.item.setActive(active, holder.itemView.getContext());
                showActive(holder, active);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private void showActive(SelectionViewHolder holder, boolean active) {
        holder.checkBox.setChecked(active);
        holder.checkedView.setVisibility(active ? View.VISIBLE : View.INVISIBLE);
    }

    public class SelectionViewHolder extends RecyclerView.ViewHolder {
        public final View itemView;
        public final TextView nameView;
        public final ImageView checkedView;
        public final CheckBox checkBox;
        public PlaceSelection item;

        public SelectionViewHolder(View view) {
            super(view);
            itemView = view;
            nameView = (TextView) view.findViewById(R.id.PISThemePathwayItemNameTextView);
            checkedView = (ImageView) view.findViewById(R.id.PISThemePathwayItemChecked);
            checkBox = (CheckBox) view.findViewById(R.id.PISThemePathwayItemCheckboxSave);
        }
    }
}
