package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.renvotia.renvotia_android_sdk.External.Interfaces.PISMyPISServicesExtInterface;
import com.renvotia.renvotia_android_sdk.External.Models.bo.PISBeaconExt;
import com.renvotia.renvotia_android_sdk.External.Models.bo.PISNotificationExt;
import com.renvotia.renvotia_android_sdk.External.Models.bo.PISPackageDetails;
import com.renvotia.renvotia_android_sdk.External.Models.bo.PISPositionExt;
import com.renvotia.renvotia_android_sdk.External.MyPISServicesExtFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;

/** Heading: the accelerometer and magnetometer give the azimuth the app hears and reads. */
@RunWith(RobolectricTestRunner.class)
public class AzimuthSensorTest {

    private Engines engines;
    private double heard = Double.NaN;

    @After
    public void tearDown() {
        if (engines != null) engines.stop();
    }

    @Test
    public void theHeadingReachesTheAppAndItsPositions() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER, true);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf(sensors).addSensor(magnetometer);
        engines = Engines.start(true);
        MyPISServicesExtFactory.getInstance().add_extListener(new App());

        // lying flat, north to the device's right: the top points west
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, 9.81f}).build());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer, new float[]{30, 0, -40}).build());
        assertEquals(269.65, heard, 0.01); // 270 less the sensor's fixed 0.35 offset

        assertTrue(engines.runUntil(engines::scanning, 5000));
        engines.hear(Engines.UUID, 2, 1, -59, -60);
        engines.hear(Engines.UUID, 2, 2, -59, -80);
        engines.hear(Engines.UUID, 2, 3, -59, -80);
        assertTrue(engines.runUntil(() -> MyPISServicesExtFactory.getInstance().get_currentLocation() != null, 20000));
        assertEquals(269.65, MyPISServicesExtFactory.getInstance().get_azimuth_angle(), 0.01);
        assertEquals(269.65, MyPISServicesExtFactory.getInstance().get_currentLocation().get_bearing(), 0.01);
    }

    /** The app's side of the facade, as the app registers it (MyApplication logs only). */
    private class App implements PISMyPISServicesExtInterface {
        public void notifyAzimuthChanged(double azimuth) { heard = azimuth; }
        public void notifyExtServicesReady(int error) { }
        public void notifyExtDataAvailableToDeploy(int count) { }
        public void notifyExtDataAvailableToDownload(int count, ArrayList<PISPackageDetails> packages) { }
        public void notifyExtPIDataUpdateChecked(int err) { }
        public void notifyExtNewLocation(PISPositionExt position) { }
        public void notifyExtNewMasterBeacon(PISBeaconExt beacon) { }
        public void notifyExtNotification(PISNotificationExt notification) { }
        public void notifyAzimuthSensorsAccuracyChanged(String sensor, String accuracy) { }
    }
}
