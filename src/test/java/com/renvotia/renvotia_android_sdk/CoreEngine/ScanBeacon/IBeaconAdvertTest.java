package com.renvotia.renvotia_android_sdk.CoreEngine.ScanBeacon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import unnamed.Beacon;

/** iBeacon adverts as the scan service reads them; other adverts are passed over. */
@RunWith(RobolectricTestRunner.class)
public class IBeaconAdvertTest {

    private static ScanResult advert(BluetoothAdapter adapter, String address, byte[] data, int rssi) {
        return new ScanResult(adapter.getRemoteDevice(address), ScanRecord.parseFromBytes(data), rssi, 0);
    }

    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) b[i] = (byte) values[i];
        return b;
    }

    @Test
    public void uuidMajorMinorAndTxPowerAreReadFromTheAppleAdvert() {
        Context context = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        int[] uuid = {0xE2, 0xC5, 0x6D, 0xB5, 0xDF, 0xFB, 0x48, 0xD2, 0xB0, 0x60, 0xD0, 0xF5, 0xA7, 0x10, 0x96, 0xE0};
        int[] ibeacon = new int[30];
        int[] head = {0x02, 0x01, 0x06, 0x1A, 0xFF, 0x4C, 0x00, 0x02, 0x15};
        System.arraycopy(head, 0, ibeacon, 0, 9);
        System.arraycopy(uuid, 0, ibeacon, 9, 16);
        int[] tail = {0x80, 0x01, 0xFF, 0xFE, 0xC5}; // major 32769, minor 65534, tx -59
        System.arraycopy(tail, 0, ibeacon, 25, 5);
        int[] other = ibeacon.clone();
        other[5] = 0x59; // same frame from another company (0x0059)
        int[] notIBeacon = ibeacon.clone();
        notIBeacon[7] = 0x03; // Apple data of another type
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(advert(adapter, "C0:FF:EE:00:00:01", bytes(ibeacon), -70));
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(advert(adapter, "C0:FF:EE:00:00:02", bytes(other), -70));
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(advert(adapter, "C0:FF:EE:00:00:03", bytes(notIBeacon), -70));

        final ArrayList<Beacon> heard = new ArrayList<>();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                heard.addAll(intent.<Beacon>getParcelableArrayListExtra("com.renvotia.CoreEngine.ScanIBeacon.LIST_SCAN"));
            }
        }, new IntentFilter("com.renvotia.CoreEngine.ScanIBeacon.RAWSCAN_READY"));
        Robolectric.buildService(PISScanBeaconIService.class).create()
                .withIntent(new Intent("com.renvotia.CoreEngine.ScanIBeacon.START_SCAN")).startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS); // one scan window

        assertEquals(1, heard.size());
        Beacon b = heard.get(0);
        assertEquals("e2c56db5-dffb-48d2-b060-d0f5a71096e0", b.getAddress());
        assertEquals(32769, b.getMajor());
        assertEquals(65534, b.getMinor());
        assertEquals(-59, b.getTxPower(), 0);
        assertEquals(-70, b.getRssi(), 0);
        assertEquals("C0:FF:EE:00:00:01", b.getDevice().getAddress());
    }
}
