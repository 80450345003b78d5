package com.renvotia.palexpo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.renvotia.palexpo.Host;
import com.renvotia.palexpo.R;
import com.renvotia.palexpo.activities.base.BaseMenuActivity;
import com.renvotia.palexpo.activities.forms.FormCreateActivity;
import com.renvotia.palexpo.activities.parkings.ParkingSelectorActivity;
import com.renvotia.palexpo.activities.parkings.ParkingsActivity;
import com.renvotia.palexpo.activities.settings.PrivacyActivity;
import com.renvotia.palexpo.models.Menu;
import com.renvotia.palexpo.models.user.User;
import com.renvotia.renvotia_android_sdk.MapEngine.DynamicForms.PISDynamicFormsFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * Parking, profile, about, access info, local pages and settings, each opened from the drawer after
 * the program's start.
 */
@RunWith(RobolectricTestRunner.class)
public class VisitorPagesJobsTest {

    private Host host;

    @After
    public void tearDown() {
        if (host != null) host.stop();
    }


    private Activity fromDrawer(BaseMenuActivity screen, int title) throws Exception {
        for (MenuItem item : Menu.getInstance(screen).getItems()) {
            if (item.getTitle().toString().equals(screen.getString(title))) screen.onClick(null, item);
        }
        return host.next(screen);
    }

    private static void pick(Activity selector, int grid, String name) {
        GridView view = (GridView) selector.findViewById(grid);
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            if (name.equals(view.getAdapter().getItem(i))) view.performItemClick(view.getChildAt(i), i, i);
        }
    }

    @Test
    public void parkingProfileAboutLocalPagesAndSettingsFromTheDrawer() throws Exception {
        host = new Host(Host.shippedData());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue("data loaded", host.startUntilDataLoaded());
        host.runUntil(() -> false, 300);

        // Job 6: the parkings of the data; building, level and section chosen, saved and shown again
        Activity parkings = fromDrawer(home, R.string.item_menu_parking);
        assertTrue(parkings instanceof ParkingsActivity);
        ListView list = (ListView) parkings.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount()); // the header and the one car park
        parkings.findViewById(R.id.parkings_button).performClick();
        Intent asked = shadowOf(parkings).peekNextStartedActivityForResult().intent;
        Activity selector = host.next(parkings);
        assertTrue(selector instanceof ParkingSelectorActivity);
        pick(selector, R.id.parking_selector_buildings_grid, "P1");
        host.runUntil(() -> false, 300);
        assertEquals("-1", ((TextView) ((GridView) selector.findViewById(R.id.parking_selector_levels_grid)).getAdapter().getView(0, null, null).findViewById(R.id.item_parking_selector_text)).getText().toString());
        pick(selector, R.id.parking_selector_levels_grid, "-2");
        host.runUntil(() -> false, 300);
        pick(selector, R.id.parking_selector_section_grid, "C");
        host.runUntil(() -> false, 300);
        selector.findViewById(R.id.parking_selector_button_save).performClick();
        assertTrue(selector.isFinishing());
        shadowOf(parkings).receiveResult(asked, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        assertEquals("P1/-2/C", User.getInstance().getParkingPlace());
        SQLiteDatabase db = SQLiteDatabase.openDatabase(host.app.getDatabasePath("PISUserDB.sqlite").getPath(), null, 0);
        try (Cursor row = db.rawQuery("SELECT PLACE_PARC FROM UTILISATEUR", null)) {
            assertTrue(row.moveToFirst());
            assertEquals("P1/-2/C", row.getString(0));
        }
        db.close();
        String shown = ((TextView) parkings.findViewById(R.id.parkings_button_parking_selected)).getText().toString();
        Activity again = fromDrawer(home, R.string.item_menu_parking);
        assertEquals(shown, ((TextView) again.findViewById(R.id.parkings_button_parking_selected)).getText().toString());
        assertTrue(shown, shown.startsWith(java.text.MessageFormat.format(again.getString(R.string.parkings_button_building), "P1") + "\n"));
        assertTrue(shown, shown.contains("-2") && shown.endsWith("C"));

        // Job 7: the profile: email and phone checked, saved and sent through the dynamic forms
        assertTrue("forms loaded", host.runUntil(() -> PISDynamicFormsFactory.getInstance().is_initialized(), 5000));
        Activity profile = fromDrawer(home, R.string.item_menu_profile);
        assertTrue(profile instanceof FormCreateActivity);
        profile.findViewById(R.id.detail_form_privacy_link).performClick();
        assertEquals(PrivacyActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        ((EditText) profile.findViewById(R.id.detail_form_create_email)).setText("visitor@example.com");
        ((EditText) profile.findViewById(R.id.detail_form_create_phone)).setText("+41 22 000 00 99");
        profile.findViewById(R.id.detail_form_create_save).performClick();
        assertTrue(profile.isFinishing());
        assertEquals("visitor@example.com", PISDynamicFormsFactory.getInstance().get_TextValue("email"));
        assertEquals("+41 22 000 00 99", PISDynamicFormsFactory.getInstance().get_TextValue("phone"));
        assertTrue("sent", host.runUntil(() -> host.server.received("/forms").size() > 0, 10000));
        assertTrue(host.server.received("/forms").get(0).text().contains("visitor@example.com"));
        // a wrong email keeps the saved one; an emptied phone is reset
        profile = fromDrawer(home, R.string.item_menu_profile);
        assertEquals("visitor@example.com", ((EditText) profile.findViewById(R.id.detail_form_create_email)).getText().toString());
        ((EditText) profile.findViewById(R.id.detail_form_create_email)).setText("visitor@");
        ((EditText) profile.findViewById(R.id.detail_form_create_phone)).setText("");
        profile.findViewById(R.id.detail_form_create_save).performClick();
        host.runUntil(() -> false, 300);
        assertEquals("visitor@example.com", PISDynamicFormsFactory.getInstance().get_TextValue("email"));
        assertEquals(null, PISDynamicFormsFactory.getInstance().get_TextValue("phone"));

        // Job 8: about shows the app and data versions; access info and a local page show the data's pages
        Activity about = fromDrawer(home, R.string.item_menu_about);
        String page = shadowOf((WebView) about.findViewById(R.id.about_webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("VERSION " + host.app.getPackageManager().getPackageInfo(host.app.getPackageName(), 0).versionName));
        assertTrue(page, page.contains("exhibit.zip:"));
        Activity access = fromDrawer(home, R.string.item_menu_access_info);
        assertTrue(shadowOf((WebView) access.findViewById(R.id.access_info_map)).getLastLoadDataWithBaseURL().data.contains("<body>"));
        Activity local = fromDrawer(home, R.string.item_menu_journal_congres);
        WebView web = (WebView) local.findViewById(R.id.local_webview_map);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, new File(url.substring("file://".length())).isFile());
        // links out go to other apps; a link to another local page stays in the view, read from the data
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:+41220000001"));
        assertEquals("tel:+41220000001", shadowOf(local).getNextStartedActivity().getDataString());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///android_asset/html/site_sfo.html");
        url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, new File(url.substring("file://".length())).isFile());

        // the reduced-mobility switch, in the preferences the map reads
        Activity settings = fromDrawer(home, R.string.item_menu_settings);
        SwitchButton reduced = (SwitchButton) settings.findViewById(R.id.settings_switch_reduced_mobility);
        assertFalse(reduced.isChecked());
        reduced.setChecked(true);
        assertTrue(host.app.getSharedPreferences(host.app.getPackageName(), Context.MODE_PRIVATE)
                .getBoolean("PISRoutingForHandicappedEnabled", false));
        assertTrue(((SwitchButton) fromDrawer(home, R.string.item_menu_settings)
                .findViewById(R.id.settings_switch_reduced_mobility)).isChecked());
    }

    /** A link to another local page, as WebView reports it from Android 7 on, is read from the data. */
    @Test
    public void localPageLinkFromAWebResourceRequest() throws Exception {
        host = new Host(Host.shippedData());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue("data loaded", host.startUntilDataLoaded());
        WebView web = (WebView) fromDrawer(home, R.string.item_menu_journal_congres).findViewById(R.id.local_webview_map);
        final android.net.Uri link = android.net.Uri.parse("file:///android_asset/html/site_sfo.html");
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, new android.webkit.WebResourceRequest() {
            public android.net.Uri getUrl() { return link; }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return new java.util.HashMap<>(); }
        }));
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.endsWith("site_sfo.html") && new File(url.substring("file://".length())).isFile());
    }
}
