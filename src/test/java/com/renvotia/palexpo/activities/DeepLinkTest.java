package com.renvotia.palexpo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import com.renvotia.palexpo.R;
import com.renvotia.palexpo.Visit;
import com.renvotia.palexpo.activities.exhibitors.ExhibitorDetailActivity;
import com.renvotia.palexpo.activities.sessions.SessionDetailActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    private static final String LINK = "com.renvotia.palexpo://palexpo/";

    private Visit visit;

    @After
    public void tearDown() {
        if (visit != null) visit.stop();
    }

    /** The link a running program receives; the screen it opens (null: none). */
    private Intent follow(String link) throws Exception {
        HomeActivity home = visit.open(new Intent(Intent.ACTION_VIEW, Uri.parse(LINK + link))
                .setClass(visit.home, HomeActivity.class));
        return shadowOf(home).getNextStartedActivity();
    }

    private String lastError() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((com.afollestad.materialdialogs.MaterialDialog) dialog).getContentView().getText().toString();
    }

    /** A link that starts the program opens its screen once the data is loaded; each kind of link opens its own. */
    @Test
    public void linksOpenTheirScreens() throws Exception {
        visit = new Visit(LINK + "exhibitor/2");
        Intent first = shadowOf(visit.home).getNextStartedActivity();
        assertEquals(ExhibitorDetailActivity.class.getName(), first.getComponent().getClassName());
        assertEquals(2, first.getIntExtra("idExhibitor", 0));
        visit.open(first);

        Intent session = follow("session/3");
        assertEquals(SessionDetailActivity.class.getName(), session.getComponent().getClassName());
        assertEquals(3, session.getIntExtra("ID_SESSION", 0));
        Intent map = follow("goto/STA-A01");
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(2, map.getIntExtra("ARGS_MAP_ACTION", 0));
        assertEquals("STA-A01", map.getStringExtra("ARGS_PLACE_ID"));
        assertEquals(1, follow("center/STA-A02").getIntExtra("ARGS_MAP_ACTION", 0));
        // the first keyword wins; the id is the last segment
        assertEquals(1, follow("news/exhibitor/1").getIntExtra("idExhibitor", 0));
    }

    /** A link that started the program opens its screen once: a later data reload opens nothing again. */
    @Test
    public void startLinkOpensOnce() throws Exception {
        visit = new Visit(LINK + "exhibitor/2");
        assertEquals(ExhibitorDetailActivity.class.getName(), shadowOf(visit.home).getNextStartedActivity().getComponent().getClassName());
        com.renvotia.renvotia_android_sdk.External.MyPISServicesExtFactory.getInstance().notifyExtServicesReady(1);
        visit.run(2500);
        assertNull(shadowOf(visit.home).getNextStartedActivity());
    }

    /** An unknown id, or a news the visitor never received, opens nothing and says so. */
    @Test
    public void unknownIdsAreReported() throws Exception {
        visit = new Visit();
        assertNull(follow("exhibitor/99"));
        assertEquals(visit.home.getString(R.string.error_message_exhibitor_doesnot_exists), lastError());
        assertNull(follow("session/abc"));
        assertEquals(visit.home.getString(R.string.error_message_session_doesnot_exists), lastError());
        assertNull(follow("news/N1"));
        assertEquals(visit.home.getString(R.string.error_message_news_doesnot_exists), lastError());
    }
}
