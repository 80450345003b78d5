package com.renvotia.palexpo.backup2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.kyleduo.switchbutton.SwitchButton;
import com.pixplicity.easyprefs.library.Prefs;
import com.renvotia.palexpo.Host;
import com.renvotia.palexpo.R;
import com.renvotia.palexpo.activities.HomeActivity;
import com.renvotia.palexpo.activities.MyVisitActivity;
import com.renvotia.palexpo.activities.MyVisitActivity2;
import com.renvotia.palexpo.application.MyApplication;
import com.renvotia.palexpo.models.congress.Congress;
import com.renvotia.palexpo.models.notes.NoteRow;
import com.renvotia.palexpo.models.notes.NotesManager;
import com.renvotia.palexpo.utils.DateUtils;
import com.renvotia.renvotia_android_sdk.External.MyPISServicesExtFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * The backup jobs from the program's start: the save button of a my-visit screen opens BackUpFragment,
 * its checks run, BackupService talks to the stand-in server on its own worker thread (as on a device;
 * Volley answers it through the main looper), the receiver drives the notification and the dialogs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackupTest {

    private static final String EMAIL = "visiteur@example.org";
    private Host host;
    private ActivityController<? extends Activity> current;
    private Activity screen;
    private int exhibitor;

    @After
    public void tearDown() {
        if (current != null) current.pause().stop().destroy(); // leaves the event bus, which outlives a test
        if (host != null) host.stop();
    }

    /** Starts the program, makes an exhibitor a favourite with a picture note (2000x1500) and a sound note (no file). */
    private void start() throws Exception {
        ((MyApplication) RuntimeEnvironment.getApplication()).setDatLoaded(false); // a new process; the flag is static
        host = new Host(Host.shippedData());
        current = Robolectric.buildActivity(HomeActivity.class).setup();
        assertTrue("data loaded", host.startUntilDataLoaded());
        NotesManager notes = NotesManager.getInstance();
        notes.get_NotesByTypeObjectAndIdObject().clear();
        notes.get_CheckedByTypeObject().clear();
        exhibitor = Congress.getInstance().getExhibitorsOrderedByName("EXPOSANTS.EXHIBITOR").get(0).id;
        try (FileOutputStream out = new FileOutputStream(MyApplication.getResourcesPathForMedia("stand.jpg"))) {
            Bitmap.createBitmap(2000, 1500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        notes.insertNoteByObject(exhibitor, "EXPOSANTS.EXHIBITOR", note("PICTURE", "stand.jpg", null), host.app);
        notes.insertNoteByObject(exhibitor, "EXPOSANTS.EXHIBITOR", note("AUDIO", null, "voice.3gp"), host.app);
        notes.insertCheckedByObject(exhibitor, "EXPOSANTS.EXHIBITOR", host.app);
        host.runUntil(() -> false, 300);
    }

    private NoteRow note(String type, String image, String record) {
        NoteRow note = new NoteRow(exhibitor, "EXPOSANTS.EXHIBITOR");
        note.setId(NotesManager.getInstance().getSequenceIdNote());
        note.setType(type);
        note.setDescription(type + " note");
        note.setImage_filename(image);
        note.setRecord_filename(record);
        return note;
    }

    /** Opens the screen this intent names; the one before it goes to the background, as on a device. */
    private Activity open(Intent intent) throws Exception {
        current.pause().stop();
        current = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        return screen = current.get();
    }

    private void network(boolean wifi, boolean mobile) {
        ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(wifi ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, wifi ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(mobile ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, mobile ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    /** Taps the save button of the screen: the backup panel opens. */
    private void openPanel() {
        screen.findViewById(R.id.my_visit_save).performClick();
        screen.getFragmentManager().executePendingTransactions();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.backup_start).getVisibility());
    }

    /** Fills the panel (sounds and pictures on) and taps start. */
    private void startBackup(String email, int qualityRadio) {
        ((EditText) screen.findViewById(R.id.backup_input_email)).setText(email);
        ((SwitchButton) screen.findViewById(R.id.backup_check_audio)).setChecked(true);
        ((SwitchButton) screen.findViewById(R.id.backup_check_photos)).setChecked(true);
        screen.findViewById(qualityRadio).performClick();
        screen.findViewById(R.id.backup_start).performClick();
    }

    private static String dialogText() {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? null : dialog.getContentView().getText().toString();
    }

    /** The BackupService intent the panel started, run as Android runs it: on the service's worker thread. */
    private Thread runService(Intent intent) throws Exception {
        assertEquals(BackupService.class.getName(), intent.getComponent().getClassName());
        BackupService service = Robolectric.buildService(BackupService.class, intent).create().get();
        Thread worker = new Thread(() -> service.onHandleIntent(intent), "BackupService");
        worker.start();
        return worker;
    }

    /** Runs the main looper task by task until the service's "started" broadcast has been handled. */
    private static void untilStarted() throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 10000;
        while (!MyBackupManager.getInstance().isBackupInProgress() && System.currentTimeMillis() < end) {
            if (looper.isIdle()) Thread.sleep(5); else looper.runOneTask();
        }
        assertTrue("backup started", MyBackupManager.getInstance().isBackupInProgress());
    }

    private Notification notification() {
        NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getAllNotifications().isEmpty() ? null : shadowOf(nm).getAllNotifications().get(0);
    }

    @Test
    public void backupOnMobileDataStoresVisitAndResizedPictureThenShowsItsDate() throws Exception {
        start();
        network(false, true);
        open(MyVisitActivity2.getStartIntent(host.app, true, false));
        openPanel();
        startBackup(" " + EMAIL + " ", R.id.backup_radio_medium);
        assertEquals(host.app.getString(R.string.backup_connection_3G), dialogText());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick(); // continue
        Intent intent = shadowOf(host.app).getNextStartedService();
        assertEquals(460, intent.getIntExtra(BackupService.PARAM_IN_BACKUP_PHOTO_QUALITY, 0));
        Thread worker = runService(intent);
        untilStarted();
        Notification progress = notification();
        assertEquals(host.app.getString(R.string.backup_process_main_data), String.valueOf(progress.extras.getCharSequence(Notification.EXTRA_TEXT)));
        Intent tap = shadowOf(progress.contentIntent).getSavedIntent();
        assertEquals(MyVisitActivity2.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra(MyVisitActivity2.ARG_SHOW_BACKUP, false));

        String success = host.app.getString(R.string.backup_success) + "\n\n" + host.app.getString(R.string.backup_succes_audio_missing);
        assertTrue(host.runUntil(() -> !worker.isAlive() && success.equals(dialogText()), 20000));
        assertNull(notification());
        String visit = host.server.visit(MyPISServicesExtFactory.getInstance().get_eventKey(), EMAIL);
        assertTrue(visit, visit.contains("\"id_object\":" + exhibitor) && visit.contains("\"image_filename\":\"stand.jpg\""));
        Map<String, byte[]> files = host.server.noteFiles();
        assertEquals(files.keySet().toString(), 1, files.size());
        assertTrue(files.keySet().iterator().next().endsWith("/stand.jpg"));
        byte[] picture = files.values().iterator().next();
        Bitmap sent = BitmapFactory.decodeByteArray(picture, 0, picture.length);
        assertTrue(sent.getWidth() + "x" + sent.getHeight(), sent.getWidth() <= 460 && sent.getHeight() <= 276 && sent.getHeight() >= 270);

        // the last backup date on both my-visit screens
        String date = DateUtils.getInstance().getBackupDate(DateUtils.getInstance().formatNewsDate(
                Prefs.getString(BackupService.PREFS_DATE_LAST_BACKUP, null)));
        assertEquals(date, ((TextView) screen.findViewById(R.id.my_visit_backup_date)).getText().toString());
        open(MyVisitActivity.getStartIntent(host.app, 0, "", true, false));
        assertEquals(date, ((TextView) screen.findViewById(R.id.my_visit_backup_date)).getText().toString());
    }

    @Test
    public void backupRefusesBadEmailNoFavouritesNoConnectionAndEndsInErrorWhenTheServerFails() throws Exception {
        start();
        network(true, false);
        open(MyVisitActivity.getStartIntent(host.app, 0, "", true, false));
        openPanel();
        for (String email : new String[]{"", "visiteur@", "visiteur example.org", "@example.org"}) {
            startBackup(email, R.id.backup_radio_small);
            assertEquals(email, host.app.getString(R.string.backup_error_email), dialogText());
        }
        NotesManager.getInstance().get_NotesByTypeObjectAndIdObject().clear();
        startBackup(EMAIL, R.id.backup_radio_small);
        assertEquals(host.app.getString(R.string.backup_error_user_data), dialogText());
        NotesManager.getInstance().insertFavoriteByObject(exhibitor, "EXPOSANTS.EXHIBITOR", host.app);
        host.runUntil(() -> true, 1000);
        network(false, false);
        startBackup(EMAIL, R.id.backup_radio_small);
        assertEquals(host.app.getString(R.string.backup_connection_no_connected), dialogText());
        assertNull(shadowOf(host.app).getNextStartedService());

        network(true, false);
        host.server.stop();
        startBackup(EMAIL, R.id.backup_radio_small);
        Thread worker = runService(shadowOf(host.app).getNextStartedService());
        String error = host.app.getString(R.string.backup_error);
        assertTrue(host.runUntil(() -> !worker.isAlive() && error.equals(dialogText()), 20000));
        assertNull(notification());
        assertNull(Prefs.getString(BackupService.PREFS_DATE_LAST_BACKUP, null));
    }

    @Test
    public void cancelStopsTheBackupWaitingForTheServer() throws Exception {
        start();
        network(true, false);
        open(MyVisitActivity2.getStartIntent(host.app, true, false));
        openPanel();
        startBackup(EMAIL, R.id.backup_radio_big);
        Intent intent = shadowOf(host.app).getNextStartedService();
        View panel = screen.findViewById(R.id.my_visit_email_container);
        assertTrue("panel closed", host.runUntil(() -> panel.getVisibility() == View.GONE, 3000));
        Thread worker = runService(intent);
        untilStarted();
        String key = MyPISServicesExtFactory.getInstance().get_eventKey();
        for (long end = System.currentTimeMillis() + 10000; host.server.visit(key, EMAIL) == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(10); // the server has the visit; its answer waits for the main looper
        }
        openPanel();
        View progress = screen.findViewById(R.id.backup_progress);
        assertEquals(View.VISIBLE, progress.getVisibility());
        screen.findViewById(R.id.backup_cancel).performClick();
        worker.join(5000);
        assertFalse("service still waiting", worker.isAlive());
        assertNull(notification());
        assertEquals(View.INVISIBLE, progress.getVisibility());
        host.runUntil(() -> false, 1000);
        assertNotEquals("no failure dialog after a cancel", host.app.getString(R.string.backup_error), dialogText());
        assertTrue(host.server.noteFiles().isEmpty());
        assertNull(Prefs.getString(BackupService.PREFS_DATE_LAST_BACKUP, null));
        assertFalse(MyBackupManager.getInstance().isBackupInProgress());
    }

    @Test
    public void photoQualitiesCapWidthAndThreeFifthsHeight() throws Exception {
        java.io.File picture = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "wide.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(2000, 1500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        Method resize = BackupService.class.getDeclaredMethod("resizePhoto", String.class, int.class);
        resize.setAccessible(true);
        int[][] sizes = {{BackupManager.PHOTO_QUALITY_SMALL, 192}, {BackupManager.PHOTO_QUALITY_MEDIUM, 276}, {BackupManager.PHOTO_QUALITY_BIG, 614}};
        for (int[] size : sizes) {
            byte[] bytes = (byte[]) resize.invoke(new BackupService(), picture.getPath(), size[0]);
            Bitmap sent = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            // 4:3 picture: the height cap (3/5 of the quality) decides
            assertEquals(size[0] + "", size[1], sent.getHeight());
            assertEquals(size[0] + "", size[1] * 4 / 3, sent.getWidth(), 1);
        }
    }
}
