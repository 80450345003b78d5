/*
 * Stand-in for the project's update, collect and backup servers, for local runs and tests; written
 * from this project's client calls. A small HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver,
 * no other dependency):
 *   GET  <path>                               a file of the folder (version.json, the settings file,
 *                                             zips, JSON files); Content-Length on every answer, 404s too
 *   POST /collect/tracking, /collect/device   body kept, answer {"insert_db":true}
 *   POST /collect/ranging, /collect/position  multipart file "userfile" kept, answer 200 (empty)
 *   POST /collect/callback, /collect/log, /signactif, /forms   body kept, answer {"code":0,"err":""}
 *   POST .../index.php/ws/users/store_backup  visit kept per key_event and email, each note given an
 *                                             id_note, answer {"date":..,"backups_visit":{"favorites":[{"notes":[..]}]}}
 *   POST .../index.php/ws/notes/upload_image, .../upload_record   multipart "file" kept under its note
 *                                             (fields email, key_event, id_note), answer 200 with an empty body
 * A collect body must be a JSON object, or a form whose "data" field is one; a refused body or upload
 * gets 400/404 with {"message":..}, which the clients treat as a failed send. Query strings are kept
 * with what is stored and play no part in routing.
 * Run: java stubs/server/StandInServer.java <folder> [port]   (port 8089, the one the shipped settings name, by default)
 * In a test: new StandInServer(folder, 0).start(); getPort(); received(route); visit(keyEvent, email);
 * noteFiles(); stop().
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {

    private static final String INSERT_DB = "{\"insert_db\":true}";
    private static final String CODE_OK = "{\"code\":0,\"err\":\"\"}";
    /** Collect routes: path, what the body holds ("json", or "file" = multipart part "userfile"), answer. */
    private static final String[][] ROUTES = {
            {"/collect/tracking", "json", INSERT_DB}, {"/collect/device", "json", INSERT_DB},
            {"/collect/ranging", "file", ""}, {"/collect/position", "file", ""},
            {"/collect/callback", "json", CODE_OK}, {"/collect/log", "json", CODE_OK},
            {"/signactif", "json", CODE_OK}, {"/forms", "json", CODE_OK}};
    private static final String STORE_BACKUP = "/index.php/ws/users/store_backup";
    private static final String UPLOAD_IMAGE = "/index.php/ws/notes/upload_image";
    private static final String UPLOAD_RECORD = "/index.php/ws/notes/upload_record";

    /** One body or file taken by a collect route (also one part of a multipart body). */
    public static final class Received {
        public final String query;
        /** The uploaded file's name, or null for a body. */
        public final String fileName;
        /** The file's bytes, or the JSON text (a form's "data" field) as UTF-8. */
        public final byte[] body;

        Received(String query, String fileName, byte[] body) {
            this.query = query;
            this.fileName = fileName;
            this.body = body;
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    private final File root;
    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Map<String, List<Received>> received = new HashMap<>();
    /** "key_event/email" → the last visit posted, and its notes' client_side_id → id_note. */
    private final Map<String, String> visits = new HashMap<>();
    private final Map<String, Map<String, Integer>> noteIds = new HashMap<>();
    /** "key_event/email/id_note/file name" → bytes. */
    private final Map<String, byte[]> noteFiles = new LinkedHashMap<>();
    private int lastNoteId;
    private boolean verbose;

    /** Serves folder on 127.0.0.1:port (0 = a free port); start() begins answering. */
    public StandInServer(File folder, int port) throws IOException {
        root = folder.getCanonicalFile();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(executor);
        http.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: java server.StandInServer <folder> [port]");
            System.exit(2);
        }
        StandInServer server = new StandInServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8089);
        server.verbose = true;
        server.start();
        System.out.println("serving " + server.root + " on http://127.0.0.1:" + server.getPort());
    }

    public StandInServer start() {
        http.start();
        return this;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** What a collect route (e.g. "/collect/tracking") took, oldest first. */
    public synchronized List<Received> received(String route) {
        List<Received> list = received.get(route);
        return list == null ? Collections.<Received>emptyList() : new ArrayList<>(list);
    }

    /** The last visit JSON posted for this event key and email, or null. */
    public synchronized String visit(String keyEvent, String email) {
        return visits.get(keyEvent + "/" + email);
    }

    /** The note files taken, keyed "key_event/email/id_note/file name". */
    public synchronized Map<String, byte[]> noteFiles() {
        return new LinkedHashMap<>(noteFiles);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if ("GET".equals(exchange.getRequestMethod())) {
                serveFile(exchange, path);
            } else if ("POST".equals(exchange.getRequestMethod())) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                copy(exchange.getRequestBody(), bytes);
                byte[] body = bytes.toByteArray();
                String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
                if (verbose) {
                    System.out.println("POST " + exchange.getRequestURI() + " (" + body.length + " bytes)");
                }
                if (path.endsWith(STORE_BACKUP)) {
                    storeBackup(exchange, body);
                } else if (path.endsWith(UPLOAD_IMAGE) || path.endsWith(UPLOAD_RECORD)) {
                    uploadNoteFile(exchange, body, contentType);
                } else {
                    collect(exchange, path, body, contentType);
                }
            } else {
                send(exchange, 405, "{\"message\":\"method not allowed\"}");
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "{\"message\":" + quote(String.valueOf(e)) + "}");
        } finally {
            exchange.close();
        }
    }

    private void serveFile(HttpExchange exchange, String path) throws IOException {
        File file = new File(root, path).getCanonicalFile();
        if (!file.getPath().startsWith(root.getPath() + File.separator) || !file.isFile()) {
            send(exchange, 404, "not found: " + path);
            return;
        }
        String name = file.getName();
        exchange.getResponseHeaders().set("Content-Type", name.endsWith(".json") ? "application/json; charset=UTF-8"
                : name.endsWith(".zip") ? "application/zip" : "application/octet-stream");
        exchange.sendResponseHeaders(200, file.length() == 0 ? -1 : file.length());
        try (InputStream in = new FileInputStream(file); OutputStream out = exchange.getResponseBody()) {
            copy(in, out);
        } catch (IOException e) {
            // the client read the length only (size check) and closed
        }
    }

    private void collect(HttpExchange exchange, String path, byte[] body, String contentType) throws IOException {
        for (String[] route : ROUTES) {
            if (route[0].equals(path)) {
                Received item;
                if ("file".equals(route[1])) {
                    Received part = multipart(body, contentType).get("userfile");
                    item = part == null ? null : new Received(exchange.getRequestURI().getRawQuery(), part.fileName, part.body);
                } else {
                    String json = jsonObjectText(body, contentType);
                    item = json == null ? null : new Received(exchange.getRequestURI().getRawQuery(), null, json.getBytes(StandardCharsets.UTF_8));
                }
                if (item == null) {
                    send(exchange, 400, "{\"message\":\"" + ("file".equals(route[1]) ? "no userfile part" : "body is not a JSON object") + "\"}");
                    return;
                }
                synchronized (this) {
                    received.computeIfAbsent(path, k -> new ArrayList<>()).add(item);
                }
                send(exchange, 200, route[2]);
                return;
            }
        }
        send(exchange, 404, "{\"message\":" + quote("no route " + path) + "}");
    }

    /** The body as JSON object text, or a form's "data" field if it is one; null otherwise. */
    private static String jsonObjectText(byte[] body, String contentType) {
        String text = new String(body, StandardCharsets.UTF_8);
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            text = form(text).get("data");
        }
        try {
            return text != null && Json.parse(text) instanceof Map ? text : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private void storeBackup(HttpExchange exchange, byte[] body) throws IOException {
        String text = new String(body, StandardCharsets.UTF_8);
        Map<String, Object> visit;
        try {
            Object parsed = Json.parse(text);
            visit = parsed instanceof Map ? (Map<String, Object>) parsed : null;
        } catch (IllegalArgumentException e) {
            visit = null;
        }
        if (visit == null || !(visit.get("key_event") instanceof String) || !(visit.get("email") instanceof String)) {
            send(exchange, 400, "{\"message\":\"a visit needs key_event and email\"}");
            return;
        }
        String key = visit.get("key_event") + "/" + visit.get("email");
        StringBuilder favorites = new StringBuilder();
        synchronized (this) {
            visits.put(key, text);
            Map<String, Integer> ids = noteIds.computeIfAbsent(key, k -> new HashMap<>());
            Object favoriteList = visit.get("favorites");
            for (Object favorite : favoriteList instanceof List ? (List<Object>) favoriteList : Collections.emptyList()) {
                Object notes = favorite instanceof Map ? ((Map<String, Object>) favorite).get("notes") : null;
                StringBuilder answerNotes = new StringBuilder();
                for (Object item : notes instanceof List ? (List<Object>) notes : Collections.emptyList()) {
                    Map<String, Object> note = item instanceof Map ? (Map<String, Object>) item : new HashMap<String, Object>();
                    Object clientId = note.get("client_side_id");
                    // The same note posted again (a retry) keeps its id.
                    Integer id = clientId == null ? Integer.valueOf(++lastNoteId) : ids.get(String.valueOf(clientId));
                    if (id == null) {
                        id = ++lastNoteId;
                        ids.put(String.valueOf(clientId), id);
                    }
                    Object type = note.get("type");
                    if (type == null) {
                        type = note.get("image_filename") != null ? "PICTURE" : note.get("record_filename") != null ? "AUDIO" : "WRITTEN";
                    }
                    answerNotes.append(answerNotes.length() > 0 ? "," : "").append("{\"id_note\":").append(id)
                            .append(",\"type\":").append(quote(String.valueOf(type)))
                            .append(",\"desc_note\":").append(quote(note.get("desc_note")))
                            .append(",\"image_filename\":").append(quote(note.get("image_filename")))
                            .append(",\"record_filename\":").append(quote(note.get("record_filename"))).append("}");
                }
                favorites.append(favorites.length() > 0 ? "," : "").append("{\"notes\":[").append(answerNotes).append("]}");
            }
        }
        String date = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date());
        send(exchange, 200, "{\"date\":\"" + date + "\",\"backups_visit\":{\"favorites\":[" + favorites + "]}}");
    }

    private void uploadNoteFile(HttpExchange exchange, byte[] body, String contentType) throws IOException {
        Map<String, Received> parts = multipart(body, contentType);
        Received file = parts.get("file");
        String email = text(parts.get("email")), keyEvent = text(parts.get("key_event")), idNote = text(parts.get("id_note"));
        if (file == null || file.fileName == null || email == null || keyEvent == null || idNote == null) {
            send(exchange, 400, "{\"message\":\"needs the parts email, key_event, id_note and file\"}");
            return;
        }
        String key = keyEvent + "/" + email;
        synchronized (this) {
            Map<String, Integer> ids = noteIds.get(key);
            if (ids == null || !idNote.trim().matches("\\d{1,9}") || !ids.containsValue(Integer.valueOf(idNote.trim()))) {
                send(exchange, 404, "{\"message\":" + quote("unknown note " + idNote) + "}");
                return;
            }
            noteFiles.put(key + "/" + idNote.trim() + "/" + file.fileName, file.body);
        }
        send(exchange, 200, "");
    }

    /** Answers with a JSON or plain text body and its Content-Length (0 for an empty body). */
    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", body.startsWith("{") ? "application/json; charset=UTF-8" : "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[65536];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
    }

    private static Map<String, String> form(String text) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            try {
                if (eq > 0) {
                    fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                // a field that does not decode is left out
            }
        }
        return fields;
    }

    private static String text(Received part) {
        return part == null ? null : part.text();
    }

    private static String param(String header, String name) {
        Matcher m = Pattern.compile("(?i)(?:^|[;\\s])" + name + "=(?:\"([^\"]*)\"|([^;\\s]+))").matcher(header);
        return m.find() ? (m.group(1) != null ? m.group(1) : m.group(2)) : null;
    }

    /** The parts of a multipart/form-data body by field name; empty if it is not one. */
    private static Map<String, Received> multipart(byte[] body, String contentType) {
        Map<String, Received> parts = new HashMap<>();
        String boundary = contentType == null ? null : param(contentType, "boundary");
        if (boundary == null) {
            return parts;
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = headersEnd < 0 ? -1 : indexOf(body, delimiter, headersEnd + 4);
            if (next < 0) {
                break;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.ISO_8859_1);
            String name = param(headers, "name");
            if (name != null) {
                parts.put(name, new Received(null, param(headers, "filename"), Arrays.copyOfRange(body, headersEnd + 4, Math.max(headersEnd + 4, next - 2))));
            }
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String quote(Object value) {
        if (value == null) {
            return "null";
        }
        StringBuilder b = new StringBuilder("\"");
        for (char c : value.toString().toCharArray()) {
            if (c == '"' || c == '\\') {
                b.append('\\').append(c);
            } else if (c < 0x20) {
                b.append(String.format("\\u%04x", (int) c));
            } else {
                b.append(c);
            }
        }
        return b.append('"').toString();
    }

    /** A small JSON reader: objects as Map, arrays as List, numbers as Double; IllegalArgumentException if malformed. */
    private static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String text) {
            Json json = new Json(text);
            Object value = json.value();
            if (json.more()) {
                throw json.error();
            }
            return value;
        }

        private IllegalArgumentException error() {
            return new IllegalArgumentException("malformed JSON at " + i);
        }

        /** Skips white space; true if text is left. */
        private boolean more() {
            while (i < s.length() && " \t\r\n".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            return i < s.length();
        }

        private boolean eat(char c) {
            boolean found = more() && s.charAt(i) == c;
            i += found ? 1 : 0;
            return found;
        }

        private void expect(char c) {
            if (!eat(c)) {
                throw error();
            }
        }

        private Object value() {
            if (eat('{')) {
                Map<String, Object> map = new LinkedHashMap<>();
                if (!eat('}')) {
                    do {
                        String key = string();
                        expect(':');
                        map.put(key, value());
                    } while (eat(','));
                    expect('}');
                }
                return map;
            }
            if (eat('[')) {
                List<Object> list = new ArrayList<>();
                if (!eat(']')) {
                    do {
                        list.add(value());
                    } while (eat(','));
                    expect(']');
                }
                return list;
            }
            if (s.startsWith("\"", i)) {
                return string();
            }
            for (Object literal : new Object[]{true, false, null}) {
                if (s.startsWith(String.valueOf(literal), i)) {
                    i += String.valueOf(literal).length();
                    return literal;
                }
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            try {
                return Double.valueOf(s.substring(start, i));
            } catch (NumberFormatException e) {
                throw error();
            }
        }

        private String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            try {
                for (char c; (c = s.charAt(i++)) != '"'; ) {
                    if (c != '\\') {
                        b.append(c);
                    } else if ((c = s.charAt(i++)) == 'u') {
                        b.append((char) Integer.parseInt(s.substring(i, i += 4), 16));
                    } else {
                        b.append("bfnrt".indexOf(c) >= 0 ? "\b\f\n\r\t".charAt("bfnrt".indexOf(c)) : c);
                    }
                }
            } catch (IndexOutOfBoundsException | NumberFormatException e) {
                throw error();
            }
            return b.toString();
        }
    }
}
