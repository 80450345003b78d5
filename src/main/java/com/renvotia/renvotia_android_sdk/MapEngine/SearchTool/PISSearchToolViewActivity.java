/*
 * A list screen where typed text drives a search, and tapping a result returns that row's geocode
 * to the caller. The activity is its own TextWatcher on the keyword field. After each edit of
 * three or more characters, it refills the SearchResultAdapter from IndexDataStore, but only while
 * the store reports ready. A tap stores the row's geocode in placeId and calls finish, which packs
 * placeId (possibly null) into the result intent with RESULT_OK, so a back press also reports OK
 * with whatever placeId holds.
 */
package com.renvotia.renvotia_android_sdk.MapEngine.SearchTool;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.renvotia.renvotia_android_sdk.R;

import unnamed.IndexDataRow;
import unnamed.IndexDataStore;
import unnamed.SearchResultAdapter;

public class PISSearchToolViewActivity extends ListActivity
        implements TextWatcher {

    /**
     * Geocode of the tapped row; stays null until a row is clicked and is what finish hands back.
     */
    private String placeId;
    private SearchResultAdapter adapter;

    public PISSearchToolViewActivity() {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Edits that arrive before onCreate has built the adapter are dropped.
        if(editable==null||adapter==null){
            return;
        }
        String text = editable.toString();
        // Needs at least three characters that are not all whitespace; for example "ab" or "   "
        // (length 3, trims to empty) leaves the current results untouched.
        if(text.length()<=2||text.trim().equals("")||text.isEmpty()){
            return;
        }
        // When the index is not ready, the list keeps its old rows instead of being cleared.
        if(IndexDataStore.getInstance().isReady()){
            adapter.clear();
            adapter.addAll(IndexDataStore.getInstance().search(text,-1));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void finish() {
        Intent i = new Intent();
        // The caller reads the geocode under this extra key; it is put in even when placeId is
        // null.
        i.putExtra("com.renvotia.renvotia_android_sdk.MapEngine.SearchTool.extra.placeId", placeId);
        setResult(Activity.RESULT_OK, i);

        super.finish();

        if(placeId==null){
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.pis_searchtool_viewactivity_layout);

        EditText edittext1 = (EditText) findViewById(R.id.PISSearchToolViewActivityKeyWordEditText);

        // The listener is attached before the adapter exists, which is why afterTextChanged checks
        // adapter for null.
        edittext1.addTextChangedListener(this);
        adapter = new SearchResultAdapter(this, R.layout.pis_searchtool_result_item);
        setListAdapter(adapter);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // Rows are the IndexDataRow objects that afterTextChanged added to the adapter.
        IndexDataRow u = (IndexDataRow) getListAdapter().getItem(position);

        if(u!=null){
            placeId = u.getGeocode();
        }else{
            placeId = null;
        }
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean b;
        switch (item.getItemId()) {

            case android.R.id.home: {
                // The action bar's home button behaves like back, ending in finish and returning
                // the current placeId.
                onBackPressed();
                b = true;
                break;
            }
            default : {

                b = super.onOptionsItemSelected(item);
                break;
            }
        }
        return b;
    }

    @Override
    public void onTextChanged(CharSequence s, int start,
                              int before, int count) {
    }
}
