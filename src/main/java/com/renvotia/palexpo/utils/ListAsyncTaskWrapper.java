/*
 * Plain holder that returns a list of searchable elements, a featured list and category names
 * together as one result.
 */
package com.renvotia.palexpo.utils;

import com.renvotia.palexpo.models.congress.SearchableObject;

import java.util.List;

public class ListAsyncTaskWrapper {
    public List<? extends SearchableObject> elements;
    public List<? extends SearchableObject> featuredElements;
    public List<String> categoriesForAllElements;
}
