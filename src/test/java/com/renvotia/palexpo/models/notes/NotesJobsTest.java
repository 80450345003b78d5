package com.renvotia.palexpo.models.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.renvotia.palexpo.Host;
import com.renvotia.palexpo.R;
import com.renvotia.palexpo.activities.HomeActivity;
import com.renvotia.palexpo.activities.contacts.ContactDetailActivity;
import com.renvotia.palexpo.activities.exhibitors.ExhibitorDetailActivity;
import com.renvotia.palexpo.activities.notes.NoteCreateActivity2;
import com.renvotia.palexpo.activities.notes.NotePreviewActivity2;
import com.renvotia.palexpo.activities.products.ProductDetailActivity;
import com.renvotia.palexpo.activities.sessions.SessionDetailActivity;
import com.renvotia.palexpo.application.MyApplication;
import com.renvotia.palexpo.models.congress.Congress;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Favourites, visited marks and notes from the detail screens, from the program's start; the
 * visit kept by NotesManager in its file and read back; the note type chosen from its content.
 */
@RunWith(RobolectricTestRunner.class)
public class NotesJobsTest {

    private Host host;
    private final NotesManager notes = NotesManager.getInstance();

    @After
    public void tearDown() {
        if (host != null) host.stop();
    }


    private void idle() throws Exception {
        host.runUntil(() -> false, 300);
    }

    private void confirmDialog() throws Exception {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle();
    }

    private File picture(String name) throws Exception {
        File file = new File(host.app.getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private File sound(String name) throws Exception {
        File file = new File(host.app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', '3', 'g', 'p', '4'});
        }
        return file;
    }

    /** Picks an entry of the bottom sheet the note screen shows. */
    private static void pickInSheet(View view, int itemId) {
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item instanceof android.view.MenuItem && ((android.view.MenuItem) item).getItemId() == itemId) {
                    list.performItemClick(null, i, list.getAdapter().getItemId(i));
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) pickInSheet(((ViewGroup) view).getChildAt(i), itemId);
        }
    }

    private NoteCreateActivity2 newNote(Activity detail, int noteButton) throws Exception {
        detail.findViewById(noteButton).performClick();
        Intent intent = shadowOf(detail).peekNextStartedActivityForResult().intent;
        assertEquals(NoteCreateActivity2.REQUEST_CREATE_NOTE, shadowOf(detail).getNextStartedActivityForResult().requestCode);
        NoteCreateActivity2 screen = Robolectric.buildActivity(NoteCreateActivity2.class, intent).setup().get();
        idle();
        return screen;
    }

    private static void answer(Activity asker, Intent data) {
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(asker).getNextStartedActivityForResult();
        shadowOf(asker).receiveResult(asked.intent, Activity.RESULT_OK, data);
    }

    private void save(NoteCreateActivity2 screen) throws Exception {
        screen.findViewById(R.id.detail_note_create_save).performClick();
        idle();
    }

    /** Saves the note and hands its result back to the detail screen, as Android does when the note screen ends. */
    private void saved(Activity detail, NoteCreateActivity2 create) throws Exception {
        save(create);
        assertTrue(create.isFinishing());
        shadowOf(detail).receiveResult(create.getIntent(), Activity.RESULT_OK, null);
        idle();
    }

    @Test
    public void favouritesVisitedMarksAndNotesFromTheDetailScreensAreKeptAcrossAReload() throws Exception {
        host = new Host(Host.shippedData());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue("data loaded", host.startUntilDataLoaded());
        idle();
        Congress congress = Congress.getInstance();

        // Job 1: add to my visit, mark visited, remove (confirmed) and add again, on each kind of detail
        ExhibitorDetailActivity.startActivity(home, congress.getExhibitorById(1), false);
        Activity exhibitor = host.next(home);
        exhibitor.findViewById(R.id.detail_exhibitor_button_my_visit).performClick();
        exhibitor.findViewById(R.id.detail_exhibitor_button_check).performClick();
        assertTrue(notes.isInMyVisit("EXPOSANTS.EXHIBITOR", 1));
        assertTrue(notes.isChecked("EXPOSANTS.EXHIBITOR", 1));
        exhibitor.findViewById(R.id.detail_exhibitor_button_my_visit).performClick();
        assertTrue("removal waits for the confirmation", notes.isInMyVisit("EXPOSANTS.EXHIBITOR", 1));
        confirmDialog();
        assertFalse(notes.isInMyVisit("EXPOSANTS.EXHIBITOR", 1));
        exhibitor.findViewById(R.id.detail_exhibitor_button_my_visit).performClick();

        ProductDetailActivity.startActivity(home, congress.getProductById(1), false);
        host.next(home).findViewById(R.id.detail_product_button_my_visit).performClick();
        SessionDetailActivity.startActivity(home, congress.getSessionById(1), false);
        Activity session = host.next(home);
        session.findViewById(R.id.detail_session_button_my_visit).performClick();
        session.findViewById(R.id.detail_session_button_check).performClick();
        ContactDetailActivity.startActivity(home, congress.getContactById(1), "CONTACTS.SPEAKER", false);
        host.next(home).findViewById(R.id.detail_contact_button_my_visit).performClick();
        assertTrue(notes.isInMyVisit("PRODUCTS.PRODUCT", 1));
        assertTrue(notes.isInMyVisit("SESSIONS.SESSION", 1));
        assertTrue(notes.isChecked("SESSIONS.SESSION", 1));
        assertTrue(notes.isInMyVisit("CONTACTS.SPEAKER", 1));

        // Job 2: notes on the exhibitor. An empty note is refused.
        NoteCreateActivity2 create = newNote(exhibitor, R.id.detail_exhibitor_button_note);
        save(create);
        assertFalse(create.isFinishing());
        assertFalse(notes.haveNotes("EXPOSANTS.EXHIBITOR", 1));
        // a written note
        ((EditText) create.findViewById(R.id.detail_note_create_description)).setText("Ask about the X1");
        saved(exhibitor, create);
        assertEquals(View.VISIBLE, exhibitor.findViewById(R.id.detail_exhibitor_button_list_notes).getVisibility());
        // a picture from the camera (chosen in the bottom sheet), which writes where it was asked to
        create = newNote(exhibitor, R.id.detail_exhibitor_button_note);
        create.findViewById(R.id.note_create_picture_button).performClick();
        pickInSheet(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.menu_camera);
        Intent camera = shadowOf(create).peekNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        final File shot = picture("shot.png");
        shadowOf(create.getContentResolver()).registerInputStreamSupplier(output, () -> {
            try { return new FileInputStream(shot); } catch (Exception e) { throw new RuntimeException(e); }
        });
        answer(create, new Intent());
        final ImageView media = (ImageView) create.findViewById(R.id.detail_note_create_media_background);
        assertTrue("picture shown", host.runUntil(() -> media.getDrawable() != null, 5000));
        saved(exhibitor, create);
        // a sound clip from the recorder app
        create = newNote(exhibitor, R.id.detail_exhibitor_button_note);
        create.findViewById(R.id.note_create_audio_button).performClick();
        assertEquals("android.provider.MediaStore.RECORD_SOUND", shadowOf(create).peekNextStartedActivityForResult().intent.getAction());
        answer(create, new Intent().setData(Uri.fromFile(sound("clip.3gp"))));
        ((EditText) create.findViewById(R.id.detail_note_create_description)).setText("Their sales pitch");
        saved(exhibitor, create);

        List<NoteRow> rows = notes.getNotesByObject(1, "EXPOSANTS.EXHIBITOR");
        assertEquals(3, rows.size());
        assertEquals("WRITTEN", rows.get(0).getType());
        assertEquals("PICTURE", rows.get(1).getType());
        assertTrue(new File(MyApplication.getResourcesPathForMedia(rows.get(1).getImage_filename())).length() > 0);
        assertEquals("AUDIO", rows.get(2).getType());
        assertTrue(new File(MyApplication.getResourcesPathForMedia(rows.get(2).getRecord_filename())).isFile());

        // Listed under the exhibitor: open one in the preview, delete another
        exhibitor.findViewById(R.id.detail_exhibitor_button_list_notes).performClick();
        idle();
        RecyclerView list = (RecyclerView) ((ViewGroup) exhibitor.findViewById(R.id.detail_exhibitor_container_list_notes)).getChildAt(0);
        assertEquals(3, list.getChildCount());
        list.getChildAt(1).performClick();
        Activity preview = host.next(exhibitor);
        assertTrue(preview instanceof NotePreviewActivity2);
        assertTrue(host.runUntil(() -> ((ImageView) preview.findViewById(R.id.detail_note_create_media_background)).getDrawable() != null, 5000));
        preview.findViewById(R.id.detail_note_create_media_wrapper).performClick();
        Intent view = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/*", view.getType());
        list.getChildAt(0).findViewById(R.id.item_notes_remove).performClick();
        idle();
        list.getChildAt(0).findViewById(R.id.dialog_positve_answer).performClick();
        host.runUntil(() -> notes.getNotesByObject(1, "EXPOSANTS.EXHIBITOR").size() == 2, 3000);
        assertEquals("PICTURE", notes.getNotesByObject(1, "EXPOSANTS.EXHIBITOR").get(0).getType());

        idle();

        // Kept in the saved file: the visit comes back when NotesManager reloads it
        File saved = new File(host.app.getExternalFilesDir(null), NotesConstants.PATH_PISAPPLICATION + "/myvisit.bcp");
        assertTrue(saved.isFile());
        notes.get_NotesByTypeObjectAndIdObject().clear();
        notes.get_CheckedByTypeObject().clear();
        assertTrue(notes.load(host.app));
        assertTrue(notes.isInMyVisit("EXPOSANTS.EXHIBITOR", 1));
        assertTrue(notes.isInMyVisit("PRODUCTS.PRODUCT", 1));
        assertTrue(notes.isInMyVisit("CONTACTS.SPEAKER", 1));
        assertTrue(notes.isChecked("EXPOSANTS.EXHIBITOR", 1));
        assertTrue(notes.isChecked("SESSIONS.SESSION", 1));
        assertFalse(notes.isChecked("PRODUCTS.PRODUCT", 1));
        assertEquals(2, notes.getNotesByObject(1, "EXPOSANTS.EXHIBITOR").size());
        assertEquals(1, notes.getCountFavoritesByObject("SESSIONS.SESSION"));
        // a file it cannot write is reported, not taken for saved
        assertTrue(saved.delete() && new File(saved, "busy").mkdirs());
        assertFalse(notes.save(host.app));
        int sequence = notes.getSequenceIdNote();
        assertTrue("note ids keep rising after a reload", sequence > 3);

        // The note's type comes from its content: picture over sound over text
        create = newNote(session, R.id.detail_session_button_note);
        ((EditText) create.findViewById(R.id.detail_note_create_description)).setText("both");
        create.findViewById(R.id.note_create_audio_button).performClick();
        answer(create, new Intent().setData(Uri.fromFile(sound("talk.3gp"))));
        create.findViewById(R.id.note_create_picture_button).performClick();
        pickInSheet(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.menu_gallery);
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(create).peekNextStartedActivityForResult().intent.getAction());
        answer(create, new Intent().setData(Uri.fromFile(picture("board.png"))));
        save(create);
        NoteRow both = notes.getNotesByObject(1, "SESSIONS.SESSION").get(0);
        assertEquals("PICTURE", both.getType());
        assertEquals("board.png.png", both.getImage_filename());
    }

    @Test
    public void aDamagedVisitFileDoesNotStopTheStart() throws Exception {
        host = new Host(Host.shippedData());
        File saved = new File(host.app.getExternalFilesDir(null), NotesConstants.PATH_PISAPPLICATION + "/myvisit.bcp");
        assertTrue(saved.getParentFile().isDirectory() || saved.getParentFile().mkdirs());
        try (FileOutputStream out = new FileOutputStream(saved)) {
            out.write("{\"sequence\":3,\"checked\":[{\"type\":".getBytes());
        }
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertTrue("data loaded", host.startUntilDataLoaded());
    }
}
