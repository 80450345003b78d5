package com.renvotia.palexpo.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Suggestions of the search box: the keywords, filtered by what is typed. The layout's root is
 * the TextView of one suggestion.
 */
public class AutocompleteSearchAdapter extends ArrayAdapter<String> {

	public AutocompleteSearchAdapter(Context context, int layoutResourceId, String[] keywords) {
		super(context, layoutResourceId, keywords);
	}
}
