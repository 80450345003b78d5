/*
 * Base for searchable list screens. It keeps the selected tab, the search string and the object
 * type across recreation, and rebuilds the list on a background task on each start and each search
 * change. selectTab cancels any running task, starts a new one and recolours the tabs. The task
 * asks the subclass for the ordered list and its headers, picks featured elements from the full
 * list, filters the list by the search, and hands all three to refreshAdapter. The
 * create*Categories helpers build one header string per element of the current type, for the
 * sticky section headers.
 */
package com.renvotia.palexpo.activities.base;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AutoCompleteTextView;

import com.renvotia.palexpo.R;
import com.renvotia.palexpo.events.EventSearch;
import com.renvotia.palexpo.models.congress.Contact;
import com.renvotia.palexpo.models.congress.Exhibitor;
import com.renvotia.palexpo.models.congress.Product;
import com.renvotia.palexpo.models.congress.SearchableObject;
import com.renvotia.palexpo.models.congress.Session;
import com.renvotia.palexpo.models.user.Note;
import com.renvotia.palexpo.utils.ListAsyncTaskWrapper;
import com.renvotia.palexpo.utils.Utils;
import com.renvotia.palexpo.views.SearchBox;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The basic functionalities for displaying a list of objects.
 *
 */
public abstract class BaseListActivity extends BaseMenuActivity {

    public static final String ARG_TAB_SELECTED = "tabSelected";
    public static final String ARG_SEARCH_STRING = "searchString";
    public static final String ARG_TYPE = "typeObject";

    /**
     * Index of the tab whose ordering is shown; its meaning is defined by each subclass.
     */
    protected int mTabSelected;
    protected String mType;
    protected String mSearchString;
    protected SearchBox mSearchBox;

    // Views
    protected StickyListHeadersListView mListView;
    protected View mProgressBar;

    // AsyncTasks
    protected AsyncTask mOrderAndFilterTask;


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt(ARG_TAB_SELECTED, mTabSelected);
        outState.putString(ARG_SEARCH_STRING, mSearchString);
        outState.putString(ARG_TYPE, mType);
        super.onSaveInstanceState(outState);
    }

    protected void recoverState(Bundle state) {
        // Missing keys give 0 for the tab and null for both strings.
        mTabSelected= state.getInt(ARG_TAB_SELECTED);
        mSearchString = state.getString(ARG_SEARCH_STRING);
        mType = state.getString(ARG_TYPE);
    }

    @Override
    public void onStart() {
        super.onStart();
        initializeKeywords();
        paintViews();
    }

    @Override
    public void onStop() {
        super.onStop();
        // A task still running is cancelled here. AsyncTask then calls onCancelled instead of
        // onPostExecute, so a stopped screen is not refreshed.
        stopTasks();
    }

    protected abstract void initializeKeywords();
    protected abstract void paintViews();

    protected void stopTasks() {
        stopTask(mOrderAndFilterTask);
    }

    private void stopTask(AsyncTask task) {
        if (task != null) {
            // Only a RUNNING task is cancelled; a PENDING or FINISHED one is left as it is.
            if (task.getStatus() == AsyncTask.Status.RUNNING) {
                task.cancel(true);
            }
        }
    }

    protected void startSelectTabTask() {
        // The subclass must set mProgressBar and mListView before the first call, because
        // onPreExecute and onPostExecute use them on the main thread.
        mOrderAndFilterTask = new AsyncTask<Object, Object, ListAsyncTaskWrapper>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mProgressBar.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.INVISIBLE);
            }
            @Override
            protected ListAsyncTaskWrapper doInBackground(Object... params) {
                // 1. Fetch the list
                ListAsyncTaskWrapper wrapper = createAndOrderList();
                // 2. Fetch the featured elements
                wrapper.featuredElements = createListFeaturedElements((List<SearchableObject>) wrapper.elements, mSearchString);
                // 3. Return filtered list
                return filterList(mSearchString, wrapper);
            }
            @Override
            protected void onPostExecute(ListAsyncTaskWrapper wrapper) {
                super.onPostExecute(wrapper);
                // The casts rely on createAndOrderList and the filters having put SearchableObject
                // lists into the wrapper.
                List<SearchableObject> list = (List<SearchableObject>) wrapper.elements;
                List<String> categoriesForAllElements = wrapper.categoriesForAllElements;
                List<SearchableObject> featured = (List<SearchableObject>) wrapper.featuredElements;
                refreshAdapter(list, categoriesForAllElements, featured);
                mListView.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
                // The list jumps to the top after each rebuild, but only when there is a first row
                // to select.
                if (!list.isEmpty()) {
                    mListView.setSelection(0);
                }
            }
        };
        mOrderAndFilterTask.execute();
    }

    protected abstract ListAsyncTaskWrapper createAndOrderList();
    protected abstract void refreshAdapter(List<? extends SearchableObject> list,List<String> categoriesForAllElements,  List<? extends SearchableObject> featuredElements);

    protected void selectTab() {
        // The old task is cancelled before the new one starts, so only the newest result updates
        // the list.
        stopTasks();
        startSelectTabTask();
        colorTabs();
    }

    protected abstract void colorTabs();

    protected ListAsyncTaskWrapper filterList(String searchString, ListAsyncTaskWrapper wrapper) {
        // A null or blank search returns the wrapper unchanged. Otherwise headers are copied by
        // the same index as their kept elements, keeping the two lists parallel. Example: elements
        // [A,B,C] with headers ["A","B","C"] and a search that only B contains gives [B] and
        // ["B"]. When the wrapper has no headers, an empty header list replaces them.
        if (searchString != null && !searchString.trim().isEmpty()) {
            List<SearchableObject> elements = new ArrayList<>();
            List<String> categoriesForAllElements = new ArrayList<>();

            for(int i=0;i<wrapper.elements.size();i++) {
                SearchableObject element = wrapper.elements.get(i);
                if (element.containsString(searchString)) {
                    elements.add(element);
                    if(wrapper.categoriesForAllElements != null && !wrapper.categoriesForAllElements.isEmpty()){
                        categoriesForAllElements.add(wrapper.categoriesForAllElements.get(i));
                    }
                }
            }
            wrapper.elements = elements;
            wrapper.categoriesForAllElements = categoriesForAllElements;
        }
        return wrapper;
    }

    protected List<? extends SearchableObject> createListFeaturedElements(List<? extends SearchableObject> list, String searchString) {
        List<SearchableObject> elements = new ArrayList<>();
        // A null or blank search gives an empty featured list. An element that matches on keywords
        // or on categories is added once, since duplicates already present are skipped.
        if (searchString != null && !(searchString.trim().length() <= 0)) {
            for (SearchableObject element : list) {
                if (element.keywordsContainsStrings(searchString, true) || element.categoriesContainString(searchString, true)) {
                    if (!elements.contains(element)) {
                        elements.add(element);
                    }
                }
            }
        }

        return elements;
    }

    public void onEvent(EventSearch searchToken){
        // Each search event reruns the whole rebuild with the new token; a blank token brings back
        // the full list.
        mSearchString = searchToken.mToken;
        selectTab();
    }

    //Sift Headers

    public List<String> createExhibitorsCategoriesAlphabetical(List<Exhibitor> list) {
        List<String> categories = new ArrayList<String>();

        // A null type falls back to the exhibitor type, and that value stays in mType and in the
        // saved state.
        if(mType == null)
            mType = "EXPOSANTS.EXHIBITOR";

        //Search Box Translation
        if (mSearchBox != null)
        {
            AutoCompleteTextView AutoSearchBox = (AutoCompleteTextView) findViewById(R.id.searchbox_input);

            if(AutoSearchBox != null) {
                // The search hint follows the type; any type other than association uses the
                // exhibitor hint.
                switch (mType) {
                    case "EXPOSANTS.EXHIBITOR":
                        AutoSearchBox.setHint(R.string.search_hint_exhibitors);
                        break;
                    case "EXPOSANTS.ASSOCIATION":
                        AutoSearchBox.setHint(R.string.search_hint_associations);
                        break;
                    default:
                        AutoSearchBox.setHint(R.string.search_hint_exhibitors);
                        break;
                }
            }
        }

        for (Exhibitor exhibitor : list) {
            // Only exhibitors whose trimmed type equals mType get a header, so for a mixed list
            // the result is shorter than the input.
            if(exhibitor.type.trim().equals(mType)) {
                // The header is the first letter upper-cased; for example, a first letter "a"
                // gives the header "A".
                String category = String.valueOf(Utils.getFirstLetter(exhibitor.getName())).toUpperCase();
                categories.add(category);
            }
        }
        return categories;
    }

    public List<String> createExhibitorCategoriesByBooth(List<Exhibitor> list) {
        List<String> categories = new ArrayList<String>();

        if(mType == null)
            mType = "EXPOSANTS.EXHIBITOR";

        for (Exhibitor exhibitor : list) {
            if(exhibitor.type.trim().equals(mType)) {
                String category = String.valueOf(Utils.getFirstLetter(exhibitor.getBoothName())).toUpperCase();
                categories.add(category);
            }
        }
        return categories;
    }

    public List<String> createExhibitorCategoriesByCategory(List<Exhibitor> list) {
        List<String> categories = new ArrayList<String>();

        if (mType == null)
            mType = "EXPOSANTS.EXHIBITOR";

        // The counter advances only for exhibitors of the current type, so each one gets the index
        // of its position among those matches.
        int i=0;

        for (Exhibitor exhibitor : list) {
            if(exhibitor.type.trim().equals(mType)) {
                String category = exhibitor.getCategoryName(i);
                categories.add(category);
                i++;
            }
        }
        return categories;
    }

    public List<String> createExhibitorCategoriesBySector(List<Exhibitor> list) {
        List<String> categories = new ArrayList<String>();

        if(mType == null)
            mType = "EXPOSANTS.EXHIBITOR";

        for (Exhibitor exhibitor : list) {
            if(exhibitor.type.trim().equals(mType)) {
                String TmpCategory = exhibitor.getMainSectorName();
                // Keeps the text between the last "/" and the last ".", with underscores turned
                // into spaces. For example, "img/Food_Service.png" gives "Food Service". A name
                // getMainSectorName already cut (its ".jpg" removed) has no "." left: kept whole.
                String category =  TmpCategory.substring(TmpCategory.lastIndexOf("/")+1, TmpCategory.lastIndexOf(".") < 0 ? TmpCategory.length() : TmpCategory.lastIndexOf(".")).replace("_", " ");
                categories.add(category);
            }
        }
        return categories;
    }


    public List<String> createProductsCategoriesAlphabetical(List<Product> list) {
        List<String> categories = new ArrayList<String>();
        if(mType == null)
            mType = "PRODUCTS.PRODUCT";

        for (Product product : list) {
            // Unlike the exhibitor helpers, the product type is compared without trimming.
            if(product.type.equals(mType)) {
                String category = String.valueOf(Utils.getFirstLetter(product.getName())).toUpperCase();
                categories.add(category);
            }
        }
        return categories;
    }

    public List<String> createProductCategoriesByCategory(List<Product> list) {
        List<String> categories = new ArrayList<String>();
        if(mType == null)
            mType = "PRODUCTS.PRODUCT";

        int i=0;
        for (Product product : list) {
            if(product.type.equals(mType)) {
                String category = product.getCategoryName(i);
                categories.add(category);
                i++;
            }
        }
        return categories;
    }

    public List<String> createSessionCategoriesByDate(List<Session> list) {
        List<String> categories = new ArrayList<String>();
        for (Session session : list) {
            // The session helpers do not default mType. With mType null, equals returns false for
            // every session and the list is empty.
            if(session.type.equals(mType)) {
                String category = session.getDateStart().toString();
                categories.add(category);
            }
        }
        return categories;
    }

    public List<String> createSessionCategoriesByType(List<Session> list) {
        List<String> categories = new ArrayList<String>();
        for (Session session : list) {
            if(session.type.equals(mType)) {
                // The header is the session's type_session field as it stands.
                String category = session.type_session;
                categories.add(category);
            }
        }
        return categories;
    }

    public List<String> createSessionCategoriesByCategory(List<Session> list) {
        List<String> categories = new ArrayList<String>();
        for (Session session : list) {
            if(session.type.equals(mType)) {
                String category = session.getCategoryName();
                categories.add(category);
            }
        }
        return categories;
    }

    public List<String> createContactsCategoriesAlphabetical(List<Contact> list) {
        List<String> categories = new ArrayList<String>();

        if (mSearchBox != null)
        {
            AutoCompleteTextView AutoSearchBox = (AutoCompleteTextView) findViewById(R.id.searchbox_input);
        }

        // Contacts are not filtered by type: every contact gets one header, built from its name
        // followed by its first name.
        for (Contact contact : list) {
            String category = String.valueOf(Utils.getFirstLetter(contact.getName() + contact.getFirstname())).toUpperCase();
            categories.add(category);
        }
        return categories;
    }

    public List<String> createNotesCategoriesAlphabetical(List<Note> list) {
        List<String> categories = new ArrayList<String>();

        // Notes are not filtered either: one header per note, from the first letter of its title.
        for (Note note : list) {
            String category = String.valueOf(Utils.getFirstLetter(note.getTitle())).toUpperCase();
            categories.add(category);
        }
        return categories;
    }
}
