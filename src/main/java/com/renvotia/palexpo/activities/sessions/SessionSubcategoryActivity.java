/*
 * Shows one congress category either as a list of its subcategories or, in session mode, as its
 * sessions ordered by start date, optionally narrowed by a search string passed in the launching
 * intent. onCreate reads the intent and resolves the category and its children from the Congress
 * singleton. It then drops children without a matching exhibitor. startOrderingTask builds the
 * header lists off the UI thread, and refreshAdapter installs either SessionsAdapter or
 * SessionsCategoriesAdapter. mShowSessions decides the mode for all later calls, including item
 * clicks, which open a deeper instance of this activity or a session detail screen.
 */
package com.renvotia.palexpo.activities.sessions;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.renvotia.palexpo.R;
import com.renvotia.palexpo.activities.base.BaseNoMenuActivity;
import com.renvotia.palexpo.adapters.SessionsAdapter;
import com.renvotia.palexpo.adapters.SessionsCategoriesAdapter;
import com.renvotia.palexpo.models.congress.Category;
import com.renvotia.palexpo.models.congress.Congress;
import com.renvotia.palexpo.models.congress.SearchableObject;
import com.renvotia.palexpo.models.congress.Session;
import com.renvotia.palexpo.utils.ListAsyncTaskWrapper;
import com.renvotia.palexpo.views.BannerView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class SessionSubcategoryActivity extends BaseNoMenuActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Intent extra keys written by startActivity and read back in onCreate; the session-mode key
	 * declared further down plays the same role.
	 */
	private static final String ARG_CATEGORY_ID = "arg_category_id";
	private static final String ARG_SEARCH_STRING = "arg_search_string";
    private static final String LOG_TAG = SessionSubcategoryActivity.class.getSimpleName();
	private StickyListHeadersListView mListView;
    private TextView mTitle;
    private String mSearchString;
    private List<Category> mSubCategories;
    private Category mCategory;
	private SessionsCategoriesAdapter mAdapter;
    private int mCategoryId;
    private SessionsAdapter mSessionsAdapter;
    private boolean mShowSessions;
    private static final String ARG_SHOW_SESSIONS = "arg_show_sessions";

    /**
     * Opens the category in subcategory mode; onCreate still switches to session mode when the
     * category has no children.
     */
    public static void startActivity(Context context, int categoryId, String tokenSearch) {
        startActivity(context,categoryId,false,tokenSearch);
    }

    public static void startActivity(Context context, int categoryId,boolean showSession ,String tokenSearch) {
		final Intent intent = new Intent(context, SessionSubcategoryActivity.class);
		intent.putExtra(ARG_CATEGORY_ID, categoryId);
        intent.putExtra(ARG_SHOW_SESSIONS,showSession);
		intent.putExtra(ARG_SEARCH_STRING, tokenSearch);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Log.d(LOG_TAG,"onCreate");

		setContentView(R.layout.activity_session_subcategory);
        // Missing extras fall back to category mode, a null search string and category id 0.
        mShowSessions=this.getIntent().getBooleanExtra(ARG_SHOW_SESSIONS,false);
		mSearchString = this.getIntent().getStringExtra(ARG_SEARCH_STRING);
		mCategoryId = this.getIntent().getIntExtra(ARG_CATEGORY_ID, 0);

		mCategory = Congress.getInstance().getCategoryById(mCategoryId);

        mSubCategories = Congress.getInstance().getCategoriesByParentId(mCategoryId);
        Log.d("TEST SVO","ARG_SHOW_SESSIONS:"+String.valueOf(mShowSessions) + " mSearchString:" + mSearchString + " mCategoryId:" + mCategoryId + "SuCategories:" + (mSubCategories != null ? mSubCategories.size() : "vide"));

        // A null child list is treated as a leaf category, so session mode is forced whatever the
        // extra said.
        if (mSubCategories==null){
            mShowSessions=true;
        }else{
            // Filter that list with the mSearchString
            if (shouldFilter()) {
                // Keeps a child only if some exhibitor filed under one of the ids
                // getAllSubcategories collects for it contains the search string. For example,
                // with children A and B where only an exhibitor under one of B's collected ids
                // matches, the list becomes just B. The inserted flag ends both inner loops after
                // the first match, so each child is added at most once.
                List<Category> result = new ArrayList<>();
                for (Category category : mSubCategories) {
                    List<Integer> subCatList = new ArrayList<>();
                    Congress.getInstance().getAllSubcategories(category.id, subCatList);
                    boolean inserted = false;
                    for (int subCatId : subCatList) {
                        if (Congress.getInstance().getExhibitorsId(subCatId) != null) {
                            for (int eId : Congress.getInstance().getExhibitorsId(subCatId)) {
                                SearchableObject exhibitor = Congress.getInstance().getExhibitorById(eId);
                                if (exhibitor.containsString(mSearchString)) {
                                    inserted = true;
                                    result.add(category);
                                    break;
                                }
                            }
                        }
                        if (inserted)
                            break;
                    }
                }
                mSubCategories = result;
            }
        }


		// Set headers info
        final BannerView bannerView = (BannerView) this.findViewById(R.id.banner);
        setBannerView(bannerView);

        mTitle = (TextView) findViewById(R.id.sessions_title);
        mTitle.setText(mCategory.getDescription());


		// Set up list and adapter.
		mListView = (StickyListHeadersListView) findViewById(R.id.sessions_list);
		mListView.setOnItemClickListener(this);



		// Do stuff in background
		startOrderingTask();
	}

	@Override
	public void onClick(View v) {

	}

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, final int position, final long id) {
        // Positions index into whichever adapter refreshAdapter installed, so this mode check must
        // agree with the adapter in use.
        if (this.isSessionsOnly()){
            SessionDetailActivity.startActivity(this, mSessionsAdapter.getItem(position), true);
        }else {
            // Position 0 reopens this same category in session mode with the same search string.
            if (position == 0) {
                startActivity(this, mCategoryId, true, mSearchString);
            }else
            {
                // Other rows are matched back to children by description text; every child whose
                // description equals the row text starts its own subcategory screen.
                String catDescription=mAdapter.getItem(position);
                for (Category category : mSubCategories) {
                    if (category.getDescription().equals(catDescription))
                        startActivity(this, category.id,mSearchString);
                }


            }
        }
    }

	/**
	 * The list stays invisible while the background work runs and is shown at the top once the
	 * adapter is set; in session mode scrollToCloserSession moves the selection again afterwards.
	 */
	protected void startOrderingTask() {
		final AsyncTask<Object, Object, ListAsyncTaskWrapper> orderTask = new AsyncTask<Object, Object, ListAsyncTaskWrapper>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				// Setup views for pre-execute
				mListView.setVisibility(View.INVISIBLE);
			}

			@Override
			protected ListAsyncTaskWrapper doInBackground(final Object[] params) {

				final ListAsyncTaskWrapper ret = new ListAsyncTaskWrapper();

                // In category mode elements is not assigned here, so onPostExecute passes whatever
                // the wrapper holds by default as row data.
                if (isSessionsOnly()){
                    ret.elements=createSessionsOnly();
                    ret.categoriesForAllElements=createSessionCategoriesByDate((List<Session>) ret.elements);
                }
                else {
                    ret.categoriesForAllElements=createSessionCategoriesByCategory();
                }
                return ret;

			}


			@Override
			protected void onPostExecute(final ListAsyncTaskWrapper data) {
				super.onPostExecute(data);

				final List<Session> result = (List<Session>) data.elements;
                final List<String> categories = data.categoriesForAllElements;
		        refreshAdapter(result,categories,null);

				mListView.setVisibility(View.VISIBLE);
				mListView.setSelection(0);
			}
		};

		orderTask.execute();

	}

    /**
     * Yields one header string per session, in the same order, by calling toString on the start
     * date, so headers line up index for index with the session list.
     */
    public List<String> createSessionCategoriesByDate(List<Session> dataList){
        final List<String> categories = new ArrayList<>();
        for (final Session session : dataList) {

            String dateStr = session.getDateStart().toString();
            categories.add(dateStr);
        }
        return categories;
    }

    /**
     * Header labels for category mode, one per child in mSubCategories order; refreshAdapter sorts
     * them afterwards.
     */
    private List<String> createSessionCategoriesByCategory(){
        final List<String> categories = new ArrayList<>();
        for (final Category cat : mSubCategories) {
            categories.add(cat.getDescription());
        }
        return categories;
    }




    private boolean shouldFilter() {
        return !TextUtils.isEmpty(mSearchString);
	}

    /*
    * @return the sessions of the current category matching the search string, sorted by start date then name
    * */
    public List<Session> createSessionsOnly() {
        Log.d("TEST SVO"," mSearchString:" + mSearchString + " mCategoryId:" + mCategoryId + "SuCategories:" + (mSubCategories != null ? mSubCategories.size() : "vide"));

        // Congress does the category and search filtering; this method only sorts the returned
        // list in place.
        List<Session> list = Congress.getInstance().getSessionsByCategoryId(mCategoryId,mSearchString);

        Collections.sort(list,new Comparator<Session>() {
                @Override
                public int compare(Session lhs, Session rhs) {

                    // Earlier start comes first; equal start times fall back to names, so two
                    // sessions at the same time named Beta and Alpha appear as Alpha then Beta.
                    return lhs.getDateStart().compareTo(rhs.getDateStart())==0 ? lhs.getName().compareTo(rhs.getName()) : lhs.getDateStart().compareTo(rhs.getDateStart());
                }
            }
        );

        Log.d("TEST SVO"," mSearchString:" + mSearchString + " mCategoryId:" + mCategoryId + "list:" + list);

        return list;
    }

	protected void refreshAdapter(List<? extends SearchableObject> orderdData, List<String> allCategories,List<? extends SearchableObject> featuredData) {
        Log.d(LOG_TAG,"refreshAdapter");
		if (this.isSessionsOnly()) {

			//Create and set adapter, then scroll to the closest session
			mSessionsAdapter = new SessionsAdapter(this,(List<Session>) orderdData,(List<Session>) featuredData,allCategories,0);
			mListView.setAdapter(mSessionsAdapter);

			if (mListView != null && orderdData != null) {
                scrollToCloserSession((List<Session>) orderdData);
			}
		} else {
            // Dropping the session adapter makes onEvent skip refreshes while in category mode.
            this.mSessionsAdapter=null;
			// Sorted in place, so category rows appear alphabetically rather than in child order.
			Collections.sort(allCategories);

			mAdapter = new SessionsCategoriesAdapter(this, (List) orderdData, (List) featuredData,allCategories,true,mSearchString,mCategoryId);

			mListView.setAdapter(mAdapter);
		}
	}




	/**
	 * Finds the first session whose start is not before the current time, reading the clock again
	 * on each step, and relies on the list being in start order as createSessionsOnly provides. If
	 * every session has started, position ends equal to the size and the modulo wraps it to 0;
	 * three past sessions give 3 % 3 = 0, so the first one is selected.
	 */
	private void scrollToCloserSession(List<Session> sessions) {
		boolean stop = false;
		int position = 0;
		while (!stop && position < sessions.size()) {
			final Date today = Calendar.getInstance().getTime();
			Date sessionDate = sessions.get(position).getDateStart();
			if (sessionDate.before(today)) {
				position++;
			} else {
				stop = true;
			}
		}
		if (!sessions.isEmpty()) {
			position = position % sessions.size();

            final int pos = position;
            // Wait for the layout to be inflated before selecting
            Handler h =new Handler();
            // The 200 ms delay lets the list lay out first, and because it runs after
            // onPostExecute has set selection 0, this selection is the one that stays.
            h.postDelayed( new Runnable() {
                               @Override
                               public void run() {
                                   mListView.setSelection(pos);
                               }
                           }, 200
            );
		}
	}

    private boolean isSessionsOnly(){
        return mShowSessions;
    }

    @Override
    protected int getAnimIn() {
        return R.anim.activity_slide_in_from_right;
    }

    @Override
    protected int getAnimOut() {
        return R.anim.activity_slide_out_to_right;
    }

    /**
     * Receives Session events from greenrobot EventBus and redraws session rows only when a
     * session adapter exists, then removes the sticky Session event so it is not delivered again.
     */
    public void onEvent(Session progress) {
        // refresh your views here
        if (mSessionsAdapter != null)
            mSessionsAdapter.notifyDataSetChanged();
        // Forces eventBus to consume the event otherwise it will redeliver it.
        EventBus.getDefault().removeStickyEvent(Session.class);
    }
}
