package com.renvotia.palexpo.backup2.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renvotia.palexpo.Host;
import com.renvotia.palexpo.application.Constant;
import com.renvotia.palexpo.backup2.io.models.output.ResponseData;
import com.renvotia.palexpo.backup2.io.models.output.ResponseFavorite;
import com.renvotia.palexpo.backup2.io.models.output.ResponseNote;
import com.renvotia.palexpo.backup2.io.models.request.BackupDataRequest;
import com.renvotia.palexpo.models.notes.NoteRow;
import com.renvotia.palexpo.models.notes.NotesManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import server.StandInServer;

/** The backup requests' rules: the body built from NotesManager, the server's reply read into note ids, an error reply. */
@RunWith(RobolectricTestRunner.class)
public class WebServiceHandlerTest {

    private static final String KEY = "EVENT-1", EMAIL = "visiteur@example.org";
    private final Context app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        NotesManager notes = NotesManager.getInstance();
        notes.get_NotesByTypeObjectAndIdObject().clear();
        notes.get_CheckedByTypeObject().clear();
        notes.insertNoteByObject(12, "EXPOSANTS.EXHIBITOR", note(12, "EXPOSANTS.EXHIBITOR", 7, "PICTURE", "stand.jpg", null), app);
        notes.insertNoteByObject(12, "EXPOSANTS.EXHIBITOR", note(12, "EXPOSANTS.EXHIBITOR", 8, "WRITTEN", null, null), app);
        notes.insertCheckedByObject(12, "EXPOSANTS.EXHIBITOR", app);
        notes.insertFavoriteByObject(4, "SESSIONS.SESSION", app);
        notes.insertNoteByObject(3, "PRODUCTS.PRODUCT", note(3, "PRODUCTS.PRODUCT", 9, "AUDIO", null, "rec.3gp"), app);
        server = new StandInServer(Host.shippedData(), 0).start();
        Constant.BACKUP_URL2 = "http://127.0.0.1:" + server.getPort();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static NoteRow note(int object, String type, int id, String kind, String image, String record) {
        NoteRow note = new NoteRow(object, type);
        note.setId(id);
        note.setType(kind);
        note.setDescription("note " + id);
        note.setImage_filename(image);
        note.setRecord_filename(record);
        return note;
    }

    /** Runs a blocking call the way BackupService does (off the main thread, Volley answering through the main looper). */
    private static <T> T onWorker(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task, "BackupService").start();
        for (long end = System.currentTimeMillis() + 15000; !task.isDone() && System.currentTimeMillis() < end; Thread.sleep(5)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        return task.get();
    }

    @Test
    public void bodyHoldsEveryFavouriteWithItsNotesAndCheckedFlag() throws Exception {
        BackupDataRequest request = new BackupDataRequest(KEY, EMAIL, "phone-1", null, null);
        assertEquals(Constant.BACKUP_URL2 + "/index.php/ws/users/store_backup", request.getUrl());
        assertEquals("application/json; charset=UTF-8", request.getBodyContentType());
        JsonObject body = JsonParser.parseString(new String(request.getBody(), StandardCharsets.UTF_8)).getAsJsonObject();
        assertEquals(EMAIL, body.get("email").getAsString());
        assertEquals(KEY, body.get("key_event").getAsString());
        assertEquals("phone-1", body.get("id_phone").getAsString());
        assertEquals(Locale.getDefault().getLanguage(), body.get("language").getAsString());
        // types in order, client_side_id counted over all of them, null file names left out
        assertEquals(JsonParser.parseString("["
                + "{'notes':[{'client_side_id':7,'type':'PICTURE','desc_note':'note 7','image_filename':'stand.jpg'},"
                + "{'client_side_id':8,'type':'WRITTEN','desc_note':'note 8'}],"
                + "'client_side_id':1,'type':'EXPOSANTS.EXHIBITOR','id_object':12,'flaged':1},"
                + "{'notes':[{'client_side_id':9,'type':'AUDIO','desc_note':'note 9','record_filename':'rec.3gp'}],"
                + "'client_side_id':2,'type':'PRODUCTS.PRODUCT','id_object':3,'flaged':0},"
                + "{'notes':[],'client_side_id':3,'type':'SESSIONS.SESSION','id_object':4,'flaged':0}]"), body.get("favorites"));
    }

    @Test
    public void replyGivesEachNoteTheIdItsFileIsSentUnder() throws Exception {
        WebServiceHandler handler = new WebServiceHandler(app);
        ResponseData reply = onWorker(() -> handler.saveBackup(KEY, EMAIL, "phone-1"));
        assertNotNull(server.visit(KEY, EMAIL));
        new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ROOT).parse(reply.date); // the form the my-visit screens read
        Map<String, ResponseNote> byFile = new HashMap<>();
        for (ResponseFavorite favorite : reply.backups_visit.favorites) {
            for (ResponseNote note : favorite.notes) {
                byFile.put(note.image_filename != null ? note.image_filename : note.record_filename != null ? note.record_filename : note.desc_note, note);
            }
        }
        assertEquals(byFile.keySet().toString(), 3, byFile.size());
        ResponseNote picture = byFile.get("stand.jpg"), sound = byFile.get("rec.3gp");
        assertTrue(picture.hasPicture() && !picture.hasAudio() && sound.hasAudio() && !byFile.get("note 8").hasPicture());

        byte[] bytes = {1, 2, 3};
        assertTrue(onWorker(() -> handler.sendPhoto(KEY, EMAIL, picture.id_note, "stand.jpg", bytes)));
        assertTrue(onWorker(() -> handler.sendAudio(KEY, EMAIL, sound.id_note, "rec.3gp", bytes)));
        assertEquals(2, server.noteFiles().size());
        assertNotNull(server.noteFiles().get(KEY + "/" + EMAIL + "/" + picture.id_note + "/stand.jpg"));
        // an id the server never gave: its refusal is a failed upload
        assertFalse(onWorker(() -> handler.sendPhoto(KEY, EMAIL, picture.id_note + 100, "stand.jpg", bytes)));
    }

    @Test
    public void errorReplyGivesNoResponse() throws Exception {
        WebServiceHandler handler = new WebServiceHandler(app);
        assertNull(onWorker(() -> handler.saveBackup(KEY, null, "phone-1"))); // the server refuses a visit without email
        assertNull(server.visit(KEY, "null"));
        assertNull(onWorker(() -> handler.saveBackup(null, EMAIL, "phone-1"))); // no event key: nothing is sent
        assertNull(server.visit(KEY, EMAIL));
    }

    @Test
    public void uploadAnsweredWithAnErrorStatusFails() throws Exception {
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> { exchange.sendResponseHeaders(500, -1); exchange.close(); });
        failing.start();
        try {
            Constant.BACKUP_URL2 = "http://127.0.0.1:" + failing.getAddress().getPort();
            WebServiceHandler handler = new WebServiceHandler(app);
            assertFalse(onWorker(() -> handler.sendPhoto(KEY, EMAIL, 1, "stand.jpg", new byte[]{1, 2, 3})));
        } finally {
            failing.stop(0);
        }
    }
}
