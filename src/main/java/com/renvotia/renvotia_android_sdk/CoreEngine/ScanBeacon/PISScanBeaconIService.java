package com.renvotia.renvotia_android_sdk.CoreEngine.ScanBeacon;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.renvotia.renvotia_android_sdk.CoreEngine.Settings.bo.PISCoreEngineSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.AreaRepository;
import unnamed.Beacon;
import unnamed.BeaconSettings;

/**
 * BLE scan service. It scans in cycles: a scan window of PISScanBeaconFactory.getIntervalFor(master
 * beacon), in the factory's scan mode, then a pause of getScanPeriod(). Each iBeacon advert heard
 * (Apple manufacturer data 02 15, uuid, major, minor, tx power) becomes a Beacon merged with its
 * PISSystemDB definition (key uuid+major+minor) and takes the RSSI as a sample. At the end of each
 * window every beacon heard is estimated (mean, two-sigma or Kalman, by its averaging mode) and
 * sent as local broadcasts: RAWSCAN_READY and COLLECTEDSCAN_READY with all of them; SCAN_READY with
 * the defined ones having at least the minimum number of RSSI samples, strongest first, capped at
 * the maximum number of beacons; SCAN_QUALITY with that count and the cycle count.
 */
public class PISScanBeaconIService extends Service {

    private static final String TAG = PISScanBeaconIService.class.getSimpleName();

    private static final String ACTION_START_SCAN = "com.renvotia.CoreEngine.ScanIBeacon.START_SCAN";
    private static final String ACTION_RESET_SCAN = "com.renvotia.CoreEngine.ScanIBeacon.RESET_SCAN";
    private static final String ACTION_END_SCAN = "com.renvotia.CoreEngine.ScanIBeacon.END_SCAN";
    private static final String ACTION_STOP_SCAN = "com.renvotia.CoreEngine.ScanIBeacon.STOP_SCAN";
    private static final String EXTRA_LIST = "com.renvotia.CoreEngine.ScanIBeacon.LIST_SCAN";
    private static final String EXTRA_QUALITY = "com.renvotia.CoreEngine.ScanIBeacon.QUALITY_SCAN";
    private static final String EXTRA_CYCLE = "com.renvotia.CoreEngine.ScanIBeacon.CYCLE_SCAN";

    private static final int APPLE_COMPANY_ID = 0x004C;

    public class ScanBinder extends Binder {
        public PISScanBeaconIService getService() {
            return PISScanBeaconIService.this;
        }
    }

    private final IBinder binder = new ScanBinder();
    private final Handler handler = new Handler(Looper.getMainLooper());

    // beacons kept between windows, so samples and the Kalman state carry over
    private final Map<String, Beacon> beacons = new HashMap<String, Beacon>();
    private final Set<String> heard = new LinkedHashSet<String>();
    private Map<String, Beacon> definitions = new HashMap<String, Beacon>();

    private BluetoothLeScanner scanner;
    private boolean running = false;
    private boolean scanning = false;
    private int cycles = 0;
    private Beacon master = null;

    public static void startScan(Context context) {
        send(context, ACTION_START_SCAN);
    }

    /**
     * Starts a new scan window at once, whether or not the cycle was running.
     */
    public static void startFirstScan(Context context) {
        send(context, ACTION_RESET_SCAN);
    }

    /**
     * The window in progress ends and no new one starts.
     */
    public static void endLastScan(Context context) {
        send(context, ACTION_END_SCAN);
    }

    /**
     * Stops scanning at once, forgets the beacons heard and stops the service.
     */
    public static void requestStopScan(Context context) {
        send(context, ACTION_STOP_SCAN);
    }

    private static void send(Context context, String action) {
        if (context != null) {
            context.startService(new Intent(context, PISScanBeaconIService.class).setAction(action));
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        Log.i("PI (intern)", TAG + ":action " + action);
        if (ACTION_START_SCAN.equals(action)) {
            if (!running) {
                running = true;
                startWindow();
            }
        } else if (ACTION_RESET_SCAN.equals(action)) {
            handler.removeCallbacks(startWindowTask);
            running = true;
            startWindow();
        } else if (ACTION_END_SCAN.equals(action)) {
            running = false;
            handler.removeCallbacks(startWindowTask);
        } else if (ACTION_STOP_SCAN.equals(action)) {
            stopScanning();
            beacons.clear();
            stopSelf();
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        stopScanning();
        super.onDestroy();
    }

    private final Runnable startWindowTask = new Runnable() {
        @Override
        public void run() {
            startWindow();
        }
    };

    private final Runnable endWindowTask = new Runnable() {
        @Override
        public void run() {
            endWindow();
        }
    };

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            onAdvert(result);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult result : results) {
                onAdvert(result);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            Log.e("PI (intern)", TAG + ":scan failed " + errorCode);
        }
    };

    /**
     * Without an enabled adapter nothing starts; the factory starts the scan again when Bluetooth
     * is turned on.
     */
    private void startWindow() {
        if (scanning) {
            return;
        }
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager != null ? manager.getAdapter() : null;
        if (adapter == null || !adapter.isEnabled()) {
            running = false;
            return;
        }
        scanner = adapter.getBluetoothLeScanner();
        if (scanner == null) {
            running = false;
            return;
        }
        if (definitions.isEmpty()) {
            loadDefinitions();
        }
        PISScanBeaconFactory factory = PISScanBeaconFactory.getInstance();
        ScanSettings settings = new ScanSettings.Builder().setScanMode(factory.getScanLevel()).build();
        heard.clear();
        try {
            scanner.startScan(null, settings, scanCallback);
            scanning = true;
        } catch (SecurityException e) {
            Log.e("PI (intern)", TAG + ":no permission to scan " + e.getMessage());
            running = false;
            return;
        }
        handler.postDelayed(endWindowTask, factory.getIntervalFor(master));
    }

    private void endWindow() {
        if (scanning && scanner != null) {
            try {
                scanner.stopScan(scanCallback);
            } catch (SecurityException e) {
                Log.e("PI (intern)", TAG + ":no permission to stop scan " + e.getMessage());
            }
        }
        scanning = false;
        cycles++;
        publish();
        if (running) {
            handler.postDelayed(startWindowTask, Math.max(0, PISScanBeaconFactory.getInstance().getScanPeriod()));
        }
    }

    private void stopScanning() {
        running = false;
        handler.removeCallbacks(startWindowTask);
        handler.removeCallbacks(endWindowTask);
        if (scanning && scanner != null) {
            try {
                scanner.stopScan(scanCallback);
            } catch (SecurityException | IllegalStateException e) {
                Log.e("PI (intern)", TAG + ":could not stop scan " + e.getMessage());
            }
        }
        scanning = false;
    }

    /**
     * The ibeacon rows of PISSystemDB, keyed by lowercased uuid+major+minor.
     */
    private void loadDefinitions() {
        Map<String, Beacon> map = new HashMap<String, Beacon>();
        try {
            AreaRepository.getInstance().init(getApplicationContext());
            if (AreaRepository.getInstance().getAllBeacons() != null) {
                for (Beacon definition : AreaRepository.getInstance().getAllBeacons()) {
                    map.put(key(definition.getAddress(), definition.getMajor(), definition.getMinor()), definition);
                }
            }
        } catch (RuntimeException e) {
            Log.e("PI (intern)", TAG + ":error read beacon definitions " + e.getMessage());
        }
        definitions = map;
    }

    private static String key(String uuid, int major, int minor) {
        return (uuid != null ? uuid.toLowerCase() : "") + "+" + major + "+" + minor;
    }

    /**
     * iBeacon manufacturer data: 02 15, 16 bytes of uuid, major and minor (big endian), tx power
     * (signed). Other adverts are ignored.
     */
    private void onAdvert(ScanResult result) {
        ScanRecord record = result.getScanRecord();
        byte[] data = record != null ? record.getManufacturerSpecificData(APPLE_COMPANY_ID) : null;
        if (data == null || data.length < 23 || data[0] != 0x02 || data[1] != 0x15) {
            return;
        }
        StringBuilder hex = new StringBuilder();
        for (int i = 2; i < 18; i++) {
            if (i == 6 || i == 8 || i == 10 || i == 12) {
                hex.append('-');
            }
            hex.append(String.format("%02x", data[i] & 0xff));
        }
        String uuid = hex.toString();
        int major = ((data[18] & 0xff) << 8) | (data[19] & 0xff);
        int minor = ((data[20] & 0xff) << 8) | (data[21] & 0xff);
        double txPower = data[22];

        String key = key(uuid, major, minor);
        Beacon beacon = beacons.get(key);
        if (beacon == null) {
            beacon = new Beacon(result.getDevice(), uuid, major, minor, txPower);
            beacon.setTxPower(txPower);
            Beacon definition = definitions.get(key);
            if (definition != null) {
                beacon.copyFromBeacon(definition);
                if (!Double.isNaN(definition.getTxPower())) {
                    beacon.setTxPower(definition.getTxPower());
                }
            }
            beacons.put(key, beacon);
        }
        beacon.setDevice(result.getDevice());
        beacon.addSample(result.getRssi(), PISScanBeaconFactory.getInstance().getIntervalFor(beacon));
        heard.add(key);
    }

    private void publish() {
        int minimumRssi = 0;
        int maximumBeacons = 0;
        PISCoreEngineSettings settings = PISCoreEngineSettings.getFromPreferences(getApplicationContext());
        if (settings != null && settings.get_locationSettings() != null && settings.get_locationSettings().get_indoorSettings() != null) {
            BeaconSettings beaconSettings = settings.get_locationSettings().get_indoorSettings();
            minimumRssi = beaconSettings.getMinimumNbRssi();
            maximumBeacons = beaconSettings.getNbBeaconMax();
        }

        ArrayList<Beacon> raw = new ArrayList<Beacon>();
        ArrayList<Beacon> scan = new ArrayList<Beacon>();
        for (String key : heard) {
            Beacon beacon = beacons.get(key);
            beacon.computeEstimate();
            beacon.applyKalmanFilter(false);
            beacon.countSamples();
            raw.add(new Beacon(beacon));
            if (beacon.isInZone() && beacon.isEstimated() && beacon.getSampleTotal() >= minimumRssi) {
                scan.add(new Beacon(beacon));
            }
        }
        Collections.sort(scan, new Comparator<Beacon>() {
            @Override
            public int compare(Beacon a, Beacon b) {
                return Double.compare(b.getRssi(), a.getRssi());
            }
        });
        if (maximumBeacons > 0 && scan.size() > maximumBeacons) {
            scan = new ArrayList<Beacon>(scan.subList(0, maximumBeacons));
        }
        master = scan.isEmpty() ? null : scan.get(0);

        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getApplicationContext());
        manager.sendBroadcast(new Intent("com.renvotia.CoreEngine.ScanIBeacon.RAWSCAN_READY")
                .putParcelableArrayListExtra(EXTRA_LIST, raw));
        manager.sendBroadcast(new Intent("com.renvotia.CoreEngine.ScanIBeacon.COLLECTEDSCAN_READY")
                .putParcelableArrayListExtra(EXTRA_LIST, new ArrayList<Beacon>(raw)));
        manager.sendBroadcast(new Intent("com.renvotia.CoreEngine.ScanIBeacon.SCAN_READY")
                .putParcelableArrayListExtra(EXTRA_LIST, scan)
                .putExtra(EXTRA_QUALITY, scan.size()));
        manager.sendBroadcast(new Intent("com.renvotia.CoreEngine.ScanIBeacon.SCAN_QUALITY")
                .putExtra(EXTRA_QUALITY, scan.size())
                .putExtra(EXTRA_CYCLE, cycles));
    }
}
