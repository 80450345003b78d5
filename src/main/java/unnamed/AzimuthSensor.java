/*
 * Computes a compass heading from the accelerometer and magnetometer and pushes it, together with
 * per-sensor accuracy labels, to registered listeners. The single shared instance first needs a
 * Context through start, which obtains the SensorManager and the sensors. registerSensors then
 * subscribes it. From then on onSensorChanged caches the latest reading of each sensor and, once
 * both have reported, turns them into degrees for notifyAzimuth. onAccuracyChanged maps Android
 * status codes to label strings for the same listeners, and step-detector events go to a single
 * StepListener.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import com.renvotia.renvotia_android_sdk.CoreEngine.Settings.bo.PISCoreEngineSettings;

import java.util.ArrayList;
import java.util.Iterator;

/** Der Azimuth Sensor gibt den Azimuth zurück und die Genauigkeit.
 * Der Empfänger implementiert 1) AzimuthListener die Schnittstellen
 * 2) setzt ein einen SensorManager (Context).
 */
public class AzimuthSensor implements SensorEventListener {
	/**
	 * Created eagerly when the class loads, so every caller of getInstance shares this object's
	 * listeners, sensors and last heading.
	 */
	private static AzimuthSensor instance = new AzimuthSensor();
	public static String TAG = AzimuthSensor.class.getSimpleName();
	private String magneticAccuracy = "SENSOR_STATUS_ACCURACY_LOW";
	private String accelerometerAccuracy = "SENSOR_STATUS_ACCURACY_LOW";
	private String stepAccuracy = "SENSOR_STATUS_ACCURACY_LOW";
	private Sensor accelerometer;
	private Sensor magnetometer;
	private Sensor stepSensor;
	/**
	 * Latest raw reading from each sensor, overwritten on every event; the azimuth is computed
	 * from the most recent pair even when one of them is older than the other.
	 */
	private float[] accelerometerValues = new float[3];
	private float[] magnetometerValues = new float[3];
    /**
     * Set when the matching sensor delivers its first event and never cleared, so once both are
     * true every later event, step events included, triggers a new azimuth calculation.
     */
    private boolean accelerometerReady = false;
    private boolean magnetometerReady = false;
	private float[] rotationMatrix = new float[9];
	private float[] orientationAngles = new float[3];
    private final float maxDelta = (float) 240;
    private final float filterFactor = 1.97F;
    private float[] filterBuffer = new float[2];
    private int lastState = -1;
    public int mode = 0;
    private ArrayList<AzimuthListener> azimuthListeners = new ArrayList<AzimuthListener>();
    private ArrayList<String> listenerNames = new ArrayList<String>();
    private Context context = null;
    private SensorManager sensorManager = null;
    /**
     * Stays NaN until the first calculation, which is why getAzimuthString returns an empty string
     * before then.
     */
    private float azimuthDegrees = Float.NaN;
    private float azimuthRadians = Float.NaN;
    private float previousAzimuth = Float.NaN;
    private float lastAzimuthValue = Float.NaN;

    private StepListener stepListener = null;

	public interface AzimuthListener {
		public void notifyAzimuthChanged(double azimuth);
		public void notifyAzimuthSensorsAccuracyChanged(String accelerometerAccuracy,
		 String magneticAccuracy);
	}

	public interface StepListener {

	    public void onStepDetected(float timeSinceLastStep);
	}

	private AzimuthSensor() {
		this.accelerometerValues = new float[3];
		this.magnetometerValues = new float[3];
		this.accelerometerReady = false;
		this.magnetometerReady = false;
		this.rotationMatrix = new float[9];
		this.orientationAngles = new float[3];
		this.azimuthDegrees = Float.NaN;
		this.azimuthRadians = Float.NaN;
        this.previousAzimuth = Float.NaN;
        this.lastAzimuthValue = Float.NaN;


        stepListener = null;

	}

	public static AzimuthSensor getInstance() {
		return instance;
	}

	/**
	 * Alle Listeners benachrichtigen.
	 * 
	 * @param azimuth
	 */
	private void notifyAzimuth(double azimuth) {
		// NaN or infinite headings are dropped, so listeners only ever receive finite values.
		if(!Double.isInfinite(azimuth) && !Double.isNaN(azimuth)) {
			Iterator<AzimuthListener> it = azimuthListeners.iterator();
			while (it.hasNext()) {
				it.next().notifyAzimuthChanged(azimuth);
			}
		}
	}

	private void notifyAccuracyChanged(String accelerometerAccuracy,
	 String magneticAccuracy) {
		if(accelerometerAccuracy != null && magneticAccuracy != null) {
			Iterator<AzimuthListener> it = azimuthListeners.iterator();
			while (it.hasNext()) {
				it.next()
				.notifyAzimuthSensorsAccuracyChanged(accelerometerAccuracy,
				 magneticAccuracy);
			}
		}
	}

	private void initSensors() {
		// Without a Context nothing is set up and sensorManager stays null, which keeps
		// isAvailable false and makes registerSensors do nothing.
		if(this.getContext() != null) {
			PackageManager packageManager = this.getContext().getPackageManager();
			Context context = this.getContext();
			this.getContext();
			this.sensorManager =
			 (SensorManager) context
			 .getSystemService(Context.SENSOR_SERVICE);

				// The accelerometer is looked up only when the device declares the feature, while
				// the magnetometer is looked up unconditionally.
				if (packageManager
				 .hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER)) {
					this.accelerometer =
					 this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
				} else {
					this.accelerometer = null;
				}
			this.magnetometer =
			 this.sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

			PISCoreEngineSettings engineSettings = PISCoreEngineSettings.getFromPreferences(this.getContext());
			// The step detector is requested only when the stored core engine settings enable the
			// step provider; without such settings stepSensor is not assigned here.
			if(engineSettings != null && engineSettings.get_locationSettings() != null) {
				if(engineSettings.get_locationSettings().is_StepProviderEnabled()) {
					Log.i("PI (intern)", TAG + ":TYPE_STEP_DETECTOR registred");
					this.stepSensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
				}
			}
		}
	}

	/**
	 * Must run before registerSensors, which uses the SensorManager obtained in initSensors.
	 */
	public void start(Context context) {
		setContext(context);
		initSensors();
	}

	public void addAzimuthListener(AzimuthListener listener, String clazzName ) {
		// Duplicates are detected by the name argument, not by object identity: a different
		// listener passed under a name already present is ignored. Both lists grow together, one
		// entry each.
		if(!listenerNames.contains(clazzName)) {
			azimuthListeners.add(listener);
			listenerNames.add(clazzName);
		}
	}

	public void setStepListener(StepListener listener) {
		stepListener = listener;
	}


	public void setContext(Context context) {
		this.context = context;
	}

	public boolean isAvailable() {
		// True only after start has run with a non-null Context; CoreEngineManager checks it
		// before registering or unregistering the sensors.
		return (this.getContext() != null && this.sensorManager != null);
	}

	/**
	 * Registriere die Sensoren.
	 */

	public void registerSensors() {
		if (this.sensorManager != null) {
            // 3 = SENSOR_DELAY_NORMAL
            this.sensorManager.registerListener(this, accelerometer, 3);
			this.sensorManager.registerListener(this, magnetometer, 3);
            if(stepSensor != null) {
                this.sensorManager.registerListener(this, stepSensor, 3);
            }
		}
	}

	/**
	 * Deregistriere die Sensoren.
	 */
	public void unregisterSensors() {
		if (this.sensorManager != null) {
			this.sensorManager.unregisterListener(this);
		}
	}

	public String getAzimuthString() {
		return (Float.isNaN(azimuthDegrees)||Float.isInfinite(azimuthDegrees))? "" :
		String.valueOf(azimuthDegrees);
	}

	public float getAzimuth() {
		return azimuthDegrees;
	}

	public String getMagneticAccuracy() {
		return magneticAccuracy;
	}

	public String getAccelerometerAccuracy() {
		return accelerometerAccuracy;
	}



	public Context getContext() {
		return context;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int quality) {
		Log.i(TAG, "quality:" + String.valueOf(quality) + " sensor name:" + sensor.getName());
		String accuracyAzimuth;
		// Quality values follow the SensorManager status codes -1 to 3, and any other value is
		// reported as low. For example a magnetometer callback with 2 sets magneticAccuracy to
		// "SENSOR_STATUS_ACCURACY_MEDIUM" while the accelerometer label keeps its last value.
		switch (quality) {

		case -1:
			accuracyAzimuth = "SENSOR_STATUS_NO_CONTACT";
			break;
		case 0:
			accuracyAzimuth = "SENSOR_STATUS_UNRELIABLE";
			break;
		case 1:
			accuracyAzimuth = "SENSOR_STATUS_ACCURACY_LOW";
			break;
		case 2:
			accuracyAzimuth = "SENSOR_STATUS_ACCURACY_MEDIUM";
			break;
		case 3:
			accuracyAzimuth = "SENSOR_STATUS_ACCURACY_HIGH";
			break;
		default:
			accuracyAzimuth = "SENSOR_STATUS_ACCURACY_LOW";
			break;
		}
		if (sensor == accelerometer) {
			accelerometerAccuracy = accuracyAzimuth;
		} else if (sensor == magnetometer) {
			magneticAccuracy = accuracyAzimuth;
		}
		// Listeners receive both current labels every time, even when the callback came from the
		// step detector and neither label changed.
		notifyAccuracyChanged(accelerometerAccuracy, magneticAccuracy);
	}



    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        if (sensorEvent.sensor == this.accelerometer) {
            System.arraycopy(sensorEvent.values, 0, this.accelerometerValues, 0,
                    sensorEvent.values.length);
            accelerometerReady = true;
        }
        if (sensorEvent.sensor == this.magnetometer) {
            System.arraycopy(sensorEvent.values, 0, this.magnetometerValues, 0,
                    sensorEvent.values.length);
            magnetometerReady = true;
        }
        // The step listener always receives the constant 0.55 as the time since the last step; the
        // event's own values are not read.
        if(stepSensor != null && stepListener != null) {
            if (sensorEvent.sensor == this.stepSensor) {
                stepListener.onStepDetected(0.55f);
            }
        }



        // Überprüfe ob wir Magnetometer- und Beschleunigungsmesser bereit für die Azimuth-Berechnung sind.
        if (this.accelerometerReady && this.magnetometerReady) {
            // getRotationMatrix combines the stored gravity and magnetic readings into a rotation
            // matrix, and getOrientation puts the azimuth in radians, between -π and π, into
            // element 0.
            SensorManager.getRotationMatrix(this.rotationMatrix, null, this.accelerometerValues, this.magnetometerValues);
            SensorManager.getOrientation(this.rotationMatrix, this.orientationAngles);
            float azimuth = this.orientationAngles[0];
            float degrees = (float) Math.toDegrees(azimuth);
            this.azimuthRadians = azimuth;
            // Negative angles are wrapped into 0 to 360; for example -1.5708 rad gives -90°, which
            // becomes 270°.
            if (degrees < 0) {
                degrees = 360 + degrees;
            }


            // A fixed 0.35° is subtracted afterwards, so 270° is reported as 269.65° and headings
            // just above 0° come out slightly negative.
            degrees= degrees - 0.35F;
            azimuthDegrees = degrees;

            this.notifyAzimuth(degrees);

        }
    }
}
