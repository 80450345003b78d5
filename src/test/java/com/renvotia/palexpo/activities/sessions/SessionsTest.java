package com.renvotia.palexpo.activities.sessions;

import static com.renvotia.palexpo.Visit.rows;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvotia.palexpo.R;
import com.renvotia.palexpo.Visit;
import com.renvotia.palexpo.activities.contacts.ContactDetailActivity;
import com.renvotia.palexpo.models.congress.Congress;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class SessionsTest {

    private Visit visit;

    @After
    public void tearDown() {
        if (visit != null) visit.stop();
    }

    private static StickyListHeadersListView list(android.app.Activity screen) {
        return (StickyListHeadersListView) screen.findViewById(R.id.sessions_list);
    }

    private static java.util.List<String> names(StickyListHeadersListView list) {
        java.util.List<String> names = new java.util.ArrayList<>();
        for (String row : rows(list, R.id.item_sessions_name)) names.add(row.substring(row.indexOf(": ") + 2));
        return names;
    }

    /** Tabs keep the sessions of their type (no intervention); a category opens its sessions; the detail links out. */
    @Test
    public void sessionTabsCategoriesAndDetail() throws Exception {
        visit = new Visit();
        SessionListActivity screen = visit.open(new Intent(visit.home, SessionListActivity.class)
                .putExtra("tabSelected", SessionListActivity.TAB_CATEGORIES).putExtra("searchString", "")
                .putExtra("typeObject", "SESSIONS.SESSION"));
        assertEquals("[: Hands-on sessions, : Talks in the rooms]", rows(list(screen), R.id.item_sessions_name).toString());

        screen.findViewById(R.id.sessions_tab_type).performClick();
        visit.run(800);
        assertEquals("[Keynote: Opening keynote, Workshop: Cobots workshop]",
                rows(list(screen), R.id.item_sessions_name).toString());
        screen.findViewById(R.id.sessions_tab_date).performClick();
        visit.run(800);
        assertEquals(2, list(screen).getAdapter().getCount());
        // every session is over (March 2026): the list shows its top
        assertEquals(0, list(screen).getWrappedList().getSelectedItemPosition());

        // a category row opens its sessions
        screen.findViewById(R.id.sessions_tab_category).performClick();
        visit.run(800);
        list(screen).getWrappedList().performItemClick(null, 0, 0);
        SessionSubcategoryActivity workshops = visit.open(Visit.next(screen));
        StickyListHeadersListView sessions = (StickyListHeadersListView) workshops.findViewById(R.id.sessions_list);
        assertEquals("[Cobots workshop, Cobots in the food trade]", names(sessions).toString());

        // the detail of the workshop: calendar, speaker, intervention
        SessionDetailActivity detail = visit.open(new Intent(visit.home, SessionDetailActivity.class)
                .putExtra("ID_SESSION", 2));
        assertEquals("Cobots workshop", ((TextView) detail.findViewById(R.id.detail_session_name)).getText().toString());
        detail.findViewById(R.id.detail_session_button_calendar).performClick();
        Intent calendar = Visit.next(detail);
        assertEquals(Intent.ACTION_EDIT, calendar.getAction());
        assertEquals("vnd.android.cursor.item/event", calendar.getType());
        ViewGroup speakers = (ViewGroup) detail.findViewById(R.id.detail_session_related_contacts_items_as_speaker_wrapper);
        speakers.getChildAt(0).performClick();
        Intent speaker = Visit.next(detail);
        assertEquals(ContactDetailActivity.class.getName(), speaker.getComponent().getClassName());
        ViewGroup interventions = (ViewGroup) detail.findViewById(R.id.detail_session_related_sessions_items_as_intervention_wrapper);
        interventions.getChildAt(0).performClick();
        Intent intervention = Visit.next(detail);
        assertEquals(3, Congress.getInstance().getSessionById(intervention.getIntExtra("ID_SESSION", 0)).id);
        visit.open(intervention);
        visit.open(speaker);

        // a session added to the visit reaches the lists, the categories tab too
        detail.findViewById(R.id.detail_session_button_my_visit).performClick();
        SessionListActivity folders = visit.open(new Intent(visit.home, SessionListActivity.class)
                .putExtra("tabSelected", SessionListActivity.TAB_CATEGORIES).putExtra("typeObject", "SESSIONS.SESSION"));
        assertEquals(2, list(folders).getAdapter().getCount());
        assertEquals("event handled", null, de.greenrobot.event.EventBus.getDefault()
                .getStickyEvent(com.renvotia.palexpo.models.congress.Session.class));
        SessionListActivity myVisit = visit.open(new Intent(visit.home, SessionListActivity.class)
                .putExtra("tabSelected", SessionListActivity.TAB_DATE_MYVISIT).putExtra("typeObject", "SESSIONS.SESSION"));
        assertEquals("[Cobots workshop]", names(list(myVisit)).toString());
    }

    /** The date tab shows the first session not begun yet (here the workshop, as if held tomorrow). */
    @Test
    public void dateTabScrollsToTheNextSession() throws Exception {
        visit = new Visit();
        java.lang.reflect.Field start = com.renvotia.palexpo.models.congress.Session.class.getDeclaredField("dateStart");
        start.setAccessible(true);
        start.set(Congress.getInstance().getSessionById(2), new java.util.Date(System.currentTimeMillis() + 86400000L));
        SessionListActivity screen = visit.open(new Intent(visit.home, SessionListActivity.class)
                .putExtra("tabSelected", SessionListActivity.TAB_DATE).putExtra("typeObject", "SESSIONS.SESSION"));
        assertEquals("[Opening keynote, Cobots workshop]", names(list(screen)).toString());
        assertEquals(1, list(screen).getWrappedList().getSelectedItemPosition());
    }
}
