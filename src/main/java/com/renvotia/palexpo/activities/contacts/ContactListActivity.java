/*
 * Shows a congress's contacts of one type as an alphabetical sticky-header list, with a side
 * index, a search box and a banner menu, by filling the hooks of BaseListActivity. startActivity
 * packs the tab, search string and type into extras, and onCreate restores them from saved state
 * or from the intent before binding the views. List data always comes from the Congress singleton:
 * either every contact or only the My Visit contacts, each grouped into alphabetical categories.
 * refreshAdapter feeds the same elements and categories to the adapter and to the side index.
 * Contact events from EventBus reload the My Visit data.
 */
package com.renvotia.palexpo.activities.contacts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.renvotia.palexpo.R;
import com.renvotia.palexpo.activities.base.BaseListActivity;
import com.renvotia.palexpo.adapters.ContactsAdapter;
import com.renvotia.palexpo.application.MyApplication;
import com.renvotia.palexpo.models.congress.Congress;
import com.renvotia.palexpo.models.congress.Contact;
import com.renvotia.palexpo.models.congress.SearchableObject;
import com.renvotia.palexpo.utils.ListAsyncTaskWrapper;
import com.renvotia.palexpo.views.BackButton;
import com.renvotia.palexpo.views.BannerMenuView;
import com.renvotia.palexpo.views.MenuButton;
import com.renvotia.palexpo.views.MyDrawerLayout;
import com.renvotia.palexpo.views.SearchBox;
import com.renvotia.palexpo.views.SideIndex.SideContactsIndex;
import com.renvotia.palexpo.views.SideIndex.SideIndexListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * @class: ContactListActivity
 * @description: Activity in order to show the list of Contacts
 *
 */
public class ContactListActivity extends BaseListActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
	
	/**
	 * Tab indexes stored in mTabSelected; only TAB_ALPHABETICAL has a button, so
	 * TAB_ALPHABETICAL_MYVISIT is reached only through the value passed to startActivity.
	 */
	public static final int TAB_ALPHABETICAL = 0;
	public static final int TAB_ALPHABETICAL_MYVISIT = 1;
	private static final String LOG_TAG = ContactListActivity.class.getSimpleName();
	private Button mTabAlphabetical;

	private ContactsAdapter mAdapter;
	
	private SideContactsIndex mIndex;

	private String [] mKeywords;
	
	/**
	 * The extras are stored under the keys "tabSelected", "searchString" and "typeObject". With
	 * clearTasks, FLAG_ACTIVITY_CLEAR_TOP brings an existing instance of this activity forward and
	 * finishes the activities above it.
	 */
	public static void startActivity(Context context, int tabSelected, String searchString, String typeObject, boolean clearTasks){
		Intent intent = new Intent(context, ContactListActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("tabSelected", tabSelected);
		bundle.putString("searchString", searchString);
		bundle.putString("typeObject", typeObject);
		intent.putExtras(bundle);
		if (clearTasks)
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);

	}
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(LOG_TAG, "onCreate");
		setContentView(R.layout.activity_contacts);
		
		// Saved state takes priority over the intent extras, so a recreated activity keeps the tab
		// and search it had rather than the launch values. finish() does not return early, so
		// instantiateViews still runs in that case.
		if (savedInstanceState != null)
			recoverState(savedInstanceState);
		else if (getIntent().getExtras() != null)
			recoverState(getIntent().getExtras());
		else{
			//something went wrong
			finish();
		}
		
		instantiateViews();					
	}
	
	@Override
	protected void onResume() {
		((MyApplication) getApplication()).setCurrentMenuTitle(getString(R.string.item_menu_speakers));
		super.onResume();
	}

	private void instantiateViews() {
		
		mListView = (StickyListHeadersListView) findViewById(R.id.contacts_list);		
		// Both true flags make the image loader pause while the list is dragged and while it
		// flings, and resume once scrolling stops.
		mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		mListView.setOnItemClickListener(this);
		
		mTabAlphabetical = (Button) findViewById(R.id.contacts_tab_alphabetical);
		mProgressBar = findViewById(R.id.contacts_progress);
		
		mTabAlphabetical.setOnClickListener(this);
		
		mSearchBox = (SearchBox) findViewById(R.id.contacts_searchbox);
		
		final BannerMenuView bannerView = (BannerMenuView) findViewById(R.id.banner);					
		setBannerMenuView(bannerView);
		
		mIndex = (SideContactsIndex) findViewById(R.id.contacts_index);
	}

	@Override
	protected void initializeKeywords() {
		
	}

	@Override
	protected void paintViews() {
		mSearchBox.setText(mSearchString);;
		// Only the first paint builds the list through selectTab; later paints just restore the
		// search text and keep the existing adapter.
		if (mAdapter == null){
			selectTab();
		}
	}

	/*************************EVENTS*******************************************/
	
	public void onEvent(Contact contact){
		// Only the My Visit tab reloads its data, because a changed contact can join or leave that
		// list; the full list only needs redrawing.
		if (mTabSelected == TAB_ALPHABETICAL_MYVISIT && mAdapter != null){
			List<Contact> contacts = Congress.getInstance().getContactsMyVisitOrderedByName(mType);
			mAdapter.setContacts(contacts, null, createContactsCategoriesAlphabetical(contacts));			
		}		
		if (mAdapter != null)
			mAdapter.notifyDataSetChanged();
		
		// Removing the sticky Contact event stops it from being delivered again when a subscriber
		// registers later.
		EventBus.getDefault().removeStickyEvent(Contact.class);		
	}
	
	/*************************UI***********************************************/
	
	@Override
	protected void colorTabs() {		
		mTabAlphabetical.setSelected(mTabSelected == TAB_ALPHABETICAL);
	}
	
	/*************************DATA*********************************************/
	
	@Override
	protected ListAsyncTaskWrapper createAndOrderList() {
		ListAsyncTaskWrapper wrapper = null;
		switch (mTabSelected){
		case TAB_ALPHABETICAL:
			wrapper = selectTabAlphabetical();
			break;
		case TAB_ALPHABETICAL_MYVISIT:
			wrapper = selectTabAlphabeticalMyVisit();
			break;
		// Any unknown tab value falls back to the full alphabetical list.
		default:
			wrapper = selectTabAlphabetical();	
			break;
		}
		
		return wrapper;
	}

	@Override
	protected void refreshAdapter(List<? extends SearchableObject> elements, List<String> categoriesForAllElements, List<? extends SearchableObject> featuredElements) {
		Log.d(LOG_TAG, "refreshAdapter");
		// The first call creates the adapter and attaches it to the list; later calls hand new
		// data to the same adapter and notify it.
		if (mAdapter == null){
			mAdapter = new ContactsAdapter(this, (List<Contact>) elements, (List<Contact>)featuredElements, categoriesForAllElements, mType);
			mListView.setAdapter(mAdapter);
		}
		else {
			
			// On later refreshes the My Visit tab passes no featured list.
			if (mTabSelected == TAB_ALPHABETICAL_MYVISIT){
				mAdapter.setContacts((List<Contact>) elements, null, categoriesForAllElements);
			}
			else{
				mAdapter.setContacts((List<Contact>) elements, (List<Contact>)featuredElements, categoriesForAllElements);
			}
			mAdapter.notifyDataSetChanged();
		}
		
		// The index is rebuilt from the same elements and categories as the adapter, so its
		// sections line up with the list. Its listener is replaced on every refresh.
		mIndex.setElements((List<Contact>) elements, categoriesForAllElements, false);
		mIndex.setListener(new SideIndexListener() {
			
            @Override
            public void selectSection(int section){
            // The section from the index is used directly as the list position; any failure to
            // jump is only logged.
            try{
                mListView.setSelection(section);
            }
            catch (Exception ex){
            	Log.e(LOG_TAG, ex.getMessage());
            }
            }
        });
	}	
	
	private ListAsyncTaskWrapper selectTabAlphabetical(){
		ListAsyncTaskWrapper wrapper = new ListAsyncTaskWrapper();
		wrapper.elements = Congress.getInstance().getContactsOrderedByName(mType);	
		wrapper.categoriesForAllElements = createContactsCategoriesAlphabetical((List<Contact>) wrapper.elements);
		return wrapper;
	}
	
	private ListAsyncTaskWrapper selectTabAlphabeticalMyVisit(){
		ListAsyncTaskWrapper wrapper = new ListAsyncTaskWrapper();
		wrapper.elements = Congress.getInstance().getContactsMyVisitOrderedByName(mType);	
		wrapper.categoriesForAllElements = createContactsCategoriesAlphabetical((List<Contact>) wrapper.elements);		
		return wrapper;
	}
	
	
	
	/**********************************EVENTS*************************************/
	@Override
	public void onClick(View v) {
		int tabSelected;
		
		// Every click maps to TAB_ALPHABETICAL, so from the My Visit tab any click on a registered
		// view switches to the full list.
		switch (v.getId()){
			case R.id.contacts_tab_alphabetical:
				tabSelected = TAB_ALPHABETICAL;
				break;
				
			default:
				tabSelected = TAB_ALPHABETICAL;
				break;
		}
		
		// The list is rebuilt only when the tab actually changes, so a repeated click on the
		// current tab does nothing.
		if (mTabSelected != tabSelected){			
			mTabSelected = tabSelected;
			selectTab();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter position is passed straight to getItem, so the contact opened is the one the
		// adapter reports at the clicked row.
		ContactDetailActivity.startActivity(this, mAdapter.getItem(position), mType, true);
	}
	
	/************************************MENU*******************************************/
	
	@Override
	public MenuButton getMenuButton() {		
		return (MenuButton) findViewById(R.id.contacts_menu_button);
	}

	@Override
	public BackButton getBackButton() {
		return (BackButton) findViewById(R.id.contacts_back_button);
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
		// Position of this screen in the drawer menu, returned as 0.
		return 0;
	}

	
	@Override
	protected ListAsyncTaskWrapper filterList(String filter, ListAsyncTaskWrapper wrapper) {
		// A null or blank filter is left to the base class; any other filter is matched with
		// containsString against the full contact list of mType, whichever tab is selected.
		if (filter == null || filter.trim().isEmpty())
			return super.filterList(filter, wrapper);
		
		List<SearchableObject> elements = new ArrayList<SearchableObject>();
				
		List<Contact> contacts = Congress.getInstance().getContactsOrderedByName(mType);
		if (contacts != null){
			for (Contact contact : contacts){
				if (contact.containsString(filter)){
					elements.add(contact);					
				}
			}
		}
		
		wrapper.elements = elements;
		// The double cast through List<?> is needed because List<SearchableObject> cannot be cast
		// directly to List<Contact>; every element added above is a Contact.
		wrapper.categoriesForAllElements = createContactsCategoriesAlphabetical((List<Contact>) (List<?>) elements);
		return wrapper;
	}
}
