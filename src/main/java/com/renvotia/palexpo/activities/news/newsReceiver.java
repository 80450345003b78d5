/*
 * Reveals an alert view when a news-notified broadcast arrives. getIntentNewsNotify builds that
 * broadcast, and getMyNewsIntentFilter builds the matching filter used to register the receiver.
 * The view to reveal is held by the receiver and supplied through set_AlertView.
 */
package com.renvotia.palexpo.activities.news;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

public class newsReceiver extends BroadcastReceiver {
    //-------------------------------------------------------------------------------------
    // CONSTANTS
    public static final String NAME_NEWS_INTENT = 	"com.renvotia.palexpo.activities.news.newsReceiver.NEWS_INTENT";
    public static final String ACTION_NEWS_NOTIFIED = "com.renvotia.palexpo.activities.news.newsReceiver.ACTION_NOTIFIED";

    //--------------------------------------------------------------------------------------
    // VARIABLES
    private View _AlertView;

    //-------------------------------------------------------------------------------------
    // OVERRIDES / ABSTRACT METHODS
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Only ACTION_NEWS_NOTIFIED is handled and other actions are ignored; with no alert view
        // set, the broadcast does nothing.
        switch (action) {
            case ACTION_NEWS_NOTIFIED:

                // show the alert view if it is hidden
                if (get_AlertView() != null)
                    if (get_AlertView().getVisibility() == View.GONE)
                        get_AlertView().setVisibility(View.VISIBLE);

                break;
        }
    }

    //-------------------------------------------------------------------------------------
    // PUBLIC METHODS

    public static IntentFilter getMyNewsIntentFilter() {
        IntentFilter ourFilter = null;

        ourFilter = new IntentFilter(NAME_NEWS_INTENT);
        // The filter matches either action string, so it accepts the intent from
        // getIntentNewsNotify, whose action ends up as ACTION_NEWS_NOTIFIED.
        ourFilter.addAction(ACTION_NEWS_NOTIFIED);

        return(ourFilter);
    }

    public static Intent getIntentNewsNotify() {
        Intent out = null;

        out = new Intent(NAME_NEWS_INTENT);

        // setAction overwrites the action given to the constructor, so the sent action is
        // ACTION_NEWS_NOTIFIED rather than NAME_NEWS_INTENT.
        out.setAction(ACTION_NEWS_NOTIFIED);

        return(out);
    }

    public View get_AlertView() {
        return _AlertView;
    }

    public void set_AlertView(View _AlertView) {
        this._AlertView = _AlertView;
    }
}
