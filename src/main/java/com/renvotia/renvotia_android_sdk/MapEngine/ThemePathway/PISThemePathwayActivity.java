/*
 * Shows the theme pathways whose time window contains the current moment as a list, and records
 * every other pathway as hidden. The list is rebuilt from the shared PISThemePathwaySingleton on
 * each onResume, so pathways loaded or expired while the screen was away appear on return; onPause
 * detaches the close listener that onResume attaches.
 */
package com.renvotia.renvotia_android_sdk.MapEngine.ThemePathway;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.renvotia.renvotia_android_sdk.CoreEngine.Settings.bo.PISCoreEngineSettings;
import com.renvotia.renvotia_android_sdk.R;

import java.util.ArrayList;
import java.util.Date;

import unnamed.DateTimeUtils;
import unnamed.ThemePathwayListAdapter;
import unnamed.ThematicPathway;

public class PISThemePathwayActivity extends ListActivity {

    /*   ListView  */
    private ThemePathwayListAdapter adapter;

    /*   Close button  */
    private TextView legendClose;

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.pisthemepathway_interface);

        // The adapter is created once per activity instance and refilled in onResume, which only
        // fills it while it is non-null.
        adapter = new ThemePathwayListAdapter(getBaseContext(), R.id.TextView01);
        setListAdapter(adapter);

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    protected void onPause() {

        if(legendClose != null) {
            legendClose.setOnClickListener(null);
        }

        super.onPause();
    }

    @Override
    protected void onResume() {

        //Create button close action
        legendClose = (TextView) findViewById(R.id.PISThemePathwaysLegendClose);
        // Closing ends the activity; the listener is set again on every resume because onPause
        // clears it.
        legendClose.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if(adapter != null) {

            /* Reset the list */
            adapter.clear();

            /* Get the current date */
            PISCoreEngineSettings settings = PISCoreEngineSettings.getFromPreferences(getApplicationContext());
            Date current = new Date();
            // Without stored app settings, the device clock's time is used instead of the app's
            // configured GMT.
            if (settings != null && settings.get_appSettings() != null) {
                current = DateTimeUtils.currentDateIn(settings.get_appSettings().getAppGMT());
            }

            /* add active pathways to the list, hide the others */
            ArrayList<ThematicPathway> tps = PISThemePathwaySingleton.getInstance().getPathways();
            for (int i = 0; i < tps.size(); i++) {
                // Entries lacking a pathway object or either bound are skipped entirely: they are
                // neither listed nor marked hidden.
                if(tps.get(i) == null || tps.get(i).getStartDate() == null || tps.get(i).getEndDate() == null) {
                    continue;
                }
                // Both bounds are exclusive, so a pathway starting exactly at current is not yet
                // listed and one ending exactly at current is no longer listed.
                if ( tps.get(i).getStartDate().before(current) && tps.get(i).getEndDate().after(current)) {
                    adapter.add(tps.get(i));
                }
                else
                {
                    // Stores the hidden state in shared preferences, where it stays until
                    // setDisplayed or applyDisplayed stores true again.
                    PISThemePathwaySingleton.setDisplayed(getApplicationContext(), tps.get(i).getId(), false);
                }
            }
        }

        super.onResume();
    }


}
