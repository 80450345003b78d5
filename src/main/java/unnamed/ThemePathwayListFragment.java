/*
 * Fragment that shows the active thematic pathways in a RecyclerView, laid out as a list or a grid
 * from a column count passed in its arguments. The hosting activity must implement
 * OnThemePathwayInteractionListener, and that listener is handed to the recycler adapter, which
 * reports taps to it. The adapter is attached only if PISThemePathwaySingleton reports pathways
 * ready while the view is created; nothing in this class attaches it afterwards.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvotia.renvotia_android_sdk.MapEngine.ThemePathway.PISThemePathwaySingleton;
import com.renvotia.renvotia_android_sdk.R;

public class ThemePathwayListFragment extends Fragment{
    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * Stays 1, a single-column list, when no arguments were set.
     */
    private int mColumnCount = 1;
    private OnThemePathwayInteractionListener mListener;


    @Override
    public void onDetach() {
        super.onDetach();
        // The adapter built in onCreateView keeps its own reference to the listener, so it can
        // still call it after this field is cleared.
        mListener = null;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ThemePathwayListFragment() {
    }

    @SuppressWarnings("unused")
    public static ThemePathwayListFragment newInstance(int columnCount) {
        ThemePathwayListFragment fragment = new ThemePathwayListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        // Keeping the count in the arguments lets it survive re-creation through the empty
        // constructor.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        if (context instanceof OnThemePathwayInteractionListener) {
            mListener = (OnThemePathwayInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // getInt gives 0 when the key is absent, and the layout choice below treats 0 like 1.
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pis_themepathway_list_fragment, container, false);

        // Set the adapter
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            RecyclerView recyclerView = (RecyclerView) view;
            // For example, 0 or 1 gives a vertical list, and 3 gives a grid of three spans.
            if (mColumnCount <= 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(context, mColumnCount));
            }
            if (  PISThemePathwaySingleton.getInstance().isPathwaysReady() ) {
                recyclerView.setAdapter(new ThemePathwayRecyclerAdapter(PISThemePathwaySingleton.getInstance().getActivePathways(), mListener));
            }
        }
        return view;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnThemePathwayInteractionListener {
        void onThemePathwaySelected(ThematicPathway item);
    }
}
