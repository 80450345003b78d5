package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.SystemClock;

import com.renvotia.palexpo.Host;
import com.renvotia.palexpo.activities.HomeActivity;
import com.renvotia.renvotia_android_sdk.CoreEngine.Notification.PISNotificationFactory;
import com.renvotia.renvotia_android_sdk.CoreEngine.ScanBeacon.PISScanBeaconFactory;
import com.renvotia.renvotia_android_sdk.External.MyPISServicesExtFactory;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.lang.reflect.Field;
import java.util.Set;

import java.util.concurrent.Callable;

/**
 * The program started as Android would (Host, the home screen, the shipped data), then the engine
 * parts that MapEngineController.initializeEngines starts and joins before its licence check, in
 * its order; the check itself refuses today and stops them, so it is not run. The device radio is
 * Robolectric's Bluetooth adapter.
 */
public final class Engines {

    public static final String UUID = "e2c56db5-dffb-48d2-b060-d0f5a71096e0";

    public final Host host;
    public final Context context;
    public final BluetoothAdapter adapter;

    private Engines(boolean bluetoothOn) throws Exception {
        host = new Host(Host.shippedData());
        context = host.app;
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(bluetoothOn);
        Robolectric.buildActivity(HomeActivity.class).setup();
        if (!host.startUntilDataLoaded()) throw new AssertionError("data not loaded");
        host.runUntil(() -> false, 300);

        AreaRepository.getInstance().init(context);
        PISScanBeaconFactory.getInstance().initialize(context);
        PositionManager.getInstance().start(context);
        AzimuthSensor.getInstance().start(context);
        PISNotificationFactory.getInstance().init(context);
        ExhibitNotifier.getInstance().start(context);
        NotificationCallbackSender.getInstance().init(context);
        NotificationLogCallbackSender.getInstance().init(context);
        PisLogger.getInstance().setContext(context);
        LogMessageBuilder.getInstance().init(context);
        if (PISScanBeaconFactory.getInstance().isScanEnabled()) {
            PISScanBeaconFactory.getInstance().addListener(PositionManager.getInstance(), PositionManager.class.getName());
            PISScanBeaconFactory.getInstance().addListener(PISNotificationFactory.getInstance(), PISNotificationFactory.class.getName());
            PISScanBeaconFactory.getInstance().addListener(ExhibitNotifier.getInstance(), ExhibitNotifier.class.getName());
        }
        ControlManager.getInstance().addListener(PositionManager.getInstance(), PositionManager.class.getName());
        ControlManager.getInstance().startListening(context);
        PositionManager.getInstance().addListener(MapEngineController.getInstance(), MapEngineController.class.getName());
        PositionManager.getInstance().addListener(PISNotificationFactory.getInstance(), PISNotificationFactory.class.getName());
        PositionManager.getInstance().addListener(ExhibitNotifier.getInstance(), ExhibitNotifier.class.getName());
        PositionManager.getInstance().addListener(MyPISServicesExtFactory.getInstance(), MyPISServicesExtFactory.class.getName());
        if (AzimuthSensor.getInstance().isAvailable()) {
            AzimuthSensor.getInstance().setStepListener(PositionManager.getInstance());
            AzimuthSensor.getInstance().addAzimuthListener(MyPISServicesExtFactory.getInstance(), MyPISServicesExtFactory.class.getName());
        }
        if (PISNotificationFactory.getInstance().isReady()) {
            PISNotificationFactory.getInstance().setListener(MyPISServicesExtFactory.getInstance());
        }
        if (AzimuthSensor.getInstance().isAvailable()) AzimuthSensor.getInstance().registerSensors();
    }

    /** Starts the program and the engines, Bluetooth on or off. */
    public static Engines start(boolean bluetoothOn) throws Exception {
        return new Engines(bluetoothOn);
    }

    public boolean runUntil(Callable<Boolean> done, long ms) throws Exception {
        return host.runUntil(done, ms);
    }

    /** The BLE scans the program has running (empty when none). */
    public boolean scanning() {
        return adapter.getBluetoothLeScanner() != null
                && !shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty();
    }

    /** The radio hears nothing any more (the adverts around are those heard at each scan start). */
    @SuppressWarnings("unchecked")
    public void silence() throws Exception {
        Field results = ShadowBluetoothLeScanner.class.getDeclaredField("scanResults");
        results.setAccessible(true);
        ((Set<ScanResult>) results.get(shadowOf(adapter.getBluetoothLeScanner()))).clear();
    }

    /** One iBeacon advert around the radio: 02 01 06 1A FF 4C 00 02 15 uuid major minor tx. */
    public void hear(String uuid, int major, int minor, int tx, int rssi) {
        byte[] b = new byte[30];
        byte[] head = {2, 1, 6, 0x1A, (byte) 0xFF, 0x4C, 0, 2, 0x15};
        System.arraycopy(head, 0, b, 0, head.length);
        String hex = uuid.replace("-", "");
        for (int i = 0; i < 16; i++) b[9 + i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        b[25] = (byte) (major >> 8);
        b[26] = (byte) major;
        b[27] = (byte) (minor >> 8);
        b[28] = (byte) minor;
        b[29] = (byte) tx;
        ScanRecord record = ScanRecord.parseFromBytes(b);
        String address = String.format("C0:FF:EE:00:%02X:%02X", major & 0xff, minor & 0xff);
        ScanResult result = new ScanResult(adapter.getRemoteDevice(address), record, rssi, SystemClock.elapsedRealtimeNanos());
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(result);
    }

    public void stop() {
        host.stop();
    }
}
