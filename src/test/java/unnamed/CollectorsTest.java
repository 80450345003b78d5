package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.location.Location;
import android.os.BatteryManager;

import com.renvotia.palexpo.Host;
import com.renvotia.renvotia_android_sdk.CoreEngine.Collect.PISCollectExchangeIService;
import com.renvotia.renvotia_android_sdk.CoreEngine.Collect.PISCollectTrackingFactory;
import com.renvotia.renvotia_android_sdk.CoreEngine.Notification.PISNotificationFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The background collects the engines start before the licence check (device log, ranging and
 * position files, notification callbacks), against the stand-in server; the licence check stays
 * refused.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectorsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Host host;

    /** The update server with the shipped data, its settings asking for uploads every second. */
    public static File servedData(File dir) throws Exception {
        for (File f : Host.shippedData().listFiles()) {
            Files.copy(f.toPath(), new File(dir, f.getName()).toPath());
        }
        File settings = new File(dir, "planet-intus-sdk-settings.json");
        String text = new String(Files.readAllBytes(settings.toPath()), "UTF-8");
        Files.write(settings.toPath(), text.replaceAll("\"uploadInterval\": \\d+", "\"uploadInterval\": 1").getBytes("UTF-8"));
        return dir;
    }

    /**
     * A GPS fix at the Palexpo entrance, handed to PositionManager as ControlManager hands the
     * system's fixes; positioning and notifications started as the engines start them.
     */
    public static void gpsFix(Host host) {
        PositionManager.getInstance().start(host.app);
        PISNotificationFactory.getInstance().init(host.app);
        Location location = new Location("gps");
        location.setLatitude(46.2347391);
        location.setLongitude(6.1186539);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        PositionManager.getInstance().notifySystemLocationFound(location);
    }

    /**
     * Starts the program on the stand-in server until the engines have started the collects on this
     * test's application (the licence check then refuses). The engines' singletons outlive a test:
     * after an earlier test of this JVM the app finds them ready and loads its data at once, and the
     * engines restart a little later, when MyPISService's start reaches them.
     */
    public static Host start(File folder) throws Exception {
        Host host = new Host(servedData(folder));
        assertTrue(host.startUntilDataLoaded());
        assertTrue(host.runUntil(() -> PISCollectTrackingFactory.getInstance().get_context() == host.app
                && PISCollectTrackingFactory.getInstance().is_initialized(), 20000));
        host.runUntil(() -> false, 1000); // the sends the start queued (device log, pending tracking) go out
        return host;
    }

    @Before
    public void setUp() throws Exception {
        host = start(folder.getRoot());
    }

    @After
    public void tearDown() {
        DeviceInfoCollector.getInstance().cancelTask();
        RangingCollector.getInstance().cancelTimer();
        LocationCollector.getInstance().cancelTimer();
        host.stop();
    }

    @Test
    public void deviceLogIsPostedAtInitAndOnItsTimer() throws Exception {
        int before = host.server.received("/collect/device").size();
        DeviceInfoCollector.getInstance().init(host.app);
        assertTrue(host.runUntil(() -> host.server.received("/collect/device").size() >= before + 2, 15000));
        String log = host.server.received("/collect/device").get(before).text();
        assertTrue(log, log.contains("\"id_phone\":\"a1b2c3d4e5f60718\"") && log.contains("\"packagename\":\"com.renvotia.palexpo\""));
    }

    @Test
    public void rangingSamplesAndPositionsAreWrittenToTheOutboxesAndUploaded() throws Exception {
        RangingCollector.getInstance().init(host.app);
        LocationCollector.getInstance().init(host.app);
        Beacon beacon = new Beacon("AA:BB:CC:DD:EE:01", 100, 7);
        beacon.setRssi(-70);
        beacon.setTxPower(-59);
        RangingCollector.getInstance().notifyCollectedIBeaconFound(new ArrayList<>(Arrays.asList(beacon)));
        LocationFix pos = new LocationFix(12.5, 8.25, 0, 2, 0, "level0");
        pos.set_geox(6.1186539);
        pos.set_geoy(46.2347391);
        pos.set_type(LocationFix.TYPE_IBEACON);
        LocationCollector.getInstance().notifyNewIBeaconPositionToCollect(pos, beacon, 1);
        assertTrue(host.runUntil(() -> host.server.received("/collect/ranging").size() == 1
                && host.server.received("/collect/position").size() == 1, 15000));
        String ranging = host.server.received("/collect/ranging").get(0).text();
        assertTrue(ranging, ranging.startsWith("AA:BB:CC:DD:EE:01;7;100;-70.0;") && ranging.trim().endsWith("RANGING"));
        assertTrue(host.server.received("/collect/position").get(0).text().trim().endsWith("POSITION"));
        File outbox = new File(host.app.getExternalFilesDir(null), "renvotia/outboxranging");
        assertEquals(0, outbox.list().length);
    }

    /** An upload the server did not take (refused, or no server) leaves its file in the outbox. */
    @Test
    public void aFailedUploadKeepsItsFile() throws Exception {
        File outbox = new File(host.app.getExternalFilesDir(null), "renvotia/outboxranging");
        File sent = new File(outbox, "PISbeacon1.csv");
        File refused = new File(outbox, "PISbeacon2.csv");
        try (FileWriter w = new FileWriter(sent)) {
            w.write("sample 1\n");
        }
        upload(outbox, "http://127.0.0.1:8089/collect/ranging");
        assertTrue(host.runUntil(() -> !sent.exists(), 10000));
        try (FileWriter w = new FileWriter(refused)) {
            w.write("sample 2\n");
        }
        upload(outbox, "http://127.0.0.1:1/collect/ranging");
        upload(outbox, "http://127.0.0.1:8089/collect/closed");
        host.runUntil(() -> false, 500);
        assertTrue(refused.exists());
        assertEquals(1, host.server.received("/collect/ranging").size());
    }

    private void upload(File outbox, String url) {
        host.app.startService(new Intent(host.app, PISCollectExchangeIService.class)
                .setAction("com.renvotia.CoreEngine.ExchangeManager.ACTION_UPLOAD_OUTBOX")
                .putExtra("com.renvotia.CoreEngine.ExchangeManager.SEND_FOLDER", outbox.getPath())
                .putExtra("com.renvotia.CoreEngine.ExchangeManager.UPLOAD_URL", url));
    }

    /** The point notification fires near its point: its callback and the log callback are posted. */
    @Test
    public void aFiredNotificationPostsItsCallbackAndTheLogCallback() throws Exception {
        // the system notification shown on firing opens the notification's local page (NotificationHelper needs one)
        File served = new File(folder.getRoot(), "notifications.json");
        Files.write(served.toPath(), new String(Files.readAllBytes(served.toPath()), "UTF-8").replace("\"ID_NOTIF\": \"2\",",
                "\"ID_NOTIF\": \"2\", \"URL_NOTIF_LOCAL\": \"http://127.0.0.1:8089/exhibit/html/access.html\",").getBytes("UTF-8"));
        PISNotificationFactory notifications = PISNotificationFactory.getInstance();
        NotificationCallbackSender.getInstance().init(host.app);
        NotificationLogCallbackSender.getInstance().init(host.app);
        LogMessageBuilder.getInstance().init(host.app);
        gpsFix(host);
        assertTrue(host.runUntil(() -> notifications.getNotificationById("2") != null, 10000));
        // the visitor indoors, at the point of notification 2, as PositionManager hands a position to its listeners
        LocationFix there = new LocationFix(Double.NaN, Double.NaN, 0, 2, 0, "level0");
        there.set_geox(6.1186539);
        there.set_geoy(46.2347391);
        there.set_type(LocationFix.TYPE_IBEACON);
        notifications.notifyNewPosition(there, null, 1);
        assertTrue(host.runUntil(() -> host.server.received("/collect/callback").size() == 1
                && host.server.received("/collect/log").size() == 1, 15000));
        String callback = host.server.received("/collect/callback").get(0).text();
        String log = host.server.received("/collect/log").get(0).text();
        assertTrue(callback, callback.contains("\"event_on_geonotif\":{\"id_notif\":\"2\"}") && callback.contains("\"typeloc\":\"Gps\""));
        assertTrue(log, log.contains("\"notification\":{\"id_notif\":\"2\"}"));
        assertEquals("event=PALEXPO2026", host.server.received("/collect/log").get(0).query);
    }

    @Test
    public void theLogUrlPlaceholdersAreReplaced() throws Exception {
        String url = "http://127.0.0.1:8089/collect/log?event=[ID_EVENT]&at=[POSITION]&ad=[ID_AD]";
        LogMessageBuilder.getInstance().init(host.app);
        gpsFix(host);
        assertEquals("http://127.0.0.1:8089/collect/log?event=PALEXPO2026&at=46.2347391,6.1186539&ad=[ID_AD]",
                LogMessageBuilder.getInstance().replacePlaceholders(url));
    }

    private float interval(Object collector, String method) throws Exception {
        Method m = collector.getClass().getDeclaredMethod(method);
        m.setAccessible(true);
        return (Float) m.invoke(collector);
    }

    private void battery(int level) {
        host.app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, 0));
    }

    /** Upload and collect timers stretch as the battery runs down (upload 100/150/200/400 %, collect ../300 %). */
    @Test
    public void theTimersStretchAsTheBatteryRunsDown() throws Exception {
        int[] levels = {90, 75, 60, 30, 10};
        float[] upload = {1000, 1000, 1500, 2000, 4000};
        float[] collect = {10000, 10000, 15000, 20000, 30000};
        for (int i = 0; i < levels.length; i++) {
            battery(levels[i]);
            assertEquals(upload[i], interval(DeviceInfoCollector.getInstance(), "getUploadDelay"), 0.1);
            assertEquals(upload[i], interval(RangingCollector.getInstance(), "getUploadInterval"), 0.1);
            assertEquals(upload[i], interval(PISCollectTrackingFactory.getInstance(), "get_uploadInterval"), 0.1);
            assertEquals(collect[i], interval(RangingCollector.getInstance(), "getCollectInterval"), 0.1);
        }
    }
}
