/*
 * Shows congress sessions in a sticky-header list with date, type and category tabs, plus a
 * by-date My Visit view that only the start extras can select. Each tab turns data from the
 * Congress singleton into a ListAsyncTaskWrapper of sessions and header labels. filterList may
 * narrow that wrapper by the search text, and refreshAdapter binds the result to the list view.
 * The category tab shows folders through SessionsCategoriesAdapter, whose taps open a subcategory
 * screen; the other tabs refill one SessionsAdapter, whose taps open session details. After each
 * refreshAdapter exactly one of the two adapters is non-null, and Session events posted on the
 * EventBus refresh the list.
 */
package com.renvotia.palexpo.activities.sessions;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.renvotia.palexpo.R;
import com.renvotia.palexpo.activities.base.BaseListActivity;
import com.renvotia.palexpo.adapters.SessionsAdapter;
import com.renvotia.palexpo.adapters.SessionsCategoriesAdapter;
import com.renvotia.palexpo.application.MyApplication;
import com.renvotia.palexpo.models.congress.Category;
import com.renvotia.palexpo.models.congress.Congress;
import com.renvotia.palexpo.models.congress.KeywordSession;
import com.renvotia.palexpo.models.congress.SearchableObject;
import com.renvotia.palexpo.models.congress.Session;
import com.renvotia.palexpo.utils.ListAsyncTaskWrapper;
import com.renvotia.palexpo.views.BackButton;
import com.renvotia.palexpo.views.BannerMenuView;
import com.renvotia.palexpo.views.MenuButton;
import com.renvotia.palexpo.views.MyDrawerLayout;
import com.renvotia.palexpo.views.SearchBox;
import com.renvotia.palexpo.views.SideIndex.SideSessionsIndex;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Acts as the click listener for the three tab buttons and for rows of the list.
 */
public class SessionListActivity extends BaseListActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    public static final String LOG_TAG = SessionListActivity.class.getSimpleName();

    /**
     * Packs the tab, search string and the fixed typeObject "SESSIONS.SESSION" into the extras
     * that onCreate hands to recoverState. With clearTask, FLAG_ACTIVITY_CLEAR_TOP clears any
     * activities stacked above an existing instance of this screen in the task.
     */
    public static void startActivity(Context context, int tabSelected, String searchString, boolean clearTask) {
        Intent intent = new Intent(context, SessionListActivity.class);

        Bundle bundle = new Bundle();
        bundle.putInt("tabSelected", tabSelected);
        bundle.putString("searchString", searchString);
        bundle.putString("typeObject", "SESSIONS.SESSION");
        intent.putExtras(bundle);

        if (clearTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        context.startActivity(intent);
    }

    /**
     * Builds the same extras as the other overload, but the typeObject value comes from the caller
     * rather than being fixed.
     */
    public static void startActivity(Context context, int tabSelected, String searchString, String type, boolean clearTask) {
        Intent intent = new Intent(context, SessionListActivity.class);

        Bundle bundle = new Bundle();
        bundle.putInt("tabSelected", tabSelected);
        bundle.putString("searchString", searchString);
        bundle.putString("typeObject", type);
        intent.putExtras(bundle);

        if (clearTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        context.startActivity(intent);
    }

    /**
     * Only the first three constants have tab buttons. For TAB_DATE_MYVISIT colorTabs leaves every
     * button unselected, and onClick can never choose it.
     */
    public static final int TAB_DATE = 0;
    public static final int TAB_TYPE = 1;
    public static final int TAB_CATEGORIES = 2;
    public static final int TAB_DATE_MYVISIT = 3;
    /**
     * Stays null until the background task in initializeKeywords fills it, so that task runs at
     * most while it is still null.
     */
    private String[] mKeywords;
    private SessionsAdapter mAdapter;
    private SessionsCategoriesAdapter mCategoriesAdapter;

    //views
    private SideSessionsIndex mIndex;
    private Button mTabDate;
    private Button mTabType;
    private Button mTabCategory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sessions);

        // Saved state wins over the launch extras. With neither, finish() is called, but
        // initializeViews below still runs because nothing returns early.
        if (savedInstanceState != null) {
            recoverState(savedInstanceState);
        } else if (getIntent().getExtras() != null) {
            recoverState(getIntent().getExtras());
        } else {
            finish();
        }

        initializeViews();
    }

    @Override
    protected void onResume() {
        // Sets the shared menu title again each time the screen comes back to the front, not only
        // at creation.
        MyApplication application = (MyApplication) getApplication();
        application.setCurrentMenuTitle(getString(R.string.item_menu_sessions));
        super.onResume();
    }

    private void initializeViews() {
        MyApplication application = (MyApplication) getApplication();
        application.setCurrentMenuTitle(getString(R.string.item_menu_sessions));

        mListView = ((StickyListHeadersListView)findViewById(R.id.sessions_list));
        // With both flags true, image loading pauses while the list is being dragged and while it
        // flings.
        mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        mListView.setOnItemClickListener(this);
        mTabDate = ((Button) findViewById(R.id.sessions_tab_date));
        mTabType = ((Button) findViewById(R.id.sessions_tab_type));
        mTabCategory = ((Button) findViewById(R.id.sessions_tab_category));
        mProgressBar = findViewById(R.id.sessions_progress);

        mTabDate.setOnClickListener(this);
        mTabType.setOnClickListener(this);
        mTabCategory.setOnClickListener(this);

        mSearchBox = (SearchBox) findViewById(R.id.sessions_searchbox);

        setBannerMenuView((BannerMenuView) findViewById(R.id.banner));
    }

    @Override
    protected void initializeKeywords() {
        if (mKeywords == null) {
            // Gathers distinct names of paid keywords in first-seen order; for example paid A,
            // unpaid B, paid A gives ["A"]. The duplicate check is a linear contains, and
            // onPostExecute passes the array to the search box on the UI thread.
            new AsyncTask<Object, Object, Object>() {

                @Override
                protected Object doInBackground(Object... objects) {
                    List<KeywordSession> keywords = Congress.getInstance().getKeywordsSession();
                    List<String> keywordsPaid = new ArrayList<>();
                    for (KeywordSession keyword : keywords) {
                        if (keyword.hasPaid() && !keywordsPaid.contains(keyword.getName())) {
                            keywordsPaid.add(keyword.getName());
                        }
                    }
                    mKeywords = keywordsPaid.toArray(new String[0]);
                    return null;
                }

                @Override
                protected void onPostExecute(Object o) {
                    super.onPostExecute(o);
                    mSearchBox.setKeywords(mKeywords);
                }
            }.execute();
        }
    }

    @Override
    protected void paintViews() {
        mSearchBox.setText(mSearchString);
        if(mAdapter == null) {
            selectTab();
        }
    }

    /**
     * Handler for Session events delivered through EventBus. In My Visit the list is rebuilt from
     * Congress because its membership may have changed; other tabs only redraw. The sticky event
     * is removed so it is not delivered again later.
     */
    public void onEvent(Session session) {
        // In folder mode (or before the first list) there is no session adapter to refresh.
        if (mAdapter != null && mTabSelected == TAB_DATE_MYVISIT) {
            Log.i("TEST", "mAdapter not null");
            List<Session> list = Congress.getInstance().getSessionsMyVisitOrderedByDate(mType);
            mAdapter.setSessions(list, null, createSessionCategoriesByDate(list));
        }
        if (mAdapter != null) mAdapter.notifyDataSetChanged();
        EventBus.getDefault().removeStickyEvent(Session.class);
    }

    @Override
    protected void colorTabs(){

        mTabDate.setSelected(mTabSelected == TAB_DATE);
        mTabType.setSelected(mTabSelected == TAB_TYPE);
        mTabCategory.setSelected(mTabSelected == TAB_CATEGORIES);
    }
    @Override
    protected ListAsyncTaskWrapper createAndOrderList() {
        ListAsyncTaskWrapper list;
        switch (mTabSelected) {
            case TAB_TYPE:
                list = selectTabType();
                break;
            case TAB_CATEGORIES:
                list = selectTabCategories();
                break;
            case TAB_DATE_MYVISIT:
                list = selectTabDateMyVisit();
                break;
            default:
                list = selectTabDate();
                break;
        }

        return list;
    }

    @Override
    protected void refreshAdapter(List<? extends SearchableObject> allElements, List<String> categoriesForAllElements, List<? extends SearchableObject> featuredElements) {
        if (isInFolderDisplayMode()) {
            mAdapter = null;
            // Sorts the caller's list in place by natural String order, so the folder headers come
            // out alphabetical and case-sensitive.
            Collections.sort(categoriesForAllElements);
            mCategoriesAdapter = new SessionsCategoriesAdapter(this, (List<Session>) allElements, (List<Session>) featuredElements, categoriesForAllElements, mSearchString, 0);
            mListView.setAdapter(mCategoriesAdapter);

        } else {


            if (mAdapter == null) {
                Log.i("TEST", "mAdapter is null");
                mCategoriesAdapter = null;

                mAdapter = new SessionsAdapter(this, (List<Session>) allElements, (List<Session>) featuredElements, categoriesForAllElements, mTabSelected);
                mListView.setAdapter(mAdapter);

                // Jumps to the next upcoming session only when the adapter is first created in the
                // date tab, not on later refreshes.
                if (mTabSelected == TAB_DATE) {
                    scrollToCloserSession((List<Session>) allElements);
                }
            } else {
                // My Visit shows the passed elements. It has no featured sessions.
                if (mTabSelected == TAB_DATE_MYVISIT) {
                    Log.i("TEST", "mAdapter not null");
                    mAdapter.setSessions((List<Session>) allElements, null, categoriesForAllElements);
                }else{
                    Log.i("TEST", "mAdapter not null && TAB_DATE_MYVISIT not selected");
                    mAdapter.setSessions((List<Session>) allElements, (List<Session>) featuredElements, categoriesForAllElements);
                }
                    // Refilling the adapter's data does not redraw the rows by itself, so the list
                    // is notified here.
                    mAdapter.notifyDataSetChanged();

            }
        }
    }

    @Override
    public MyDrawerLayout getMenuDrawer() {
        return (MyDrawerLayout)findViewById(R.id.drawer_layout);
    }

    @Override
    public RecyclerView getMenuDrawerList() {
        return (RecyclerView)findViewById(R.id.left_drawer);
    }

    @Override
    public int getPositionMenu() {
        return 0;
    }


    /**
     * Filters to mType before building the date headers, so the headers come from the same rows
     * the adapter shows.
     */
    private ListAsyncTaskWrapper selectTabDate() {
        ListAsyncTaskWrapper list = new ListAsyncTaskWrapper();
        list.elements = ofType(Congress.getInstance().getSessionsOrderedByDate());
        list.categoriesForAllElements = createSessionCategoriesByDate((List<Session>)list.elements);

        return list;
    }

    private ListAsyncTaskWrapper selectTabDateMyVisit() {
        ListAsyncTaskWrapper list = new ListAsyncTaskWrapper();
        // Passes mType to Congress, which does the type filtering here, so ofType is not applied.
        list.elements = Congress.getInstance().getSessionsMyVisitOrderedByDate(mType);
        list.categoriesForAllElements = createSessionCategoriesByDate((List<Session>)list.elements);

        return list;
    }

    private ListAsyncTaskWrapper selectTabType() {
        ListAsyncTaskWrapper list = new ListAsyncTaskWrapper();
        list.elements = ofType(Congress.getInstance().getSessionsOrderedByType());
        list.categoriesForAllElements = createSessionCategoriesByType((List<Session>)list.elements);

        return list;
    }

    /**
     * Congress orders the sessions of every TYPE together; the list and its headers keep mType's.
     */
    private List<Session> ofType(List<Session> sessions) {
        // Keeps the sessions whose type equals mType, in their original order; for example, types
        // X, Y, X with mType X gives two sessions. A null mType gives an empty list, while a
        // session with a null type throws.
        List<Session> result = new ArrayList<Session>();
        for (Session session : sessions) {
            if (session.type.equals(mType)) {
                result.add(session);
            }
        }
        return result;
    }


    /**
     * Scans in list order for the first session whose start is not before now. If every session is
     * past, i ends at the list size and the modulo wraps it to 0; for example, three past sessions
     * give 3 % 3 = 0, the top of the list. The selection is posted to run 200 ms later, and an
     * empty list is never scrolled.
     */
    private void scrollToCloserSession(List<Session> sessions) {
        boolean find = false;
        int i = 0;
        while (!find && i < sessions.size()) {
            Date today = Calendar.getInstance().getTime();
            Date sessionDate = sessions.get(i).getDateStart();
            if (sessionDate.before(today)) {
                i = i + 1;
            } else {
                find = true;
            }
        }

        if (!sessions.isEmpty()) {
            i = i % sessions.size();
            final int position = i;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mListView.setSelection(position);
                }
            }, 200);
        }
    }

    @Override
    public void onClick(View v) {
        // Any view other than the type and category buttons, including the date button, maps to
        // TAB_DATE. Tapping the tab that is already selected does nothing, but from My Visit the
        // date button switches to TAB_DATE.
        int tabSelected = TAB_DATE;
        switch (v.getId()) {
            case R.id.sessions_tab_type:
                tabSelected = TAB_TYPE;
                break;
            case R.id.sessions_tab_category:
                tabSelected = TAB_CATEGORIES;
                break;
        }

        if (tabSelected != mTabSelected) {
            mTabSelected = tabSelected;
            selectTab();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Which adapter to read depends on the same mode test as refreshAdapter, so the
            // adapter that is read is the one currently bound.
            if (isInFolderDisplayMode()) {
                SessionSubcategoryActivity.startActivity(this, mCategoriesAdapter.getCategoryId(position), mSearchString);

            } else {
                SessionDetailActivity.startActivity(this, mAdapter.getItem(position), true);
            }


    }

    @Override
    public MenuButton getMenuButton() {
        return (MenuButton) findViewById(R.id.sessions_menu_button);
    }

    @Override
    public BackButton getBackButton() {
        return (BackButton) findViewById(R.id.sessions_back_button);
    }

    private ListAsyncTaskWrapper selectTabCategories() {
        // The elements are every session ordered by category, but the headers are only the
        // top-level category names.
        ListAsyncTaskWrapper list = new ListAsyncTaskWrapper();
        list.elements = Congress.getInstance().getSessionsOrderedByCategory();
        list.categoriesForAllElements = createTopLevelCategories();

        return list;
    }



    /**
     * Collects descriptions of categories that are top-level, visible and session categories, in
     * the order Congress returns them. refreshAdapter sorts them later.
     */
    public List<String> createTopLevelCategories() {
        List<String> sessionCategories = new ArrayList<String>();
        List<Category> categories = Congress.getInstance().getCategories();
        for (Category category : categories) {
            if (category.isTopLevel() && category.isVisible && category.isSessionCategory()) {
                sessionCategories.add(category.getDescription());
            }
        }

        Log.d(LOG_TAG, "mSearchStrings size categories" + sessionCategories.size());
        return sessionCategories;
    }

    private boolean isInFolderDisplayMode() {
        return mTabSelected == TAB_CATEGORIES;
    }

    @Override
    protected ListAsyncTaskWrapper filterList(String mSearchString, ListAsyncTaskWrapper list) {
        // Searching in folder mode with non-blank text keeps, for each qualifying top-level
        // category, only the first matching session found in its subcategories, and keeps the
        // category only if such a session exists. For example, if only a session under subcategory
        // 2 of A matches, the result is that one session and the category list [A]. Text made only
        // of spaces, and every other tab, go to the base filter.
        if (isInFolderDisplayMode() && mSearchString != null && !mSearchString.trim().isEmpty()) {
            List<SearchableObject> sessions = new ArrayList<>();
            List<String> categories = new ArrayList<>();

            List<Category> allCategories = Congress.getInstance().getCategories();
            for (Category category : allCategories) {
                if (category.isTopLevel() && category.isVisible && category.isSessionCategory()) {
                    List<Integer> subCategories = new ArrayList<>();
                    // Fills subCategories with the ids that Congress collects for this category;
                    // the loop below reads sessions only through these ids.
                    Congress.getInstance().getAllSubcategories(category.id, subCategories);

                    boolean hasResults = false;
                    for (int subcategoryId : subCategories) {
                        List<Integer> idSessions = Congress.getInstance().getSessionsId(subcategoryId);
                        if (idSessions != null) {
                            for (int sessionId : idSessions) {
                                SearchableObject session = Congress.getInstance().getSessionById(sessionId);
                                if (session.containsString(mSearchString)) {
                                    hasResults = true;
                                    sessions.add(session);
                                    // This break stops at the first matching session in this
                                    // subcategory, and the check below then skips the category's
                                    // remaining subcategories.
                                    break;
                                }
                            }
                        }

                        if (hasResults) {
                            break;
                        }
                    }

                    if (hasResults) {
                        categories.add(category.getDescription());
                    }
                }
            }

            list.elements = sessions;
            list.categoriesForAllElements = categories;
        } else {
            list = super.filterList(mSearchString, list);
        }

        return list;
    }
}
