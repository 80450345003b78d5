package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.renvotia.renvotia_android_sdk.CoreEngine.CoreLocation.ParticuleFilter.PISCoreLocationParticuleFilterIService;
import com.renvotia.renvotia_android_sdk.External.Models.bo.PISPositionExt;
import com.renvotia.renvotia_android_sdk.External.MyPISServicesExtFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Position: outdoors the system's GPS fix; indoors three beacons heard on a floor give the app a
 * position near the expected point, by the method the floor's rows name (level0 trilateration,
 * level1 nearest beacon, level2 particle filter).
 */
@RunWith(RobolectricTestRunner.class)
public class PositionManagerTest {

    private Engines engines;

    @After
    public void tearDown() throws Exception {
        if (engines != null) {
            PISCoreLocationParticuleFilterIService.stop(engines.context);
            engines.runUntil(() -> false, 200);
            engines.stop();
        }
    }

    /** RSSI heard at a distance d from a beacon of tx power -59 and path-loss exponent 2. */
    private static int rssiAt(double d) {
        return (int) Math.round(-59 - 20 * Math.log10(d));
    }

    private PISPositionExt positionOn(String floor, int major, double x, double y) throws Exception {
        double[][] beacons = {{277835, 5124150}, {277855, 5124150}, {277837.4, 5124170}};
        engines.silence();
        for (int i = 0; i < 3; i++) {
            engines.hear(Engines.UUID, major, i + 1, -59, rssiAt(Math.hypot(x - beacons[i][0], y - beacons[i][1])));
        }
        assertTrue(engines.runUntil(() -> {
            PISPositionExt p = MyPISServicesExtFactory.getInstance().get_currentLocation();
            return p != null && floor.equals(p.get_floor());
        }, 20000));
        return MyPISServicesExtFactory.getInstance().get_currentLocation();
    }

    @Test
    public void gpsOutdoorsThenThreeBeaconsGiveAPositionNearThePointByEachFloorsMethod() throws Exception {
        engines = Engines.start(true);
        LocationManager system = (LocationManager) engines.context.getSystemService(Context.LOCATION_SERVICE);
        assertTrue(engines.runUntil(() -> !shadowOf(system).getLocationUpdateListeners().isEmpty(), 10000));
        Location gps = new Location(LocationManager.GPS_PROVIDER); // outdoors, in front of the hall
        gps.setLatitude(46.2330);
        gps.setLongitude(6.1170);
        gps.setAccuracy(10);
        gps.setTime(System.currentTimeMillis());
        shadowOf(system).simulateLocation(gps);
        assertTrue(engines.runUntil(() -> MyPISServicesExtFactory.getInstance().get_currentLocation() != null, 10000));
        PISPositionExt outdoors = MyPISServicesExtFactory.getInstance().get_currentLocation();
        assertEquals("outdoor", outdoors.get_floor());
        assertEquals(46.2330, outdoors.get_geoy(), 1e-9);
        assertTrue(engines.runUntil(engines::scanning, 5000));

        // near the stairs: B03, then B01, then B02 by signal
        PISPositionExt trilaterated = positionOn("level0", 1, 277838, 5124167);
        assertEquals(0, Math.hypot(trilaterated.get_projx() - 277838, trilaterated.get_projy() - 5124167), 1.5);
        assertEquals(46.234, trilaterated.get_geoy(), 0.001); // UTM zone 32 to latitude/longitude
        assertEquals(6.118, trilaterated.get_geox(), 0.001);
        assertEquals(trilaterated.get_geoy(), PositionManager.getInstance().getCurrentPosition().get_geoy(), 1e-9);

        PISPositionExt nearest = positionOn("level1", 2, 277852, 5124152);
        assertEquals(277855, nearest.get_projx(), 1e-6);
        assertEquals(5124150, nearest.get_projy(), 1e-6);

        PISPositionExt filtered = positionOn("level2", 3, 277842, 5124157);
        assertFalse(Double.isNaN(filtered.get_projx()));
        assertEquals(0, Math.hypot(filtered.get_projx() - 277842, filtered.get_projy() - 5124157), 10.0);
    }
}
