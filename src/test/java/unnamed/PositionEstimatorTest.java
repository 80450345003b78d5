package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** Positions from three circles: trilateration (mloc 2) and circle intersection (mloc 3). */
@RunWith(RobolectricTestRunner.class)
public class PositionEstimatorTest {

    /** A beacon at (x, y), heard as if d metres away (tx -59, n 2), using method mloc. */
    private static Beacon at(double x, double y, double d, int mloc) {
        Beacon b = new Beacon("e2c56db5-dffb-48d2-b060-d0f5a71096e0", 1, 1);
        b.setInZone(true);
        b.setCalibratedA(x);
        b.setCalibratedB(y);
        b.setTxPower(-59);
        b.setCalibratedC(2);
        b.setFloorCode(mloc);
        b.setRssi(-59 - 20 * Math.log10(d));
        return b;
    }

    private static LocationFix locate(Beacon... beacons) {
        return new PositionEstimator().locate(new ArrayList<>(Arrays.asList(beacons)), null, RuntimeEnvironment.getApplication());
    }

    @Test
    public void trilaterationFindsThePointAtTheThreeDistances() {
        LocationFix p = locate(at(0, 0, Math.sqrt(34), 2), at(20, 0, Math.sqrt(234), 2), at(0, 20, Math.sqrt(314), 2));
        assertEquals(5, p.get_x(), 1e-6);
        assertEquals(3, p.get_y(), 1e-6);
        assertEquals(Math.sqrt(34), p.get_accuracy(), 1e-6); // the first circle's radius
    }

    @Test
    public void circleIntersectionTakesTheChordWhenTheThirdCircleMissesTheFirst() {
        LocationFix agreeing = locate(at(0, 0, Math.sqrt(34), 3), at(20, 0, Math.sqrt(234), 3), at(0, 20, Math.sqrt(314), 3));
        assertEquals(5, agreeing.get_x(), 0.01); // circles whose centres share a y are moved 1 cm apart
        assertEquals(3, agreeing.get_y(), 0.01);
        // 6 m from both (0,0) and (10,0): the chord crosses their line at x = 5; (0,30) is too far
        LocationFix chord = locate(at(0, 0, 6, 3), at(10, 0, 6, 3), at(0, 30, 5, 3));
        assertEquals(5, chord.get_x(), 0.05);
        assertEquals(0, chord.get_y(), 0.05);
    }

    @Test
    public void intersectingTwoCirclesOfOneHeightLeavesTheCallersCircleInPlace() {
        Circle second = new Circle(new Point3D(10, 0, 0), 6);
        new TwoCircleIntersection(new Circle(new Point3D(0, 0, 0), 6), second);
        assertEquals(0, second.getCenter().get_y(), 0);
    }

    @Test
    public void nearestBeaconIsTheFirstBeaconsPlace() {
        LocationFix p = locate(at(7, 9, 1, 1), at(20, 0, 9, 1), at(0, 20, 9, 1));
        assertEquals(7, p.get_x(), 0);
        assertEquals(9, p.get_y(), 0);
    }
}
