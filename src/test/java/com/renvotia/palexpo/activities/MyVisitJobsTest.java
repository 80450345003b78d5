package com.renvotia.palexpo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pixplicity.easyprefs.library.Prefs;
import com.renvotia.palexpo.Host;
import com.renvotia.palexpo.R;
import com.renvotia.palexpo.activities.base.BaseMenuActivity;
import com.renvotia.palexpo.activities.exhibitors.ExhibitorListActivity;
import com.renvotia.palexpo.activities.news.newsListActivity;
import com.renvotia.palexpo.activities.notes.NotePreviewActivity;
import com.renvotia.palexpo.application.MyApplication;
import com.renvotia.palexpo.models.Menu;
import com.renvotia.palexpo.models.congress.Congress;
import com.renvotia.palexpo.models.notes.NotesManager;
import com.renvotia.palexpo.models.user.News;
import com.renvotia.palexpo.models.user.Note;
import com.renvotia.palexpo.models.user.User;
import com.renvotia.palexpo.utils.DateUtils;

import com.renvotia.renvotia_android_sdk.CoreEngine.Notification.PISNotificationFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

import unnamed.NotificationHistory;
import unnamed.ScheduledNotification;

/**
 * The two my-visit screens, the news screens and the user database rows beneath the older one,
 * from the program's start.
 */
@RunWith(RobolectricTestRunner.class)
public class MyVisitJobsTest {

    private Host host;

    @After
    public void tearDown() {
        if (host != null) host.stop();
    }


    private static void openFromDrawer(BaseMenuActivity screen, int title) {
        for (MenuItem item : Menu.getInstance(screen).getItems()) {
            if (item.getTitle().toString().equals(screen.getString(title))) screen.onClick(null, item);
        }
    }

    private static TextView textIn(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = textIn(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void myVisitScreensShowTheVisitByKindAndTheOlderScreenItsUserRowsAndNews() throws Exception {
        host = new Host(Host.shippedData());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue("data loaded", host.startUntilDataLoaded());
        host.runUntil(() -> false, 300);
        NotesManager notes = NotesManager.getInstance();
        notes.insertFavoriteByObject(1, "EXPOSANTS.EXHIBITOR", home);
        notes.insertFavoriteByObject(2, "EXPOSANTS.EXHIBITOR", home);
        notes.insertFavoriteByObject(3, "EXPOSANTS.ASSOCIATION", home);
        notes.insertFavoriteByObject(1, "SESSIONS.SESSION", home);
        Prefs.putString("prefsLastBackup", "16/12/2026 18:30:00");

        // Job 3: the drawer's "My visit": one row per kind of the settings' menu, with its count
        openFromDrawer(home, R.string.item_menu_my_visit);
        Activity myVisit = host.next(home);
        assertTrue(myVisit instanceof MyVisitActivity2);
        RecyclerView menu = (RecyclerView) myVisit.findViewById(R.id.my_visit_menu_list);
        assertEquals(Menu.getInstance(myVisit).getmListMyVisitMenu().size(), menu.getAdapter().getItemCount());
        // the settings list exhibitors, associations, sessions, speakers and products, in that order
        String[] counts = {"2", "1", "1", "0", "0"};
        for (int i = 0; i < counts.length; i++) {
            assertEquals(counts[i], ((TextView) menu.getChildAt(i).findViewById(R.id.item_myvisit_drawer_list_count)).getText().toString());
        }
        assertEquals(myVisit.getString(R.string.item_menu_associations),
                ((TextView) menu.getChildAt(1).findViewById(R.id.item_myvisit_drawer_list_text)).getText().toString());
        View exhibitorsRow = menu.getChildAt(0);
        assertEquals(DateUtils.getInstance().getBackupDate(DateUtils.getInstance().formatNewsDate("16/12/2026 18:30:00")),
                ((TextView) myVisit.findViewById(R.id.my_visit_backup_date)).getText().toString());
        // a row opens that list on its my-visit tab, which shows the favourites
        exhibitorsRow.findViewById(R.id.item_myvisit_drawer_list).performClick();
        Activity list = host.next(myVisit);
        assertTrue(list instanceof ExhibitorListActivity);
        assertNotNull(textIn(list.getWindow().getDecorView(), "Acme Robotics"));
        assertNotNull(textIn(list.getWindow().getDecorView(), "Helvetia Foods"));

        // The user database: a general note on an exhibitor writes the note and its my-visit row
        Congress congress = Congress.getInstance();
        User user = User.getInstance();
        assertTrue(user.saveGeneralNote(new Note(congress.getExhibitorById(2), null, null, "Taste the cheese", null, null)));
        SQLiteDatabase db = SQLiteDatabase.openDatabase(host.app.getDatabasePath("PISUserDB.sqlite").getPath(), null, 0);
        try (Cursor rows = db.rawQuery("SELECT DESC_NOTE, ID_EXPOSANT, VISITE FROM NOTES ORDER BY ID_NOTE", null)) {
            assertEquals(2, rows.getCount());
            rows.moveToFirst();
            assertEquals("Taste the cheese", rows.getString(0));
            assertEquals(2, rows.getInt(1));
            rows.moveToNext();
            assertEquals(null, rows.getString(0));
            assertEquals(2, rows.getInt(1));
            assertEquals(0, rows.getInt(2));
        }
        // news the SDK wrote on receiving two notifications
        db.execSQL("INSERT INTO user_notifications (ID_NOTIF, DECLENCHEMENT, TITRE_NOTIF, TEXTE_NOTIF, NAME_EXP_SESS,"
                + " TYPE_EXP_SESS, ID_EXP_SESS, FLAG_VUE, FLAG_DISPLAY) VALUES (?,?,?,?,?,?,?,0,1), (?,?,?,?,?,?,?,0,1)",
                new Object[]{"N1", "16/12/2026 09:00:00", "Welcome", "Doors open", "Acme Robotics", "EXPOSANTS.EXHIBITOR", 1,
                        "N2", "16/12/2026 11:00:00", "Keynote soon", "Hall 1", "Opening keynote", "SESSIONS.SESSION", 1});
        db.close();
        // read back as the app does after each data load
        MyApplication.chooseDB(MyApplication.DB_USER);
        user.initialize();
        MyApplication.chooseDB(MyApplication.DB_EXHIBIT);
        user.orderNotes();
        assertEquals(1, user.getNotes().size());
        assertEquals(1, user.getExhibitorsTypeExhibitorOnMyVisit().size());
        assertEquals("N2", user.getNews().get(0).id);
        assertEquals(2, user.getNumberNewsNotSeen());

        // Job 4: the older my-visit screen from the old menu, its tabs over User's lists
        list.findViewById(R.id.exhibitors_menu_button).findViewById(R.id.button).performClick();
        host.runUntil(() -> false, 1000);
        View oldMenu = ((android.app.DialogFragment) list.getFragmentManager().findFragmentByTag("MENU_FRAGMENT")).getView();
        ((View) textIn(oldMenu, list.getString(R.string.item_menu_my_visit)).getParent()).performClick();
        Activity oldVisit = host.next(list);
        assertTrue(oldVisit instanceof MyVisitActivity);
        oldVisit.findViewById(R.id.my_visit_tab_notes).performClick();
        host.runUntil(() -> false, 300);
        ListView rows = (ListView) ((se.emilsjolander.stickylistheaders.StickyListHeadersListView)
                oldVisit.findViewById(R.id.my_visit_list)).getWrappedList();
        assertEquals(1, rows.getAdapter().getCount());
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Activity preview = host.next(oldVisit);
        assertTrue(preview instanceof NotePreviewActivity);
        assertNotNull(textIn(preview.getWindow().getDecorView(), "Taste the cheese"));
        oldVisit.findViewById(R.id.my_visit_tab_news).performClick();
        host.runUntil(() -> false, 300);
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("N2", ((News) rows.getAdapter().getItem(0)).id);
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        Activity news = host.next(oldVisit);
        assertTrue(news instanceof DetailNewsActivity);
        assertEquals("Welcome", ((TextView) news.findViewById(R.id.detail_news_title)).getText().toString());
        assertTrue(user.getNewsById("N1").seen);
        oldVisit.findViewById(R.id.my_visit_tab_exhibitors).performClick();
        host.runUntil(() -> false, 300);
        assertEquals(1, rows.getAdapter().getCount());

        // Job 5: a news deep link opens the news and marks it seen; the drawer opens the flash infos
        Activity linked = Robolectric.buildActivity(HomeActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("com.renvotia.palexpo://app/news/N2")).setClassName(host.app, HomeActivity.class.getName())).setup().get();
        host.runUntil(() -> false, 300);
        Activity newsDetail = host.next(linked);
        assertEquals("Keynote soon", ((TextView) newsDetail.findViewById(R.id.detail_news_title)).getText().toString());
        assertEquals(0, user.getNumberNewsNotSeen());
        // two notifications received, the SDK keeping each in its history: the newest is listed first
        PISNotificationFactory factory = PISNotificationFactory.getInstance();
        NotificationHistory history = new NotificationHistory(host.app);
        history.saveStatus(factory.getNotificationById("1"), null, TimeZone.getDefault().getID(), true);
        Thread.sleep(1100);
        history.saveStatus(factory.getNotificationById("3"), null, TimeZone.getDefault().getID(), true);
        openFromDrawer(home, R.string.item_menu_flash_infos);
        Activity newsList = host.next(home);
        assertTrue(newsList instanceof newsListActivity);
        ListView received = (ListView) newsList.findViewById(R.id.PISNotificationsViewFragmentResultListView);
        assertEquals(2, received.getAdapter().getCount());
        assertEquals("3", ((ScheduledNotification) received.getAdapter().getItem(0)).getNotifId());
        assertEquals("1", ((ScheduledNotification) received.getAdapter().getItem(1)).getNotifId());
    }
}
