// Stand-in for Google Analytics' GoogleAnalytics, written from this project's calls; sends nothing.
package com.google.android.gms.analytics;

import android.content.Context;

/** Hands out trackers that keep their hits in memory. */
public class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    /** Seconds between dispatches; nothing is dispatched here. */
    public void setLocalDispatchPeriod(int seconds) {
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
