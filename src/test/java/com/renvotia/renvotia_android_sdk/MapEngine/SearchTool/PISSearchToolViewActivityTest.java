package com.renvotia.renvotia_android_sdk.MapEngine.SearchTool;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renvotia.palexpo.Host;
import com.renvotia.palexpo.activities.HomeActivity;
import com.renvotia.renvotia_android_sdk.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The SDK's search screen, started for a result as its caller (the map, request 1) would, on the shipped data. */
@RunWith(RobolectricTestRunner.class)
public class PISSearchToolViewActivityTest {
    private Host host;

    @After
    public void tearDown() {
        if (host != null) host.stop();
    }

    @Test
    public void aWordListsItsPlacesAndItemsAndThePickedRowComesBackAsItsPlaceId() throws Exception {
        host = new Host(Host.shippedData());
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(host.startUntilDataLoaded());
        host.runUntil(() -> false, 500);
        home.startActivityForResult(new Intent(home, PISSearchToolViewActivity.class), 1);
        Activity search = host.next(home);
        EditText keyword = (EditText) search.findViewById(R.id.PISSearchToolViewActivityKeyWordEditText);
        ListView list = (ListView) search.findViewById(android.R.id.list);

        keyword.setText("robot");
        host.runUntil(() -> false, 300);
        assertEquals("[A01, Acme Robotics, B01, Swiss Robotics Association]", shown(list).toString());
        keyword.setText("zzz");
        host.runUntil(() -> false, 300);
        assertEquals("[]", shown(list).toString());
        keyword.setText("room");
        host.runUntil(() -> false, 300);
        assertEquals("[Room Geneva, Room Lausanne]", shown(list).toString());

        assertTrue(shadowOf(list).performItemClick(1));
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        assertEquals("SAL-S2", shadowOf(search).getResultIntent()
                .getStringExtra("com.renvotia.renvotia_android_sdk.MapEngine.SearchTool.extra.placeId"));
    }

    /** The names the list's rows show. */
    private static List<String> shown(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.PISSearchResultDisplayNameTextView)).getText().toString());
        }
        return names;
    }
}
