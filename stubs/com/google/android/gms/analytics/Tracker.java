// Stand-in for Google Analytics' Tracker, written from this project's calls; sends nothing, keeps the last hits in memory.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Records the screen name and the last hits given to send; the enable switches change nothing here. */
public class Tracker {

    private static final int MAX_HITS = 100;

    private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();
    private String screenName;

    Tracker(String trackingId) {
    }

    public void enableExceptionReporting(boolean enable) {
    }

    public void enableAdvertisingIdCollection(boolean enable) {
    }

    public void enableAutoActivityTracking(boolean enable) {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public String getScreenName() {
        return screenName;
    }

    /** Keeps a copy of the hit (the oldest is dropped past 100); nothing leaves the device. */
    public synchronized void send(Map<String, String> params) {
        if (hits.size() == MAX_HITS) {
            hits.remove(0);
        }
        hits.add(new HashMap<String, String>(params));
    }

    /** The hits kept, oldest first. */
    public synchronized List<Map<String, String>> getHits() {
        return new ArrayList<Map<String, String>>(hits);
    }
}
