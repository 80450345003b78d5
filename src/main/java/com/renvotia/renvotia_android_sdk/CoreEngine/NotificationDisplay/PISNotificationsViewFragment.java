/*
 * Shows the notification history as a list sorted newest first, with PISNotificationsResultAdapter
 * drawing the rows. refreshList reads all scheduled statuses from NotificationHistory, keeps those
 * whose id resolves in PISNotificationFactory, sorts them by trigger date and refills the adapter,
 * switching between the result and no-result panels. It runs when the view is created, on resume,
 * and on factory callbacks, which the fragment receives as a listener from onCreate or onResume
 * until onPause or onDestroy. onResume and onPause use listView, so they rely on onViewCreated
 * having run.
 */
package com.renvotia.renvotia_android_sdk.CoreEngine.NotificationDisplay;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renvotia.renvotia_android_sdk.CoreEngine.Notification.PISNotificationFactory;
import com.renvotia.renvotia_android_sdk.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import unnamed.NotificationHistory;
import unnamed.NotificationItem;
import unnamed.ScheduledNotification;

public class PISNotificationsViewFragment extends Fragment implements PISNotificationFactory.NotificationListener{

    private static final String logTag = PISNotificationsViewFragment.class.getSimpleName();
    private ListView listView;
    private TextView filterDisplayView;
    private PISNotificationsResultAdapter adapter;
    /**
     * Created on the first refresh with the application context, then reused.
     */
    private NotificationHistory listLoader;

    /**
     * Filtered, sorted list rebuilt on each refresh; the adapter receives its contents through
     * addAll.
     */
    private ArrayList<ScheduledNotification> items;

    /**
     * Descending trigger-date order, created on the first refresh and reused afterwards.
     */
    private Comparator comparator;

    //region Custom Views
    private LinearLayout resultWrapper;
    private LinearLayout noResultWrapper;
    //endregion

    private void refreshList(){

        // Posted to the UI thread because it changes the adapter and view visibility; called on
        // the UI thread it runs at once. getActivity() must not be null, so the fragment has to be
        // attached.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if(listLoader == null){
                    listLoader = new NotificationHistory(getActivity().getApplicationContext());
                }

                if(adapter!=null) {

                    if (listLoader != null) {
                        // Take search results
                        ArrayList<ScheduledNotification> results = listLoader.getAllStatuses();

                        if(items!=null) {
                            items.clear();
                            items = null;
                        }

                        items = new ArrayList<>();
                        // Statuses whose notification is missing from the factory are dropped, so
                        // every row handed to the adapter resolves at this moment.
                        for(ScheduledNotification sn : results){
                            NotificationItem ni = PISNotificationFactory.getInstance().getNotificationById(sn.getNotifId());
                            if(ni!=null && ni.getNotifId()!=null){
                                items.add(sn);
                            }
                        }

                        if (comparator == null) {
                            comparator = new Comparator<ScheduledNotification>() {

                                @Override
                                public int compare(ScheduledNotification o1, ScheduledNotification o2) {
                                    // Negating compareTo puts later trigger dates first; entries
                                    // due at times 10 and 20 sort as 20, then 10.
                                    return o1.getTriggerDate().compareTo(o2.getTriggerDate()) * (-1);
                                }
                            };
                        }

                        Collections.sort(items, comparator);

                        // Clearing before addAll replaces the previous contents instead of
                        // appending to them.
                        adapter.clear();
                        adapter.addAll(items);

                        // The wrappers are null until onViewCreated, so an earlier refresh only
                        // updates the adapter; an empty result shows the no-result panel.
                        if (resultWrapper != null && noResultWrapper != null) {

                            if (items.size() == 0) {
                                resultWrapper.setVisibility(View.GONE);
                                noResultWrapper.setVisibility(View.VISIBLE);
                            } else {
                                resultWrapper.setVisibility(View.VISIBLE);
                                noResultWrapper.setVisibility(View.GONE);
                            }
                        }
                    }
                }

            }
        });
    }

    /**
     * Returns null while the factory is not ready, so callers must check the result before adding
     * the fragment.
     */
    public static PISNotificationsViewFragment newInstance() {
        if(PISNotificationFactory.getInstance().isReady()) {
            return new PISNotificationsViewFragment();
        } else {
            return null;
        }
    }

    @Override
    public void notifyChecked() {
        refreshList();
    }

    @Override
    public void notifyPISNotification(NotificationItem _notificationItem) {

    }

    @Override
    public void notifyNotificationsLoaded() {
        refreshList();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView = null;

        // Created before any view exists so refreshList always has an adapter to fill;
        // R.id.TextView01 only reaches the ArrayAdapter base.
        adapter = new PISNotificationsResultAdapter(getActivity().getApplicationContext(), R.id.TextView01);

        items = new ArrayList<>();

        // Registered under logTag, again in onResume. The same key removes it in onPause and onDestroy.
        PISNotificationFactory.getInstance().addListener(logTag, this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pis_notifications_viewfragment_layout, container, false);
    }

    @Override
    public void onDestroy() {
        if (listView != null) {
            listView.setOnScrollListener(null);
        }

        PISNotificationFactory.getInstance().removeListener(logTag);

        super.onDestroy();
    }

    /**
     * Unregisters so a paused fragment gets no refresh callbacks; listView must already have been
     * set in onViewCreated.
     */
    @Override
    public void onPause() {
        super.onPause();
        listView.setOnScrollListener(null);
        PISNotificationFactory.getInstance().removeListener(logTag);
    }

    /**
     * Registers again and refreshes to pick up changes missed while paused, then attaches the
     * scroll listener that onPause removed.
     */
    @Override
    public void onResume() {
        super.onResume();
        PISNotificationFactory.getInstance().addListener(logTag, this);
        refreshList();
        listView.setOnScrollListener(new ScrollListener());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(R.id.PISNotificationsViewFragmentResultListView);
        filterDisplayView = (TextView) view.findViewById(R.id.PISNotificationsViewFragmentFilterDisplayTextView);

        //region Custom Views
        resultWrapper = (LinearLayout) view.findViewById(R.id.PISNotificationsViewFragmentResultWrapper);
        noResultWrapper = (LinearLayout) view.findViewById(R.id.PISNotificationsViewFragmentNoResultWrapper);

        //endregion

        refreshList();

        // onViewCreated runs on the UI thread, so the refreshList call above ran at once and the
        // adapter is already filled when it is attached here.
        if (listView != null && adapter != null) {
            Log.i("PIS (intern)", logTag + ": mHeaderListView!=null && mMainAdapter!=null");
            listView.setAdapter(adapter);
        }
    }

    /**
     * Both callbacks are empty; the listener is attached in onResume and detached in onPause and
     * onDestroy.
     */
    class ScrollListener implements AbsListView.OnScrollListener {
        private ScrollListener() {
        }

        @Override
        public void onScrollStateChanged(AbsListView absListView, int i) {

        }

        @Override
        public void onScroll(AbsListView absListView, int i, int i1, int i2) {

        }
    }
}
