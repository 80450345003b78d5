package com.renvotia.palexpo.activities.exhibitors;

import static com.renvotia.palexpo.Visit.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvotia.palexpo.R;
import com.renvotia.palexpo.Visit;
import com.renvotia.palexpo.activities.products.ProductDetailActivity;
import com.renvotia.palexpo.activities.sessions.SessionDetailActivity;
import com.renvotia.palexpo.models.notes.NotesManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class ExhibitorDetailTest {

    private Visit visit;

    @After
    public void tearDown() {
        if (visit != null) visit.stop();
    }

    private static StickyListHeadersListView list(android.app.Activity screen) {
        return (StickyListHeadersListView) screen.findViewById(R.id.exhibitors_list);
    }

    private static Intent clickRow(android.app.Activity screen, int position) {
        list(screen).getWrappedList().performItemClick(null, position, 0);
        return Visit.next(screen);
    }

    /** Categories: a parent shows "All" and its children; "All" and a leaf show their exhibitors. */
    @Test
    public void categoryTreeAllAndLeaves() throws Exception {
        visit = new Visit();
        ExhibitorListActivity folders = visit.open(new Intent(visit.home, ExhibitorListActivity.class)
                .putExtra("tabSelected", ExhibitorListActivity.TAB_CATEGORIES).putExtra("typeObject", "EXPOSANTS.EXHIBITOR"));
        assertEquals("[: Food and drink, : Machines and automation]", rows(list(folders)).toString());

        ExhibitorSubcategoryActivity parent = visit.open(clickRow(folders, 1));
        assertEquals("Machines and automation", ((TextView) parent.findViewById(R.id.exhibitors_title)).getText().toString());
        assertEquals("[: " + parent.getString(R.string.all) + ", : Robots and cobots]", rows(list(parent)).toString());
        assertEquals("2", ((TextView) list(parent).getAdapter().getView(0, null, list(parent))
                .findViewById(R.id.item_category_exhibitors)).getText().toString());

        ExhibitorSubcategoryActivity all = visit.open(clickRow(parent, 0));
        assertEquals("[A: Acme Robotics, S: Swiss Robotics Association]", rows(list(all)).toString());
        ExhibitorSubcategoryActivity child = visit.open(clickRow(parent, 1));
        assertEquals("[A: Acme Robotics, S: Swiss Robotics Association]", rows(list(child)).toString());

        ExhibitorSubcategoryActivity leaf = visit.open(clickRow(folders, 0));
        assertEquals("[G: Geneva Tourism, H: Helvetia Foods]", rows(list(leaf)).toString());
        assertEquals(ExhibitorDetailActivity.class.getName(), clickRow(leaf, 1).getComponent().getClassName());
    }

    /** A turned screen still shows its exhibitor. */
    @Test
    public void detailKeepsItsExhibitorWhenRecreated() throws Exception {
        visit = new Visit();
        org.robolectric.android.controller.ActivityController<ExhibitorDetailActivity> screen = org.robolectric.Robolectric.buildActivity(
                ExhibitorDetailActivity.class, new Intent(visit.home, ExhibitorDetailActivity.class).putExtra("idExhibitor", 1)).setup();
        try {
            screen.recreate();
            assertEquals("Acme Robotics", text(screen.get(), R.id.detail_exhibitor_name));
        } finally {
            screen.pause().stop().destroy();
        }
    }

    /** The detail shows each section and each link opens its screen or another app. */
    @Test
    public void detailSectionsAndLinks() throws Exception {
        visit = new Visit();
        ExhibitorDetailActivity detail = visit.open(new Intent(visit.home, ExhibitorDetailActivity.class)
                .putExtra("idExhibitor", 1));
        assertEquals("Acme Robotics", text(detail, R.id.detail_exhibitor_name));
        assertEquals("Industrial robot arms and cobots.", text(detail, R.id.detail_exhibitor_description));
        assertTrue(text(detail, R.id.detail_exhibitor_location).contains("Acme Robotics"));
        assertTrue(detail.findViewById(R.id.detail_exhibitor_sector_1).getVisibility() == View.VISIBLE);
        assertEquals("acme_catalogue.pdf", text(detail, R.id.attachedfile_web_text));

        // the booth's location popup
        detail.findViewById(R.id.detail_exhibitor_location_wrapper).performClick();
        assertNotNull(detail.findViewById(R.id.location_go_to));

        // contact block: other apps (a maps app is installed)
        android.content.ComponentName maps = new android.content.ComponentName("com.example.maps", "com.example.maps.Main");
        org.robolectric.shadows.ShadowPackageManager apps = org.robolectric.Shadows.shadowOf(detail.getPackageManager());
        apps.addActivityIfNotPresent(maps);
        android.content.IntentFilter geo = new android.content.IntentFilter(Intent.ACTION_VIEW);
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        geo.addDataScheme("geo");
        apps.addIntentFilterForActivity(maps, geo);
        String[] expected = {Intent.ACTION_VIEW, Intent.ACTION_CHOOSER, Intent.ACTION_CHOOSER, Intent.ACTION_VIEW,
                ContactsContract.Intents.Insert.ACTION, Intent.ACTION_VIEW};
        int[] views = {R.id.contact_address, R.id.contact_phone, R.id.contact_email, R.id.contact_web, R.id.contact_add,
                R.id.attachedfile_web};
        for (int i = 0; i < views.length; i++) {
            detail.findViewById(views[i]).performClick();
            assertEquals(expected[i], Visit.next(detail).getAction());
        }

        // keywords, similar exhibitors (same keyword), related session and product
        assertTrue(detail.findViewById(R.id.detail_exhibitor_tags).getVisibility() == View.VISIBLE);
        ViewGroup similar = (ViewGroup) detail.findViewById(R.id.detail_exhibitor_related_exhibitors_items_wrapper);
        assertEquals("Swiss Robotics Association", text(similar.getChildAt(0), R.id.item_related_exhibitors_name));
        similar.getChildAt(0).performClick();
        assertEquals(3, Visit.next(detail).getIntExtra("idExhibitor", 0));
        ViewGroup sessions = (ViewGroup) detail.findViewById(R.id.detail_exhibitor_related_sessions_items_wrapper);
        assertEquals(4, sessions.getChildCount()); // two sessions, each with its divider
        sessions.getChildAt(0).performClick();
        assertEquals(SessionDetailActivity.class.getName(), Visit.next(detail).getComponent().getClassName());
        ViewGroup products = (ViewGroup) detail.findViewById(R.id.detail_exhibitor_related_products_items_wrapper);
        assertEquals("RoboArm X1", text(products.getChildAt(0), R.id.item_related_products_name));
        products.getChildAt(0).performClick();
        assertEquals(ProductDetailActivity.class.getName(), Visit.next(detail).getComponent().getClassName());

        // my visit
        detail.findViewById(R.id.detail_exhibitor_button_my_visit).performClick();
        assertTrue(NotesManager.getInstance().isInMyVisit("EXPOSANTS.EXHIBITOR", 1));
        assertEquals(detail.getString(R.string.detail_button_my_visit_added), text(detail, R.id.detail_exhibitor_button_my_visit));
        // and out of it again, once confirmed
        detail.findViewById(R.id.detail_exhibitor_button_my_visit).performClick();
        ((com.afollestad.materialdialogs.MaterialDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick();
        assertTrue(!NotesManager.getInstance().isInMyVisit("EXPOSANTS.EXHIBITOR", 1));

        // the change reaches the lists (a sticky event), the categories tab too, which has no exhibitor rows
        ExhibitorListActivity folders = visit.open(new Intent(visit.home, ExhibitorListActivity.class)
                .putExtra("tabSelected", ExhibitorListActivity.TAB_CATEGORIES).putExtra("typeObject", "EXPOSANTS.EXHIBITOR"));
        assertEquals(2, list(folders).getAdapter().getCount());
        assertNull("event handled", de.greenrobot.event.EventBus.getDefault()
                .getStickyEvent(com.renvotia.palexpo.models.congress.Exhibitor.class));
    }

    static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
