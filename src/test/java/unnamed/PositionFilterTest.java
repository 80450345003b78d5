package unnamed;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Switching between GPS and beacon positions takes the configured number of transition cycles. */
@RunWith(RobolectricTestRunner.class)
public class PositionFilterTest {

    private static LocationFix fix(String type) {
        LocationFix p = new LocationFix(277835, 5124150);
        p.set_type(type);
        p.set_timeStamp(Math.round(System.currentTimeMillis() / 1000.0));
        p.set_lifeTime(60);
        return p;
    }

    /** A master beacon heard about 10 m away, whose gps distance (dist_gps) is 30 m. */
    private static Beacon master(double gpsDistance) {
        Beacon b = new Beacon("e2c56db5-dffb-48d2-b060-d0f5a71096e0", 1, 1);
        b.setInZone(true);
        b.setTxPower(-59);
        b.setCalibratedC(2);
        b.setRssi(-79);
        b.setRssiMin(gpsDistance);
        return b;
    }

    @Test
    public void aTypeChangeIsTakenAfterTheTransitionCount() {
        PositionFilter filter = new PositionFilter();
        filter.setRequiredCount(2);
        LocationFix gps = fix(LocationFix.TYPE_GPS);
        assertNull(filter.filter(gps, master(30), fix(LocationFix.TYPE_IBEACON)));
        assertNull(filter.filter(gps, master(30), fix(LocationFix.TYPE_IBEACON)));
        assertNotNull(filter.filter(gps, master(30), fix(LocationFix.TYPE_IBEACON)));
        // back to GPS only while the master beacon is farther than its gps distance
        LocationFix beacon = fix(LocationFix.TYPE_IBEACON);
        assertNull(filter.filter(beacon, master(30), gps));
        assertNull(filter.filter(beacon, master(5), gps));
        assertNull(filter.filter(beacon, master(5), gps));
        assertNotNull(filter.filter(beacon, master(5), gps));
        assertNotNull(filter.filter(beacon, master(5), fix(LocationFix.TYPE_IBEACON))); // same type: at once
    }
}
