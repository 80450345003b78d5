/*
 * Shows the user's saved visit content in one sticky-header list split into five tabs: exhibitors,
 * sessions, notes, news and associations, with a slide-in backup panel. It overrides hooks of
 * BaseListActivity and supplies, for the selected tab, the search keywords, the element list with
 * its categories, the adapter and the item click target. mTabSelected is the switch every one of
 * these steps reads, so changing it must be followed by selectTab. The backup panel is a
 * BackUpFragment, added when the start intent asks for it or the save button is pressed, and
 * removed when an EventBus backup event arrives, which can also repaint the last-backup date.
 */
package com.renvotia.palexpo.activities;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.pixplicity.easyprefs.library.Prefs;
import com.renvotia.palexpo.R;
import com.renvotia.palexpo.activities.base.BaseListActivity;
import com.renvotia.palexpo.activities.exhibitors.ExhibitorDetailActivity;
import com.renvotia.palexpo.activities.notes.NotePreviewActivity;
import com.renvotia.palexpo.activities.sessions.SessionDetailActivity;
import com.renvotia.palexpo.adapters.ExhibitorsAdapter;
import com.renvotia.palexpo.adapters.ExhibitorsMyVisitCardAdapter;
import com.renvotia.palexpo.adapters.NewsAdapter;
import com.renvotia.palexpo.adapters.NotesAdapter;
import com.renvotia.palexpo.adapters.SessionsAdapter;
import com.renvotia.palexpo.adapters.SessionsMyVisitCardAdapter;
import com.renvotia.palexpo.application.MyApplication;
import com.renvotia.palexpo.events.EventBackup;
import com.renvotia.palexpo.fragments.BackUpFragment;
import com.renvotia.palexpo.models.congress.Congress;
import com.renvotia.palexpo.models.congress.Exhibitor;
import com.renvotia.palexpo.models.congress.KeywordExhibitor;
import com.renvotia.palexpo.models.congress.KeywordSession;
import com.renvotia.palexpo.models.congress.SearchableObject;
import com.renvotia.palexpo.models.congress.Session;
import com.renvotia.palexpo.models.user.News;
import com.renvotia.palexpo.models.user.Note;
import com.renvotia.palexpo.models.user.User;
import com.renvotia.palexpo.utils.DateUtils;
import com.renvotia.palexpo.utils.ListAsyncTaskWrapper;
import com.renvotia.palexpo.utils.Tracking;
import com.renvotia.palexpo.views.BackButton;
import com.renvotia.palexpo.views.BannerMenuView;
import com.renvotia.palexpo.views.MenuButton;
import com.renvotia.palexpo.views.MyDrawerLayout;
import com.renvotia.palexpo.views.SearchBox;
import com.renvotia.renvotia_android_sdk.External.MyPISServicesExtFactory;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Serves as the click listener for the five tab buttons and the save button, dispatching on view
 * id, and as the list's item listener, dispatching on mTabSelected.
 */
public class MyVisitActivity extends BaseListActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Extra key used both in the start intent and in the saved instance state, so a request to
     * open the backup panel is read the same way on a fresh start and on recreation.
     */
    public static final String ARG_SHOW_BACKUP = "showBackup";

    /**
     * Tab indices held in mTabSelected. An unknown value falls to the exhibitor branch when the
     * list is built and when an item is clicked, but sets no keywords in initializeKeywords.
     */
    public static final int TAB_EXHIBITORS = 0;
    public static final int TAB_SESSIONS = 1;
    public static final int TAB_NOTES = 2;
    public static final int TAB_NEWS = 3;
    public static final int TAB_ASSOCIATIONS = 4;
    private Button mTabExhibitors;
    private Button mTabSessions;
    private Button mTabNotes;
    private Button mTabNews;
    private Button mTabAssociations;
    /**
     * Keyword caches stay null until the first background load fills them; mKeywordsAll is shared
     * by the notes and news tabs.
     */
    private String[] mKeywordsExhibitors;
    private ExhibitorsAdapter mAdapterExhibitors;
    private SessionsAdapter mAdapterSessions;
    private NotesAdapter mAdapterNotes;
    private NewsAdapter mAdapterNews;
    private String[] mKeywordsAll;
    private String[] mKeywordsSessions;
    /**
     * Read from the intent or saved state and consumed once in paintViews, which resets it to
     * false.
     */
    private boolean mShowBackup;
    private TextView mBackupDate;
    private FrameLayout mBackupContainer;
    /**
     * Set while a backup fragment is added or still sliding out, and reset to null only when the
     * slide-out ends; showBackupView and hideBackupView both test it.
     */
    private BackUpFragment mBackupFragment;
    private RelativeLayout mTabsDividerTop;

    /**
     * Starts the screen without the backup panel by passing false as showBackupView.
     */
    public static void startActivity(Context context, final int tabSelected,
                                     final String searchString, final boolean clearTasks) {
        Intent intent = getStartIntent(context, tabSelected, searchString, clearTasks, false);
        context.startActivity(intent);
    }

    /**
     * Builds the start intent with the tab index, search text and panel flag in one extras bundle;
     * onCreate hands that bundle to recoverState when there is no saved state.
     */
    public static Intent getStartIntent(Context context, final int tabSelected,
                                     final String searchString, final boolean clearTasks,
                                        final boolean showBackupView) {
        Intent intent = new Intent(context, MyVisitActivity.class);
        Bundle args = new Bundle();
        args.putInt("tabSelected", tabSelected);
        args.putString("searchString", searchString);
        args.putBoolean(ARG_SHOW_BACKUP, showBackupView);
        intent.putExtras(args);
        // With FLAG_ACTIVITY_CLEAR_TOP, an instance already in the task is brought forward and the
        // activities above it are closed, so no second instance is stacked on top.
        if (clearTasks) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        return intent;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the pending-panel flag is stored here. Once paintViews has shown the panel the flag
        // is already false, so a recreated activity will not add another fragment because of this
        // flag.
        outState.putBoolean(ARG_SHOW_BACKUP, mShowBackup);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        MyApplication myApplication = ((MyApplication) getApplication());
        // The menu title is set again on each resume, not only in instantiateViews, so it shows
        // this screen's title after returning from another screen.
        MyApplication.setCurrentMenuTitle(getString(R.string.item_menu_my_visit));
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_visit);

        // Saved state takes priority over intent extras, so a recreated activity keeps its current
        // values rather than the ones it was started with. When neither exists finish() is called,
        // but instantiateViews below still runs, because finish does not return from this method.
        if (savedInstanceState != null) {
            recoverState(savedInstanceState);
        } else if (getIntent().getExtras() != null) {
            recoverState(getIntent().getExtras());
        } else {
            finish();
        }

        instantiateViews();
    }

    @Override
    protected void recoverState(Bundle bundle) {
        super.recoverState(bundle);
        // Falls back to false when the key is absent, for example in a bundle built without
        // getStartIntent.
        mShowBackup = bundle.getBoolean(ARG_SHOW_BACKUP, false);
    }

    private void instantiateViews() {
        MyApplication myApplication = ((MyApplication) getApplication());
        MyApplication.setCurrentMenuTitle(getString(R.string.item_menu_my_visit));

        mListView = (StickyListHeadersListView) findViewById(R.id.my_visit_list);
        // With both flags true, PauseOnScrollListener pauses image loading in Universal Image
        // Loader while the list scrolls or flings and resumes it when the list stops.
        mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true,
                true));
        mListView.setOnItemClickListener(this);

        mTabExhibitors = (Button) findViewById(R.id.my_visit_tab_exhibitors);
        mTabSessions = (Button) findViewById(R.id.my_visit_tab_sessions);
        mTabNotes = (Button) findViewById(R.id.my_visit_tab_notes);
        mTabNews = (Button) findViewById(R.id.my_visit_tab_news);
        mTabAssociations = (Button) findViewById(R.id.my_visit_tab_associations);
        setBannerMenuView((BannerMenuView) findViewById(R.id.banner));
        mProgressBar = findViewById(R.id.my_visit_progress);
        mTabsDividerTop = (RelativeLayout) findViewById(R.id.my_visit_tabs_divider_top);
        // The divider above the tabs is shown only when the SDK reports that uploading the visit
        // is enabled.
        if (MyPISServicesExtFactory.getInstance().is_MyVisit_Upload_enabled()){
            mTabsDividerTop.setVisibility(View.VISIBLE);
        }else{
            mTabsDividerTop.setVisibility(View.GONE);
        }

        mTabExhibitors.setOnClickListener(this);
        mTabSessions.setOnClickListener(this);
        mTabNotes.setOnClickListener(this);
        mTabNews.setOnClickListener(this);
        mTabAssociations.setOnClickListener(this);

        // The save button is routed through onClick to onClickSave, which only opens the backup
        // panel.
        findViewById(R.id.my_visit_save).setOnClickListener(this);

        mSearchBox = (SearchBox) findViewById(R.id.my_visit_searchbox);

        mBackupContainer = (FrameLayout) findViewById(R.id.my_visit_email_container);
        mBackupDate = (TextView) findViewById(R.id.my_visit_backup_date);
    }

    @Override
    protected void initializeKeywords() {
        // Exhibitors and associations share one exhibitor keyword set. The default branch leaves
        // whatever keywords the search box already has.
        switch (mTabSelected) {
            case TAB_EXHIBITORS:
                initializeKeywordsExhibitor();
                break;
            case TAB_ASSOCIATIONS:
                initializeKeywordsExhibitor();
                break;
            case TAB_SESSIONS:
                initializeKeywordsSession();
                break;
            case TAB_NOTES:
                initializeKeywordsNotes();
                break;
            case TAB_NEWS:
                initializeKeywordsNews();
                break;
            default:
                break;
        }
    }

    @Override
    protected void paintViews() {
        mSearchBox.setText(mSearchString);

        // All four adapters are null only before the first refreshAdapter, so the starting tab is
        // loaded only on the first paint. Later repaints keep the list already shown.
        if (mAdapterExhibitors == null && mAdapterSessions == null && mAdapterNotes == null &&
                mAdapterNews == null) {
            selectTab();
        }

        // The flag is cleared after the panel is shown so a repaint does not request it again.
        // showBackupView also returns early when a fragment is already present.
        if (mShowBackup) {
            showBackupView();
            mShowBackup = false;
        }

        paintBackupDate();
    }

    private void paintBackupDate() {
        // The last backup time is stored as a string under "prefsLastBackup". It is parsed with
        // formatNewsDate and then rendered by getBackupDate. When the key is absent the label is
        // cleared to an empty string.
        String lastBackupDate = Prefs.getString("prefsLastBackup", null);
        if (lastBackupDate != null) {
            String dateBackup = DateUtils.getInstance().getBackupDate(DateUtils.getInstance()
                    .formatNewsDate(lastBackupDate));
            mBackupDate.setText(dateBackup);
        } else {
            mBackupDate.setText("");
        }
    }

    private void initializeKeywordsExhibitor() {
        // Loaded once per activity instance. Later calls reuse the cached array without starting a
        // task.
        if (mKeywordsExhibitors == null) {
            new AsyncTask<Object, Object, Object>() {
                @Override
                protected Object doInBackground(Object... params) {
                    // Runs off the UI thread. Only paid keywords are kept, and names are
                    // deduplicated with List.contains in first-seen order. For example, Solar
                    // (paid), Wind (unpaid), Solar (paid) gives ["Solar"].
                    List<KeywordExhibitor> keywords = Congress.getInstance
                            ().getKeywordsExhibitor();
                    List<String> keywordsPaid = new ArrayList<>();
                    for (KeywordExhibitor keyword : keywords) {
                        if (keyword.hasPaid() && !keywordsPaid.contains(keyword.getName())) {
                            keywordsPaid.add(keyword.getName());
                        }
                    }
                    // The field is filled in the background. onPostExecute runs on the UI thread
                    // only after doInBackground has returned, so the array handed to the search
                    // box there is complete.
                    mKeywordsExhibitors = keywordsPaid.toArray(new String[]{});
                    return null;
                }

                @Override
                protected void onPostExecute(Object result) {
                    super.onPostExecute(result);
                    mSearchBox.setKeywords(mKeywordsExhibitors);
                }
            }.execute();
        } else {
            mSearchBox.setKeywords(mKeywordsExhibitors);
        }
    }

    private void initializeKeywordsSession() {
        // Same cache-then-load pattern as the exhibitor keywords, reading session keywords
        // instead.
        if (mKeywordsSessions == null) {
            new AsyncTask<Object, Object, Object>() {
                @Override
                protected Object doInBackground(Object... params) {
                    List<KeywordSession> keywords = Congress.getInstance
                            ().getKeywordsSession();
                    List<String> keywordsPaid = new ArrayList<>();
                    for (KeywordSession keyword : keywords) {
                        if (keyword.hasPaid() && !keywordsPaid.contains(keyword.getName())) {
                            keywordsPaid.add(keyword.getName());
                        }
                    }
                    mKeywordsSessions = keywordsPaid.toArray(new String[]{});
                    return null;
                }

                @Override
                protected void onPostExecute(Object result) {
                    super.onPostExecute(result);
                    mSearchBox.setKeywords(mKeywordsSessions);
                }
            }.execute();
        } else {
            mSearchBox.setKeywords(mKeywordsSessions);
        }
    }

    private void initializeKeywordsNotes() {
        // Builds the merged set: paid exhibitor names first, then paid session names not already
        // present. For example, exhibitors [Solar] and sessions [Solar, Grid] give ["Solar",
        // "Grid"].
        if (mKeywordsAll == null) {
            new AsyncTask<Object, Object, Object>() {
                @Override
                protected Object doInBackground(Object... params) {
                    List<KeywordExhibitor> keywordsExhibitor = Congress.getInstance()
                            .getKeywordsExhibitor();
                    List<KeywordSession> keywordsSession = Congress.getInstance()
                            .getKeywordsSession();
                    List<String> keywordsPaid = new ArrayList<>();
                    for (KeywordExhibitor keyword : keywordsExhibitor) {
                        if (keyword.hasPaid() && !keywordsPaid.contains(keyword.getName())) {
                            keywordsPaid.add(keyword.getName());
                        }
                    }
                    for (KeywordSession keyword : keywordsSession) {
                        if (keyword.hasPaid() && !keywordsPaid.contains(keyword.getName())) {
                            keywordsPaid.add(keyword.getName());
                        }
                    }
                    mKeywordsAll = keywordsPaid.toArray(new String[]{});
                    return null;
                }

                @Override
                protected void onPostExecute(Object result) {
                    super.onPostExecute(result);
                    mSearchBox.setKeywords(mKeywordsAll);
                }
            }.execute();
        } else {
            mSearchBox.setKeywords(mKeywordsAll);
        }
    }

    /**
     * News shares the notes keyword set and its mKeywordsAll cache, so whichever of the two tabs
     * loads first fills it for both.
     */
    private void initializeKeywordsNews() {
        initializeKeywordsNotes();
    }

    @Override
    protected void selectTab() {
        // The base selectTab runs first, then the unseen-news count is read from the User
        // singleton.
        super.selectTab();
        paintNumberNewsNotSeen();
    }


    public void onEvent(EventBackup backupEvent) {
        // STARTED and ABORTED only slide the panel away. FINISHED also repaints the date, because
        // a finished backup stores a new date that the label should show.
        switch(backupEvent.getBackupStatus()) {
            case EventBackup.STATUS_STARTED:
            case EventBackup.STATUS_ABORTED:
                hideBackupView();
                break;
            case EventBackup.STATUS_FINISHED:
                hideBackupView();
                paintBackupDate();
                break;
            default:
                break;
        }
    }

    /**
     * Posting an Exhibitor, Session or News object reloads the current tab. removeStickyEvent then
     * drops the sticky copy of that type, so it is not delivered again on a later registration.
     */
    public void onEvent(Exhibitor exhibitor) {
        selectTab();
        EventBus.getDefault().removeStickyEvent(Exhibitor.class);
    }

    public void onEvent(Session session) {
        selectTab();
        EventBus.getDefault().removeStickyEvent(Session.class);
    }

    public void onEvent(News news) {
        selectTab();
        EventBus.getDefault().removeStickyEvent(News.class);
    }

    /**
     * Does nothing when no panel is shown. Otherwise the container slides out first and the
     * fragment is removed afterwards.
     */
    private void hideBackupView() {
        if(mBackupFragment != null) {
            Animation slideOutAnimation = AnimationUtils.loadAnimation(this,
                    R.anim.activity_slide_out_to_bottom);
            slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Removal is deferred to the end of the animation. Until then mBackupFragment
                    // stays set, so showBackupView ignores any request made during the slide-out.
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.remove(mBackupFragment).commit();
                    mBackupContainer.setVisibility(View.GONE);
                    mBackupFragment = null;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            mBackupContainer.startAnimation(slideOutAnimation);
        }
    }

    private void showBackupView() {
            // A new fragment is added only when none is showing, and is kept in mBackupFragment. The
            // container is made visible first so the fragment has a visible host.
            if (mBackupFragment != null) {
                return;
            }
            // The container is made visible before the add transaction so the new fragment has a
            // visible host.
            mBackupContainer.setVisibility(View.VISIBLE);
            mBackupFragment = BackUpFragment.newInstance();

            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.add(mBackupContainer.getId(), mBackupFragment).commit();
    }

    private void paintNumberNewsNotSeen() {
        int numberNonReadNews = User.getInstance().getNumberNewsNotSeen();
        if (numberNonReadNews > 0) {
            String newsTab = " (" + numberNonReadNews + ")";
        }
    }

    /**
     * Menu, back button, drawer and drawer list views are looked up by id on each call rather than
     * cached in fields.
     */
    @Override
    public MenuButton getMenuButton() {
        return (MenuButton) findViewById(R.id.my_visit_menu_button);
    }

    @Override
    public BackButton getBackButton() {
        return (BackButton) findViewById(R.id.my_visit_back_button);
    }

    @Override
    public MyDrawerLayout getMenuDrawer() {
        return (MyDrawerLayout) findViewById(R.id.drawer_layout);
    }

    @Override
    public RecyclerView getMenuDrawerList() {
        return (RecyclerView) findViewById(R.id.left_drawer);
    }

    @Override
    public int getPositionMenu() {
        return 0;
    }

    @Override
    protected void colorTabs() {
        // For indices 0 to 4 exactly one button is marked selected; any other value leaves all
        // five unselected.
        mTabExhibitors.setSelected(mTabSelected == TAB_EXHIBITORS);
        mTabSessions.setSelected(mTabSelected == TAB_SESSIONS);
        mTabNotes.setSelected(mTabSelected == TAB_NOTES);
        mTabNews.setSelected(mTabSelected == TAB_NEWS);
        mTabAssociations.setSelected(mTabSelected == TAB_ASSOCIATIONS);
    }

    @Override
    protected ListAsyncTaskWrapper createAndOrderList() {
        ListAsyncTaskWrapper listWrapper;
        switch (mTabSelected) {
            case TAB_SESSIONS:
                listWrapper = selectTabSessions();
                break;
            case TAB_NOTES:
                listWrapper = selectTabNotes();
                break;
            case TAB_NEWS:
                listWrapper = selectTabNews();
                break;
            case TAB_ASSOCIATIONS:
                listWrapper = selectTabAssociations();
                break;
            case TAB_EXHIBITORS:
            default:
                listWrapper = selectTabExhibitors();
                break;
        }
        return listWrapper;
    }

    /**
     * Exhibitors and associations differ only in which User list they read. Both build their
     * categories from the elements with createNotesCategoriesAlphabetical, as sessions do.
     */
    private ListAsyncTaskWrapper selectTabExhibitors() {
        ListAsyncTaskWrapper listWrapper = new ListAsyncTaskWrapper();
        listWrapper.elements = User.getInstance().getExhibitorsTypeExhibitorOnMyVisit();
        listWrapper.categoriesForAllElements = createNotesCategoriesAlphabetical((List<Note>) listWrapper.elements);
        return listWrapper;
    }

    private ListAsyncTaskWrapper selectTabAssociations() {
        ListAsyncTaskWrapper listWrapper = new ListAsyncTaskWrapper();
        listWrapper.elements = User.getInstance().getExhibitorsTypeAssociationOnMyVisit();
        listWrapper.categoriesForAllElements = createNotesCategoriesAlphabetical((List<Note>) listWrapper.elements);
        return listWrapper;
    }

    private ListAsyncTaskWrapper selectTabSessions() {
        ListAsyncTaskWrapper listWrapper = new ListAsyncTaskWrapper();
        listWrapper.elements = User.getInstance().getSessionsOnMyVisit();
        listWrapper.categoriesForAllElements = createNotesCategoriesAlphabetical((List<Note>) listWrapper.elements);
        return listWrapper;
    }

    private ListAsyncTaskWrapper selectTabNotes() {
        ListAsyncTaskWrapper listWrapper = new ListAsyncTaskWrapper();
        listWrapper.elements = User.getInstance().getNotes();
        // Notes and news get an empty category list rather than null, so their adapters always
        // receive a list.
        listWrapper.categoriesForAllElements = new ArrayList<>();
        return listWrapper;
    }

    private ListAsyncTaskWrapper selectTabNews() {
        ListAsyncTaskWrapper listWrapper = new ListAsyncTaskWrapper();
        listWrapper.elements = User.getInstance().getNews();
        listWrapper.categoriesForAllElements = new ArrayList<>();
        return listWrapper;
    }

    @Override
    protected void refreshAdapter(List<? extends SearchableObject> elements,
                                  List<String> categoriesForAllelements, List<? extends SearchableObject> featuredElements) {
        // Associations reuse the exhibitor adapter and store it in mAdapterExhibitors. That is the
        // field onItemClick's default branch reads for both tabs.
        switch (mTabSelected) {
            case TAB_SESSIONS:
                refreshAdapterSessions(elements, categoriesForAllelements, (List<Note>) featuredElements);
                break;
            case TAB_NOTES:
                refreshAdapterNotes(elements, categoriesForAllelements, (List<Note>) featuredElements);
                break;
            case TAB_NEWS:
                refreshAdapterNews(elements, categoriesForAllelements, (List<News>) featuredElements);
                break;
            case TAB_ASSOCIATIONS:
               refreshAdapterExhibitors(elements, categoriesForAllelements, (List<Note>) featuredElements);
                break;
            case TAB_EXHIBITORS:
            default:
               refreshAdapterExhibitors(elements, categoriesForAllelements, (List<Note>) featuredElements);
                break;
        }
    }


    private void refreshAdapterExhibitors(List<? extends SearchableObject> list, List<String> categoriesForAllExhibitors, List<Note> featuredElements) {
        // A new adapter is built on each refresh and replaces the list's previous adapter. The
        // field stays non-null afterwards, which is what paintViews checks.
        mAdapterExhibitors = new ExhibitorsMyVisitCardAdapter(this, (List<Note>) list, featuredElements, categoriesForAllExhibitors);
        mListView.setAdapter(mAdapterExhibitors);
    }

    private void refreshAdapterSessions(List<? extends SearchableObject> list, List<String> categoriesForAllSessions, List<Note> featuredElements) {
        mAdapterSessions = new SessionsMyVisitCardAdapter(this, (List<Note>) list,
                featuredElements,categoriesForAllSessions,0);
        mListView.setAdapter(mAdapterSessions);
    }

    private void refreshAdapterNotes(List<? extends SearchableObject> list, List<String> categoriesForAllNotes, List<Note> featuredElements) {
        mAdapterNotes = new NotesAdapter(this, (List<Note>) list, featuredElements, categoriesForAllNotes);
        mListView.setAdapter(mAdapterNotes);
    }

    private void refreshAdapterNews(List<? extends SearchableObject> list, List<String> categoriesForAllNews, List<News> featuredElements) {
        mAdapterNews = new NewsAdapter(this, (List<News>) list, featuredElements, categoriesForAllNews);
        mListView.setAdapter(mAdapterNews);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_visit_tab_associations:
                onClickTab(TAB_ASSOCIATIONS);
                break;
            case R.id.my_visit_tab_exhibitors:
                onClickTab(TAB_EXHIBITORS);
                break;
            case R.id.my_visit_tab_news:
                onClickTab(TAB_NEWS);
                break;
            case R.id.my_visit_tab_notes:
                onClickTab(TAB_NOTES);
                break;
            case R.id.my_visit_save:
                onClickSave();
                break;
            case R.id.my_visit_tab_sessions:
                onClickTab(TAB_SESSIONS);
                break;
            default:
                break;
        }
    }

    private void onClickTab(int tabSelected) {
        // Clicking the tab that is already selected does nothing, so the list is not reloaded.
        if (tabSelected != mTabSelected) {
            mTabSelected = tabSelected;
            selectTab();
        }
    }

    private void onClickSave() {
        showBackupView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is resolved through the adapter of the current tab. The default branch
        // covers both exhibitors and associations, since both fill mAdapterExhibitors.
        switch (mTabSelected) {
            case TAB_SESSIONS:
                onItemClickSessions(position);
                break;
            case TAB_NOTES:
                onItemClickNotes(position);
                break;
            case TAB_NEWS:
                onItemClickNews(position);
                break;
            default:
                onItemClickExhibitors(position);
                break;
        }
    }

    /**
     * Exhibitor, session and note clicks are sent to Tracking with the item's id before the detail
     * screen opens. News clicks below open their detail screen without a tracking call.
     */
    private void onItemClickExhibitors(int position) {
        Tracking.track(1,1,String.valueOf(mAdapterExhibitors.getItem(position).id
        ), 6,"");
        ExhibitorDetailActivity.startActivity(this, mAdapterExhibitors.getItem(position), true);
    }

    private void onItemClickSessions(int position) {
        Tracking.track(1,2,String.valueOf(mAdapterSessions.getItem(position).id
        ), 6,"");
        SessionDetailActivity.startActivity(this, mAdapterSessions.getItem(position), true);
    }

    private void onItemClickNotes(int position) {
        Tracking.track(1,0,"",2,String.valueOf(mAdapterNotes.getItem(position).id));
        // Notes open a preview screen. Unlike the exhibitor, session and news branches, no boolean
        // argument is passed here.
        NotePreviewActivity.startActivity(this, mAdapterNotes.getItem(position));
    }

    private void onItemClickNews(int position) {
        DetailNewsActivity.startActivity(this, mAdapterNews.getItem(position), true);
    }
}
