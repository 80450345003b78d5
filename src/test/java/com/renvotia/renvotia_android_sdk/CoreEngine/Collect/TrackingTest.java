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

import server.StandInServer;
import unnamed.CollectorsTest;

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

    @Before
    public void setUp() throws Exception {
        host = CollectorsTest.start(folder.getRoot());
    }

    @After
    public void tearDown() {
        tracking.stopPushCollects();
        host.stop();
    }

    private int rows() {
        return tracking.getArrListTracking(Integer.MAX_VALUE).size();
    }

    @Test
    public void trackedActionsArePostedOnTheTimerAndDeleted() throws Exception {
        int before = rows();
        Tracking.track(Tracking.PISActionClick, Tracking.PISObjectExhibitor, "12", Tracking.PISTargetBanner, "3");
        Tracking.track(Tracking.PISActionDisplay, Tracking.PISObjectNull, "", Tracking.PISTargetMap, "");
        assertEquals(before + 2, rows());
        assertTrue(host.runUntil(() -> rows() == 0, 20000));
        java.util.List<StandInServer.Received> bodies = host.server.received("/collect/tracking");
        String body = bodies.get(bodies.size() - 1).text();
        assertTrue(body, body.contains("{\"type_action\":\"ACTIONCLICK\",\"tm_ecriture\":\"")
                && body.contains("\"type_object\":\"EXPOSANTS\",\"id_object\":\"12\",\"type_target\":\"PISTARGETBANNER\",\"id_target\":\"3\"}")
                && body.contains("\"type_action\":\"ACTIONDISPLAY\"") && body.contains("\"id_phone\":\"a1b2c3d4e5f60718\""));
    }

    /** A refused upload keeps its rows for the next one; a delete stops at the id the server confirmed. */
    @Test
    public void aRefusedUploadKeepsItsRowsAndADeleteStopsAtTheConfirmedId() throws Exception {
        String url = tracking.get_trackingURL();
        int before = rows();
        tracking.set_trackingURL("http://127.0.0.1:8089/collect/closed");
        Tracking.track(Tracking.PISActionLocate, Tracking.PISObjectSession, "2", Tracking.PISTargetMap, "SAL-S1");
        host.runUntil(() -> false, 2500);
        assertEquals(before + 1, rows());
        tracking.set_trackingURL(url);
        Tracking.track(Tracking.PISActionInsert, Tracking.PISObjectSession, "2", Tracking.PISTargetMyVisit, "");
        assertTrue(host.runUntil(() -> rows() == 0, 10000));
        java.util.List<StandInServer.Received> bodies = host.server.received("/collect/tracking");
        String body = bodies.get(bodies.size() - 1).text();
        assertTrue(body, body.contains("ACTIONLOCATE") && body.contains("ACTIONINSERT"));

        Tracking.track(Tracking.PISActionDelete, Tracking.PISObjectNull, "", Tracking.PISTargetNote, "5");
        int confirmed = tracking.getMaxIdTracking();
        Tracking.track(Tracking.PISActionCancel, Tracking.PISObjectNull, "", Tracking.PISTargetNote, "5");
        tracking.deleteTracking(confirmed);
        assertEquals("ACTIONCANCEL", tracking.getArrListTracking(Integer.MAX_VALUE).get(0).getActionType());
        assertEquals(1, rows());
    }
}
