package com.renvotia.palexpo.events;

/**
 * Goal: Bus event carrying a search token
 */
public class EventSearch {
    public String mToken;

    /**
     * Stores the token as given, with no null or empty check.
     */
    public EventSearch(String token) {
        this.mToken = token;
    }
}
