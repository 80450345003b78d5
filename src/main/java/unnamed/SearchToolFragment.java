/*
 * Runs a keyword search over the shared IndexDataStore and shows the hits grouped by floor, with
 * an optional type filter. Typing calls afterTextChanged, which searches with the current
 * filterId, inserts a floor header row wherever the floor changes and fills the result list. A
 * banner above the list shows the floor of the first visible row. The filter button swaps the
 * result list for the type list. A local broadcast carrying the chosen type id sets filterId,
 * swaps the lists back and reruns the search. Listeners and the receiver are attached in onResume
 * and removed in onPause.
 */
package unnamed;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renvotia.renvotia_android_sdk.R;

import java.util.ArrayList;
import java.util.Iterator;

public class SearchToolFragment extends Fragment implements TextWatcher {
    private static final String TAG = SearchToolFragment.class.getSimpleName();


    private ListView resultListView;
    private ListView filterTypeListView;
    private SearchResultAdapter resultAdapter;
    private SearchTypeAdapter filterAdapter;


    private EditText keyWordEditText;
    private ImageButton filterButton;
    private TextView doneTextView;
    private TextView filterDisplayTextView;
    private LinearLayout floorDisplayLayout;
    private TextView floorLabelTextView;

    /**
     * Type id passed to the search. -1 means all types and matches the first row of the type list.
     */
    private int filterId;

    private BroadcastReceiver filterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Landmark l;
            if (intent != null) {
                // The intent filter also admits the SEARCHTOOL_INTENT action, which falls to the
                // default case and does nothing.
                switch (intent.getAction()) {
                    case "com.renvotia.renvotia_android_sdk.MapEngine.SearchTool.ACTION_FILTERAPPLY_REQUEST":
                        Log.d(TAG, "PIS (intern) action apply filter");
                        if (intent.hasExtra("com.renvotia.renvotia_android_sdk.MapEngine.SearchTool.extra.filter_id")) {
                            // This is reached only when the extra is present. toggleListVisibility
                            // then flips whichever list is visible, which brings the results back
                            // when the type list is showing.
                            filterId = intent.getExtras().getInt("com.renvotia.renvotia_android_sdk.MapEngine.SearchTool.extra.filter_id", -1);
                            toggleListVisibility();
                            Log.d(TAG, "PIS (intern) filter id is " + filterId);

                            if ( filterDisplayTextView!=null && filterAdapter!=null) {
                                // l starts as an all-types landmark so the label has text when the
                                // type list is empty. The loop then looks for the adapter row
                                // whose id equals filterId.
                                l = new Landmark(-1, getResources().getString(R.string.PISSearchToolALLCodeType), getResources().getString(R.string.PISSearchToolALLDisplayNameType));
                                for (int j = 0; j < filterAdapter.getCount(); j++) {
                                    l = filterAdapter.getItem(j);
                                    if (l.getId() == filterId)
                                        break;
                                }
                                filterDisplayTextView.setText(l.getDescription());
                            }

                            // Reruns the search with the current keyword so the results match the
                            // new filter without more typing.
                            if(keyWordEditText!=null)
                                afterTextChanged(keyWordEditText.getText());
                        }

                        break;
                    default:
                        break;
                }
            }
        }
    };



    // Inserts a floor header row each time the floor changes between consecutive results
    private ArrayList<IndexDataRow> insertFloorHeaders(ArrayList<IndexDataRow> originResult)
    {
        ArrayList<IndexDataRow> result =new ArrayList<>();
        // The first row never gets a header, because the comparison starts from its own floor. For
        // floors A, A, B, B, C the output is A, A, header B, B, B, header C, C: seven rows from
        // five.
        if (originResult!=null && originResult.size()>0){
            String previousFloorAlias = originResult.get(0).getFloorAlias();
            IndexDataRow floorDataRow;
            for (Iterator<IndexDataRow> iterator = originResult.iterator(); iterator.hasNext(); ) {
                IndexDataRow indexDataRow = iterator.next();

                if(!indexDataRow.getFloorAlias().equals(previousFloorAlias))
                {
                    // The header is built from the first row of the new floor with its type set to
                    // FLOOR. previousFloorAlias then moves on to that floor.
                    floorDataRow=new IndexDataRow(indexDataRow);
                    floorDataRow.setType(IndexDataRow.RowType.FLOOR);
                    previousFloorAlias =floorDataRow.getFloorAlias();
                    result.add(floorDataRow);
                }
                result.add(new IndexDataRow(indexDataRow));
            }

        }

        return result;
    }


    private void resetFilter()
    {
        Landmark l;
        // Clearing the text fires afterTextChanged through the watcher added in onViewCreated.
        // That empties the result list, since an empty keyword is too short to search.
        filterId =-1;
        if(keyWordEditText!=null) keyWordEditText.setText("");
        if ( filterDisplayTextView!=null && filterAdapter!=null) {
            l = new Landmark(-1, getResources().getString(R.string.PISSearchToolALLCodeType), getResources().getString(R.string.PISSearchToolALLDisplayNameType));
            for (int j = 0; j < filterAdapter.getCount(); j++) {
                l = filterAdapter.getItem(j);
                if (l.getId() == filterId)
                    break;
            }
            filterDisplayTextView.setText(l.getDescription());
        }
    }

    /**
     * The swap is posted to the UI thread through the activity. It does nothing while the fragment
     * has no activity or before both lists exist.
     */
    private void toggleListVisibility()
    {

        if(getActivity()!=null)
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(filterTypeListView!=null && resultListView!=null)
                    if (resultListView.getVisibility() == View.VISIBLE) {
                        // resultListView currently shown: switch to the filter list

                        resultListView.setVisibility(View.GONE);
                        filterTypeListView.setVisibility(View.VISIBLE);

                    } else {
                        // resultListView currently hidden: switch back to the results
                        resultListView.setVisibility(View.VISIBLE);
                        filterTypeListView.setVisibility(View.GONE);

                    }
                }
            });

    }

    /**
     * Registered in onResume with LocalBroadcastManager, so only broadcasts sent through it inside
     * this app reach filterReceiver.
     */
    private  IntentFilter createFilterIntentFilter() {
        IntentFilter intentFilter = new IntentFilter("com.renvotia.renvotia_android_sdk.MapEngine.SearchTool.SEARCHTOOL_INTENT");
        intentFilter.addAction("com.renvotia.renvotia_android_sdk.MapEngine.SearchTool.ACTION_FILTERAPPLY_REQUEST");
        return intentFilter;
    }

    @Override
    public void afterTextChanged(Editable s) {
        if(s!=null)
            Log.i("PIS (intern)", TAG + ": keyWord=" + s);

            if(s!=null && resultAdapter!=null )
            {
                String keyWord =s.toString();
            // The list is cleared first, so every change drops the previous results, even one too
            // short to search.
            resultAdapter.clear();

            // The keyword needs at least three characters, not all white space, and the store must
            // be ready. Otherwise the list stays empty after the clear above: "ab" shows nothing,
            // while "abc" searches.
            if (keyWord.length() > 2 && !keyWord.trim().equals("") && !keyWord.isEmpty() && IndexDataStore.getInstance().isReady()) {
                ArrayList<IndexDataRow> result = IndexDataStore.getInstance().search(keyWord, filterId);
                Log.i("PIS (intern)", TAG + ": nb result=" + result.size());
                ArrayList<IndexDataRow> resultFloorsHeaderAdded = insertFloorHeaders(result);
                Log.i("PIS (intern)", TAG + ": nb result, Floor Added=" + resultFloorsHeaderAdded.size());

                if (result != null) {
                    // The adapter gets the list with header rows, while the size checks below use
                    // the raw hit count.
                    resultAdapter.addAll(resultFloorsHeaderAdded);
                    if(result.size()>0)
                    {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The banner takes the first row's floor. Its colors are stored
                                // without the leading #, so a value such as FF0000 becomes #FF0000
                                // for Color.parseColor.
                                if(resultAdapter.getItem(0) instanceof IndexDataRow)
                                {
                                        IndexDataRow first = resultAdapter.getItem(0);
                                    if (floorLabelTextView != null && floorDisplayLayout!=null) {
                                        floorDisplayLayout.setVisibility(View.VISIBLE);
                                        floorDisplayLayout.setBackgroundColor(Color.parseColor("#" + first.getColorBackground()));
                                        floorLabelTextView.setTextColor(Color.parseColor("#" + first.getColorTxt()));
                                        floorLabelTextView.setText(first.getDisplayNameFloor());
                                    }
                                }
                            }
                        });
                    }
                    else
                    {
                        // With no hits the banner is hidden, so no floor from an earlier search
                        // remains.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (floorDisplayLayout != null) {
                                    floorDisplayLayout.setVisibility(View.GONE);

                                }
                            }
                        });
                    }
                }
                else
                {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        if(floorDisplayLayout!=null )
                            floorDisplayLayout.setVisibility(View.GONE);

                        }
                    });
                    }
                }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        resultListView =null;
        // The adapters are created once per fragment instance. onViewCreated attaches them to the
        // lists each time the view is built.
        resultAdapter = new SearchResultAdapter(getActivity().getApplicationContext(), R.id.TextView01);
        filterAdapter = new SearchTypeAdapter(getActivity().getApplicationContext(), R.id.TextView01);


    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // This only inflates the layout; the views are looked up in onViewCreated.
        return  inflater.inflate(R.layout.pis_searchtool_viewfragment_layout, container, false);
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(filterReceiver);
        super.onDestroy();

    }

    @Override
    public void onPause() {
        super.onPause();

        // Listeners and the receiver are removed here and re-added in onResume, so a paused
        // fragment reacts to neither taps nor filter broadcasts.
        filterButton.setOnClickListener(null);
        doneTextView.setOnClickListener(null);
        resultListView.setOnScrollListener(null);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(filterReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume starts from an empty keyword and the all-types filter, so results from
        // before the pause are cleared.
        resetFilter();
        filterButton.setOnClickListener(new FilterClickListener());
        doneTextView.setOnClickListener(new DoneClickListener());
        resultListView.setOnScrollListener(new ScrollListener());
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(filterReceiver,createFilterIntentFilter());
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        keyWordEditText = (EditText)view.findViewById(R.id.PISSearchToolViewFragmentKeyWordEditText);
        // The watcher is attached before the resetFilter call below, so that call's empty text
        // already runs through afterTextChanged.
        keyWordEditText.addTextChangedListener(this);

        resultListView  = (ListView)view.findViewById(R.id.PISSearchToolViewFragmentResultListView);

        filterButton  = (ImageButton)view.findViewById(R.id.PISSearchToolViewFragmentFilterImageButton);
        filterTypeListView  = (ListView)view.findViewById(R.id.PISSearchToolViewFragmentFilterTypeListView);
        filterDisplayTextView  = (TextView)view.findViewById(R.id.PISSearchToolViewFragmentFilterDisplayTextView);

        doneTextView = (TextView)view.findViewById(R.id.PISSearchToolViewFragmentDone);

        floorDisplayLayout = (LinearLayout)view.findViewById(R.id.PISSearchToolViewFragmentPermanentFloorDisplayListView);
        floorLabelTextView = (TextView)view.findViewById(R.id.PISSearchToolViewFragmentFloorLabelTextView);

        resetFilter();

        if (resultListView != null && resultAdapter!=null) {
            Log.i("PIS (intern)", TAG + ": mHeaderListView!=null && mMainAdapter!=null");
            resultListView.setAdapter(resultAdapter);
        }
        if (filterTypeListView != null && filterAdapter!=null) {

            // The type list is filled only if the store is ready at this point. Otherwise the
            // adapter keeps the rows it already holds.
            if(IndexDataStore.getInstance().isReady()) {
                ArrayList<Landmark> result = IndexDataStore.getInstance().loadTypes();
                // The all-types row with id -1 goes first, matching the filterId that resetFilter
                // sets.
                result.add(0, new Landmark(-1, getResources().getString(R.string.PISSearchToolALLCodeType), getResources().getString(R.string.PISSearchToolALLDisplayNameType)));
                Log.i("PIS (intern)", TAG + ": nb filter=" + result.size());
                if (result != null) {
                    filterAdapter.clear();
                    filterAdapter.addAll(result);
                }
            }

            Log.i("PIS (intern)", TAG + ": mHeaderListView!=null && mMainAdapter!=null");
            filterTypeListView.setAdapter(filterAdapter);
        }

    }



    class DoneClickListener implements View.OnClickListener {

        private DoneClickListener() {}

        @Override
        public void onClick(View v) {
            if(getActivity()!=null)
            {
                Intent closeActivity = new Intent("com.renvotia.pisvisioglobe.PISMyMapFragment.MAP_INTENT");
                // setAction replaces the action passed to the constructor, so the broadcast
                // carries only the hide-window request action.
                closeActivity.setAction("com.renvotia.renvotia_android_sdk.MapEngine.pisvisioglobe.PISMyMapFragment.ACTION_SEARCHTOOL_HIDEWINDOW_REQUEST");
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(closeActivity);
            }
        }
    }

    class FilterClickListener implements View.OnClickListener {

        private FilterClickListener() {}

        @Override
        public void onClick(View v) {
            if(getActivity()!=null)
            {
                // Shows the type list in place of the results, or the results again if the type
                // list is already showing.
                toggleListVisibility();
            }
        }
    }

    class ScrollListener implements AbsListView.OnScrollListener {

        private ScrollListener() {}

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, final int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            Log.i("TEST", "first cell:" + firstVisibleItem);
            // Keeps the floor banner on the floor of the top visible row as the list scrolls,
            // header rows included. An empty adapter hides the banner.
            if (view != null && firstVisibleItem > -1 && floorLabelTextView!=null && view.getAdapter()!=null) {

                if (view.getAdapter().getCount() > 0) {
                    // Only IndexDataRow items update the banner; for any other item it is left as
                    // it was.
                    if (view.getAdapter().getItem(firstVisibleItem) instanceof IndexDataRow) {
                        final IndexDataRow data = (IndexDataRow) view.getAdapter().getItem(firstVisibleItem);
                        if (data != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (floorLabelTextView != null && floorDisplayLayout!=null) {
                                        floorDisplayLayout.setVisibility(View.VISIBLE);
                                        floorDisplayLayout.setBackgroundColor(Color.parseColor("#" + data.getColorBackground()));
                                        floorLabelTextView.setTextColor(Color.parseColor("#" + data.getColorTxt()));
                                        floorLabelTextView.setText(data.getDisplayNameFloor());
                                    }
                                }
                            });
                        }
                    }
                }
                else
                {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (floorDisplayLayout != null) {
                                floorDisplayLayout.setVisibility(View.GONE);

                            }
                        }
                    });
                }


            }

        }

    }
}
