package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules a heard beacon goes through: its filtered signal and the distance drawn from it. */
@RunWith(RobolectricTestRunner.class)
public class BeaconTest {

    /** A beacon as its ibeacon row sets it: tx power, path-loss exponent n, height, averaging mode. */
    private static Beacon beacon(double tx, double n, double height, int mode, double... samples) {
        Beacon b = new Beacon("e2c56db5-dffb-48d2-b060-d0f5a71096e0", 1, 1);
        b.setTxPower(tx);
        b.setCalibratedC(n);
        b.setPathLoss(height);
        b.setGridX(mode);
        b.setInZone(true);
        for (double s : samples) b.addSample(s, 10000);
        b.computeEstimate();
        b.applyKalmanFilter(false);
        return b;
    }

    @Test
    public void distanceFromRssiAndTxPower() {
        assertEquals(10.0, beacon(-60, 2, 0, 0, -80).estimateProximity(), 1e-9); // 10^((tx - rssi) / 10n)
        assertEquals(Math.pow(50.0 / 60, 10), beacon(-60, 2, 0, 0, -50).estimateProximity(), 1e-9); // stronger than tx
        assertEquals(8.0, beacon(-60, 2, 6, 0, -80).estimateProximity(), 1e-9); // ground distance below a beacon 6 m up
        assertEquals(0.0, beacon(-60, 2, 12, 0, -80).estimateProximity(), 1e-9); // right under it
        assertEquals(1.0, beacon(-84, 2, 0, 0, -82.588).estimateProximity(), 1e-9); // the fit for tx -84
        Beacon unknown = beacon(-60, 2, 0, 0, -80);
        unknown.setInZone(false);
        assertTrue(Double.isNaN(unknown.estimateProximity()));
    }

    @Test
    public void meanTwoSigmaAndKalmanFiltersOfTheSamples() {
        double[] samples = {-60, -60, -60, -60, -60, -60, -60, -60, -60, -90};
        assertEquals(-63, beacon(-59, 2, 0, 0, samples).getRssi(), 1e-9); // mean
        assertEquals(-60, beacon(-59, 2, 0, 1, samples).getRssi(), 1e-9); // -90 lies beyond two sigma (2 x 9)
        Beacon kalman = beacon(-59, 2, 0, 2, samples);
        assertEquals(-60, kalman.getRssi(), 1e-9); // seeded with the two-sigma mean, filtering the samples
        assertTrue(kalman.isEstimated());
        assertTrue(kalman.getEstimateError() < 9);

        Beacon none = beacon(-59, 2, 0, 2);
        assertFalse(none.isEstimated());
        assertEquals(-1E06, none.getRssi(), 0);
    }

    @Test
    public void kalmanGainWeighsTheMeasurementByTheVariances() {
        KalmanFilter filter = new KalmanFilter(10, 4, 1);
        assertEquals(14, filter.updateEstimate(15), 1e-9); // gain 4 / (4 + 1)
        assertEquals(0.8, filter.getErrorVariance(), 1e-9);
        assertTrue(Double.isNaN(filter.updateEstimate(Double.NaN)));
        assertEquals(10, new KalmanFilter(10, 0, 0).updateEstimate(15), 1e-9); // no usable gain: unchanged
    }
}
