package com.renvotia.renvotia_android_sdk.CoreEngine.ScanBeacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.util.ArrayList;

import unnamed.Beacon;
import unnamed.Engines;

/** Bluetooth scanning: adverts heard by the radio become the beacons the factory hands on. */
@RunWith(RobolectricTestRunner.class)
public class PISScanBeaconIServiceTest {

    private Engines engines;
    private final ArrayList<Beacon> scan = new ArrayList<>();
    private final ArrayList<Beacon> raw = new ArrayList<>();

    private final PISScanBeaconFactory.ScanListener listener = new PISScanBeaconFactory.ScanListener() {
        public void notifyIBeaconFound(ArrayList<Beacon> beacons, int quality) { scan.clear(); scan.addAll(beacons); }
        public void notifyRawIBeaconFound(ArrayList<Beacon> beacons) { raw.clear(); raw.addAll(beacons); }
        public void notifyCollectedIBeaconFound(ArrayList<Beacon> beacons) { }
        public void notifyIBeaconScanQuality(int quality, int cycle) { }
    };

    @After
    public void tearDown() {
        if (engines != null) engines.stop();
    }

    @Test
    public void waitsForBluetoothThenTurnsAdvertsIntoKnownBeaconsSortedByFilteredSignal() throws Exception {
        engines = Engines.start(false);
        PISScanBeaconFactory.getInstance().addListener(listener, "test");
        engines.runUntil(() -> false, 500);
        assertFalse(engines.scanning());
        Shadows.shadowOf(engines.adapter).setEnabled(true);
        engines.context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        assertTrue("scanning", engines.runUntil(engines::scanning, 5000));

        engines.hear(Engines.UUID, 1, 3, -59, -80);
        engines.hear(Engines.UUID, 1, 1, -59, -62);
        engines.hear(Engines.UUID, 1, 2, -59, -70);
        engines.hear(Engines.UUID, 1, 2, -59, -72);
        engines.hear(Engines.UUID, 9, 9, -59, -50); // not in PISSystemDB
        assertTrue("scan", engines.runUntil(() -> !scan.isEmpty(), 10000));
        assertEquals(3, scan.size());
        assertEquals("B01", scan.get(0).getLabel());
        assertEquals("B02", scan.get(1).getLabel());
        assertEquals("B03", scan.get(2).getLabel());
        assertEquals(-71, scan.get(1).getRssi(), 0.01); // its two samples through the row's Kalman setting
        assertEquals(2, scan.get(0).getFloorCode()); // the row's method (mloc): trilateration
        assertEquals(277835, scan.get(0).getCalibratedA(), 0.1);
        assertEquals(4, raw.size()); // the unknown beacon is heard, not used
    }

    @Test
    public void turningBluetoothOffStopsTheScan() throws Exception {
        Field ble = PISScanBeaconFactory.class.getDeclaredField("bleReceiver"); // a new process registers it anew
        ble.setAccessible(true);
        ble.set(PISScanBeaconFactory.getInstance(), null);
        engines = Engines.start(true);
        assertTrue("pause", engines.runUntil(() -> !engines.scanning(), 10000));
        assertTrue("scanning", engines.runUntil(engines::scanning, 10000)); // a window has just begun
        BluetoothLeScanner scanner = engines.adapter.getBluetoothLeScanner();
        Shadows.shadowOf(engines.adapter).setEnabled(false);
        engines.context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        assertTrue("stopped", engines.runUntil(() -> Shadows.shadowOf(scanner).getScanCallbacks().isEmpty(), 200));
    }
}
