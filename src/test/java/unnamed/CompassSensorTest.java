package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;

/** The map's compass requests: the compass answers with its state and, while on, its angles. */
@RunWith(RobolectricTestRunner.class)
public class CompassSensorTest {

    @Test
    public void answersTheMapsCompassRequests() {
        Context context = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        shadowOf(sensors).addSensor(rotation);
        CompassSensor compass = new CompassSensor(context);
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(context);
        final ArrayList<Intent> answers = new ArrayList<>();
        BroadcastReceiver map = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) { answers.add(intent); }
        };
        broadcasts.registerReceiver(map, new IntentFilter("compassSignal"));
        broadcasts.registerReceiver(map, new IntentFilter("compassData"));

        broadcasts.sendBroadcast(new Intent("compassRequest").putExtra("enable", true));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(compass.isCompassEnabled());
        assertTrue(answers.get(0).getBooleanExtra("enabled", false));

        // held upright: a quarter turn about the device's x axis
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(rotation, new float[]{0.7071f, 0, 0}).build());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("compassData", answers.get(1).getAction());
        float[] euler = answers.get(1).getFloatArrayExtra("euler");
        assertNotNull(euler);
        for (float angle : euler) assertFalse(Float.isNaN(angle));

        broadcasts.sendBroadcast(new Intent("compassRequest").putExtra("enable", false));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(compass.isCompassEnabled());
        assertFalse(answers.get(2).getBooleanExtra("enabled", true));
        assertFalse(shadowOf(sensors).hasListener(compass));
    }
}
