/*
 * A list screen that searches exhibit places as the user types and hands the chosen place id back
 * to the caller. Each text change clears the adapter, refills it from a cursor (a text search, or
 * every row when the query is short), and sorts it by name. onCreate runs the same path once so
 * the list is filled before typing. Tapping a row stores its id and finishes, and finish always
 * returns RESULT_OK with that id in an extra.
 */
package com.renvotia.renvotia_android_sdk.MapEngine.pisvisioglobe.Search;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.renvotia.renvotia_android_sdk.R;

import unnamed.ExhibitDatabaseHelper;
import unnamed.SearchAdapter;
import unnamed.SearchIndex;
import unnamed.StandLocation;

/**
 * Activity for searching places.
 * 
 */
public class PiSearchViewActivity extends ListActivity implements TextWatcher {

	// Contain results of search
	private SearchAdapter resultAdapter;
	// Holds references to search source and Exhibit database
	private SearchIndex searchSource;

    /**
     * Null until a row is tapped, and returned as null when the screen closes any other way.
     */
    private String selectedPlaceId;

	@Override
	public void afterTextChanged(Editable editable) {
        // The query is lowercased before searching.
        String item = editable.toString().toLowerCase();

        resultAdapter.clear();

        // Two or more characters run a search, while an empty or one-character box lists every
        // row, so "a" shows all and "ab" searches.
        if (item.length() > 1) {
            Cursor result = searchSource.search(item);
            if (result != null) {
                if (result.moveToFirst()) {
                    do {
                        // Columns 1 to 5 are read by position, and column 0 is not used.
                        String placeId = result.getString(1);
                        String exhibitorName = result.getString(2);
                        String productName = result.getString(3);
                        String hallName = result.getString(4);
                        String standName = result.getString(5);

                        StandLocation location = new StandLocation(exhibitorName, hallName, standName, placeId,
                                1, null);
                        location.setExtraInfo(productName);
                        resultAdapter.add(location);
                    } while (result.moveToNext());
                }
                // Each cursor is closed once its rows are copied.
                result.close();
            }
        } else {
            resultAdapter.clear();

            Cursor result = searchSource.queryAll();
            if (result != null) {
                if (result.moveToFirst()) {
                    do {
                        String placeId = result.getString(1);
                        String exhibitorName = result.getString(2);
                        String productName = result.getString(3);
                        String hallName = result.getString(4);
                        String standName = result.getString(5);

                        StandLocation location = new StandLocation(exhibitorName, hallName, standName, placeId,
                                1, null);
                        location.setExtraInfo(productName);
                        resultAdapter.add(location);
                    } while (result.moveToNext());
                }
                result.close();
            }
        }

        // Sorting after filling keeps both branches in name order.
        resultAdapter.sortByName();

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

    @Override
    public void finish() {
        Intent resultIntent = new Intent();

        // The same extra and RESULT_OK are set on every exit, including back, so the caller must
        // handle a null place id.
        resultIntent.putExtra("com.renvotia.pisvisioglobe.search.extra.placeId", selectedPlaceId);
        setResult(RESULT_OK, resultIntent);
        super.finish();
        if (selectedPlaceId == null) {
        }
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.search_layout);

		EditText txtSearch = (EditText) findViewById(R.id.editTextSearch);
		txtSearch.addTextChangedListener(this);
		resultAdapter = new SearchAdapter(getBaseContext(), R.id.TextView01);

		ExhibitDatabaseHelper managerInstance = ExhibitDatabaseHelper.getInstance(getBaseContext());
        this.setListAdapter(resultAdapter);

        searchSource = new SearchIndex(managerInstance);

        // With an empty box this takes the list-all branch.
        this.afterTextChanged(txtSearch.getEditableText());

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		super.onListItemClick(list, view, position, id);

        StandLocation selectedStandLocation = (StandLocation) this.getListAdapter().getItem(position);

        // The id handed back is whatever StandLocation.getName() returns for the tapped row.
        selectedPlaceId = selectedStandLocation.getName();

        finish();

    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			// Back ends in finish(), so the caller still gets RESULT_OK and the current
			// selectedPlaceId.
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

}
