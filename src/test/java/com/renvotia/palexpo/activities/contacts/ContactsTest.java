package com.renvotia.palexpo.activities.contacts;

import static com.renvotia.palexpo.Visit.rows;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvotia.palexpo.R;
import com.renvotia.palexpo.Visit;
import com.renvotia.palexpo.activities.sessions.SessionDetailActivity;
import com.renvotia.palexpo.models.notes.NotesManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    private Visit visit;

    @After
    public void tearDown() {
        if (visit != null) visit.stop();
    }

    private ContactListActivity list(String role) throws Exception {
        return visit.open(new Intent(visit.home, ContactListActivity.class).putExtra("tabSelected", 0)
                .putExtra("searchString", "").putExtra("typeObject", role));
    }

    private static StickyListHeadersListView listView(android.app.Activity screen) {
        return (StickyListHeadersListView) screen.findViewById(R.id.contacts_list);
    }

    /** Speakers and authors each list their own contacts; a speaker's detail shows them and opens their sessions; the my-visit tab, searched, shows the speakers found. */
    @Test
    public void speakersAuthorsAndDetail() throws Exception {
        visit = new Visit();
        ContactListActivity speakers = list("CONTACTS.SPEAKER");
        assertEquals("[D: Doe Jane]", rows(listView(speakers), R.id.item_contact_name).toString());
        assertEquals("[S: Smith John]", rows(listView(list("CONTACTS.AUTHOR")), R.id.item_contact_name).toString());

        listView(speakers).getWrappedList().performItemClick(null, 0, 0);
        ContactDetailActivity detail = visit.open(Visit.next(speakers));
        assertEquals("Robotics engineer at Acme.", ((TextView) detail.findViewById(R.id.detail_contact_description)).getText().toString());
        ViewGroup sessions = (ViewGroup) detail.findViewById(R.id.detail_contact_related_sessions_items_as_speaker_wrapper);
        sessions.getChildAt(0).performClick();
        assertEquals(SessionDetailActivity.class.getName(), Visit.next(detail).getComponent().getClassName());
        ViewGroup interventions = (ViewGroup) detail.findViewById(R.id.detail_contact_related_interventions_as_speaker_items_wrapper);
        interventions.getChildAt(0).performClick();
        assertEquals(3, Visit.next(detail).getIntExtra("ID_SESSION", 0));

        NotesManager.getInstance().insertFavoriteByObject(1, "CONTACTS.SPEAKER", visit.home);
        NotesManager.getInstance().insertFavoriteByObject(2, "CONTACTS.SPEAKER", visit.home); // speaker of session 2
        ContactListActivity myVisit = visit.open(new Intent(visit.home, ContactListActivity.class)
                .putExtra("tabSelected", ContactListActivity.TAB_ALPHABETICAL_MYVISIT).putExtra("typeObject", "CONTACTS.SPEAKER"));
        visit.search(myVisit, "nothing like it");
        assertEquals("[]", rows(listView(myVisit), R.id.item_contact_name).toString());
        visit.search(myVisit, "jane");
        assertEquals("[D: Doe Jane]", rows(listView(myVisit), R.id.item_contact_name).toString());
    }
}
