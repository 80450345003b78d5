package com.renvotia.palexpo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.renvotia.palexpo.activities.HomeActivity;
import com.renvotia.palexpo.activities.exhibitors.ExhibitorListActivity;
import com.renvotia.palexpo.activities.settings.AboutActivity;
import com.renvotia.palexpo.models.congress.Congress;
import com.renvotia.palexpo.models.congress.Exhibitor;
import com.renvotia.renvotia_android_sdk.External.MyPISServicesExtFactory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import unnamed.VersionDataStore;

/**
 * Data updates from the update server, and the SDK's data getters, through the program's own start:
 * the home screen's check after the data is loaded, the download offer, the deploy and the reload.
 */
@RunWith(RobolectricTestRunner.class)
public class DataUpdateTest {

    private static final String NEW_EXHIBITOR = "Lemanic Drones";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Host host;

    @After
    public void tearDown() {
        if (host != null) host.stop();
    }

    /** Starts with the shipped data while the server holds {@code folder}; the home screen is shown. */
    private HomeActivity start(File folder) throws Exception {
        host = new Host(folder);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue("data loaded", host.startUntilDataLoaded());
        return home;
    }

    /** The server's folder: the shipped data, then a newer exhibit package with one more exhibitor. */
    private File serverWithNewExhibitor() throws Exception {
        File dir = tmp.newFolder("server");
        for (File f : Host.shippedData().listFiles()) {
            Files.copy(f.toPath(), new File(dir, f.getName()).toPath());
        }
        File versionFile = new File(dir, "version.json");
        JSONObject version = new JSONObject(new String(Files.readAllBytes(versionFile.toPath()), StandardCharsets.UTF_8));
        JSONObject versions = version.getJSONObject("dataVersion");
        versions.put("exhibitVersion", versions.getInt("exhibitVersion") + 1);
        Files.write(versionFile.toPath(), version.toString().getBytes(StandardCharsets.UTF_8));

        // the shipped archive, its exhibit database given one more exhibitor, in the same layout
        File zip = new File(dir, "exhibit.zip");
        File db = tmp.newFile("PISExhibitDB.sqlite");
        ByteArrayOutputStream rebuilt = new ByteArrayOutputStream();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
             ZipOutputStream out = new ZipOutputStream(rebuilt)) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                byte[] data = read(in);
                if (entry.getName().equals("exhibit/db/PISExhibitDB.sqlite")) {
                    Files.write(db.toPath(), data);
                    SQLiteDatabase sql = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                    ContentValues row = new ContentValues();
                    row.put("NOM_EXPOSANT", NEW_EXHIBITOR);
                    row.put("DESC_EXPOSANT", "Drones for indoor surveys.");
                    row.put("TYPE", "EXPOSANTS.EXHIBITOR");
                    row.put("SECTEUR_PRINC", "Industry.png");
                    assertTrue(sql.insert("EXPOSANTS", null, row) > 0);
                    sql.close();
                    data = Files.readAllBytes(db.toPath());
                }
                out.putNextEntry(new ZipEntry(entry.getName()));
                out.write(data);
                out.closeEntry();
            }
        }
        Files.write(zip.toPath(), rebuilt.toByteArray());
        return dir;
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[65536];
        for (int n; (n = in.read(buffer)) != -1; ) bytes.write(buffer, 0, n);
        return bytes.toByteArray();
    }

    private static boolean hasExhibitor(String name) {
        for (Exhibitor e : Congress.getInstance().getExhibitorsOrderedByName("EXPOSANTS.EXHIBITOR")) {
            if (e.name.equals(name)) return true;
        }
        return false;
    }

    /** Waits for the download offer the check makes after the data is loaded. */
    private MaterialDialog offer() throws Exception {
        assertTrue("download offered", host.runUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ShadowDialog.getLatestDialog().isShowing(), 20000));
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** The texts a screen shows, one a line. */
    private static String texts(View view) {
        StringBuilder b = new StringBuilder();
        if (view instanceof TextView) b.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) b.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return b.toString();
    }

    @Test
    @Config(qualifiers = "h2000dp")  // a tall screen, so the whole list is laid out
    public void acceptedUpdateBringsTheServersNewExhibitor() throws Exception {
        HomeActivity home = start(serverWithNewExhibitor());
        assertFalse(hasExhibitor(NEW_EXHIBITOR));
        offer().getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue("new data loaded", host.runUntil(() -> ((com.renvotia.palexpo.application.MyApplication) host.app)
                .isDataLoaded() && hasExhibitor(NEW_EXHIBITOR), 30000));
        // the app restarts on the home screen, then the exhibitors list shows the new one
        Intent restart = shadowOf(host.app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), restart.getComponent().getClassName());
        ExhibitorListActivity.startActivity(home, 0, "", "EXPOSANTS.EXHIBITOR", true);
        Intent list = shadowOf(home).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(ExhibitorListActivity.class, list).setup().get();
        host.runUntil(() -> false, 1000);
        String shown = texts(screen.getWindow().getDecorView());
        assertTrue(shown, shown.contains(NEW_EXHIBITOR));
    }

    @Test
    public void declinedUpdateKeepsTheData() throws Exception {
        start(serverWithNewExhibitor());
        offer().getActionButton(DialogAction.NEGATIVE).performClick();
        host.runUntil(() -> false, 5000);
        assertFalse(hasExhibitor(NEW_EXHIBITOR));
        assertTrue(((com.renvotia.palexpo.application.MyApplication) host.app).isDataLoaded());
        assertEquals("the stored exhibit version", 1, VersionDataStore.load(host.app).getVersionNumber("exhibitVersion"));
    }

    @Test
    public void serverThatDoesNotAnswerLeavesTheData() throws Exception {
        File folder = serverWithNewExhibitor();
        host = new Host(folder);
        host.server.stop();
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertTrue("data loaded", host.startUntilDataLoaded());
        host.runUntil(() -> false, 5000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("nothing offered", dialog == null || !dialog.isShowing());
        assertTrue(Congress.getInstance().getExhibitorsOrderedByName("EXPOSANTS.EXHIBITOR").size() > 0);
        assertFalse(hasExhibitor(NEW_EXHIBITOR));
    }

    @Test
    public void sdkDataGettersGiveTheSettingsAndDataVersions() throws Exception {
        HomeActivity home = start(Host.shippedData());
        MyPISServicesExtFactory sdk = MyPISServicesExtFactory.getInstance();
        assertEquals("http://127.0.0.1:" + Host.PORT, sdk.get_Update_base_url());
        assertEquals("http://127.0.0.1:" + Host.PORT, sdk.get_Backup_base_url());
        assertTrue(sdk.is_MyVisit_Upload_enabled());
        assertEquals("PALEXPO2026", sdk.get_eventKey());
        // the About screen lists the data packages in use with their versions
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        String html = shadowOf((android.webkit.WebView) about.findViewById(R.id.about_webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("exhibit.zip:1") && html.contains("coreengine.zip:1") && html.contains("map.zip:1"));
    }
}
