package com.renvotia.renvotia_android_sdk.CoreEngine.Collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renvotia.palexpo.Host;
import com.renvotia.palexpo.utils.Tracking;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;

/**
 * User-action tracking: the app's Tracking.track stores rows in PISUserDB's tracking table; the
 * factory's timer posts them to datacollection.tracking.uploadUrl and deletes what the server took.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Host host;
    private final PISCollectTrackingFactory tracking = PISCollectTrackingFactory.getInstance();

    /** The update server with the shipped data, its settings asking for uploads every second. */
    static File servedData(File dir) throws Exception {
        for (File f : Host.shippedData().listFiles()) {
            Files.copy(f.toPath(), new File(dir, f.getName()).toPath());
        }
        File settings = new File(dir, "planet-intus-sdk-settings.json");
        String text = new String(Files.readAllBytes(settings.toPath()), "UTF-8");
        Files.write(settings.toPath(), text.replaceAll("\"uploadInterval\": \\d+", "\"uploadInterval\": 1").getBytes("UTF-8"));
        return dir;
    }

    @Before
    public void setUp() throws Exception {
        ShadowLog.stream = System.out;
        host = new Host(servedData(folder.getRoot()));
        assertTrue(host.startUntilDataLoaded());
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private int rows() {
        return tracking.getArrListTracking(Integer.MAX_VALUE).size();
    }

    @Test
    public void trackedActionsArePostedOnTheTimerAndDeleted() throws Exception {
        Tracking.track(Tracking.PISActionClick, Tracking.PISObjectExhibitor, "12", Tracking.PISTargetBanner, "3");
        Tracking.track(Tracking.PISActionDisplay, Tracking.PISObjectNull, "", Tracking.PISTargetMap, "");
        assertEquals(2, rows());
        assertTrue(host.runUntil(() -> rows() == 0, 20000));
        assertEquals(1, host.server.received("/collect/tracking").size());
        String body = host.server.received("/collect/tracking").get(0).text();
        System.out.println(body);
    }
}
