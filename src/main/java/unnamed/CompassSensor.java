/*
 * Turns rotation sensor readings into Euler angles in degrees and publishes them over a
 * LocalBroadcastManager, switching the sensor on and off on request. A "compassRequest" broadcast
 * calls startCompass or stopCompass. Each of these registers or unregisters this listener and
 * answers with a "compassSignal" broadcast carrying the new state. While the listener is
 * registered, onSensorChanged normalises each reading and builds a rotation matrix. It then
 * rebuilds a horizontal frame from that matrix and broadcasts the angles as "compassData". The
 * constructor registers the receivers, so release() is needed to undo that and to stop the sensor.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.support.v4.content.LocalBroadcastManager;

public class CompassSensor implements SensorEventListener {
    private SensorManager sensorManager;
    private Sensor rotationSensor;
    private boolean compassEnabled = false;
    /**
     * These working vectors and matrices are created once and overwritten on every reading rather
     * than allocated per event.
     */
    private Vector3 rotationVector = new Vector3();
    private RotationMatrix rotationMatrix = new RotationMatrix();
    private Vector3 xAxis = new Vector3();
    private Vector3 yAxis = new Vector3();
    private Vector3 zAxis = new Vector3();
    private Vector3 tmpX = new Vector3();
    private Vector3 tmpY = new Vector3();
    private Matrix3 tmpMatrix = new Matrix3();
    private Vector3 eulerAngles = new Vector3();
    private LocalBroadcastManager broadcastManager;
    private BroadcastReceiver enableReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "enable" extra reads as false, so a request without it stops the compass.
            if (intent.getBooleanExtra("enable", false)) {
                CompassSensor.this.startCompass();
            }
            else {
                CompassSensor.this.stopCompass();
            }
        }
    };

    // map interactions are received but currently ignored
    private BroadcastReceiver interactionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };


    public CompassSensor(Context context)
    {
        this.broadcastManager = LocalBroadcastManager.getInstance(context);
        this.broadcastManager.registerReceiver(this.enableReceiver, new IntentFilter("compassRequest"));
        this.broadcastManager.registerReceiver(this.interactionReceiver, new IntentFilter("mapInteraction"));
        this.sensorManager = ((SensorManager)context.getSystemService("sensor"));

        // Type 11 is also the only type onSensorChanged acts on; getDefaultSensor returns null
        // when the device has no sensor of that type.
        this.rotationSensor = this.sensorManager.getDefaultSensor(11);
    }

    private void startCompass()
    {
        // Every start, even a repeated one, broadcasts the state again as "compassSignal" with the
        // "enabled" extra.
        this.sensorManager.registerListener(this, this.rotationSensor, 1);
        this.compassEnabled = true;
        Intent intent = new Intent("compassSignal");
        intent.putExtra("enabled", this.compassEnabled);
        this.broadcastManager.sendBroadcast(intent);
    }

    private void stopCompass()
    {
        // unregisterListener(this) detaches this listener from every sensor; the state broadcast
        // then mirrors startCompass.
        this.sensorManager.unregisterListener(this);
        this.compassEnabled = false;
        Intent intent = new Intent("compassSignal");
        intent.putExtra("enabled", this.compassEnabled);
        this.broadcastManager.sendBroadcast(intent);
    }

    public boolean isCompassEnabled(){
        return compassEnabled;
    }

    /**
     * Safe to call more than once, because each manager is nulled after its cleanup and later
     * calls skip that block. After release no receiver is registered, so compass requests no
     * longer reach this object.
     */
    public void release() {
        if (this.broadcastManager != null) {
            this.broadcastManager.unregisterReceiver(this.enableReceiver);
            this.enableReceiver = null;
            this.broadcastManager.unregisterReceiver(this.interactionReceiver);
            this.interactionReceiver = null;
            this.broadcastManager = null;
        }
        if (this.sensorManager != null) {
            this.sensorManager.unregisterListener(this);
            this.sensorManager = null;
        }
        this.rotationSensor = null;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}

    @Override
    public void onSensorChanged(SensorEvent event) {

        switch (event.sensor.getType()) {

            case 11:
                this.rotationVector.set(event.values);
                float lengthSquared = this.rotationVector.lengthSquared();
                // Readings whose squared length is at most 1e-12 (length up to 1e-6), such as all
                // zeros, are dropped, because dividing by that length would blow up.
                if (lengthSquared > 1.0E-012F)
                {
                    // The vector is scaled to unit length and its original length is passed along
                    // with it. For example, (0, 0, 0.5) has lengthSquared 0.25 and length 0.5, and
                    // it becomes (0, 0, 1).
                    float length = (float)Math.sqrt(lengthSquared);
                    this.rotationVector.divideBy(length);
                    this.rotationMatrix.setFromRotationVector(this.rotationVector, length);
                    // convert unit vectors to the new coordinate system
                    this.xAxis.cross(Vector3.X_AXIS).rotateBy(this.rotationMatrix);
                    this.yAxis.cross(Vector3.Y_AXIS).rotateBy(this.rotationMatrix);
                    // The rotated zAxis and yAxis decide below whether the reading is broadcast.
                    // It goes out only when |zAxis.z| is at most 0.9 and yAxis.z is at least -0.1;
                    // for example, zAxis.z = 0.95 or yAxis.z = -0.2 ends the event with nothing
                    // sent.
                    this.zAxis.cross(Vector3.Z_AXIS).rotateBy(this.rotationMatrix);
                    // which way is up? Y axis? Z axis?
                    if (!(Math.abs(this.zAxis.values[2]) > 0.9D) && !(this.yAxis.values[2] < -0.1D))
                    {
                        // keep the x axis away from the vertical by pulling it
                        // towards or away from the y axis
                        this.tmpX.cross(this.yAxis).scale(0.1F);
                        this.tmpY.cross(this.yAxis).scale(-0.1F);
                        // tmpX and tmpY are the same cross product scaled by +0.1 and -0.1. An
                        // xAxis with z below -0.9 gets tmpX added, one with z above 0.9 gets tmpY
                        // added, and each is then renormalised. At most one of the two tests can
                        // pass.
                        if (this.xAxis.values[2] < -0.9D)
                            this.xAxis.add(this.tmpX).normalize();
                        if (this.xAxis.values[2] > 0.9D)
                            this.xAxis.add(this.tmpY).normalize();
                        // Zeroing the vertical component of zAxis flattens it onto the horizontal
                        // plane before y and x are rebuilt from it.
                        this.zAxis.values[2] = 0.0F;
                        // recompute y from x and z
                        Vector3.combine(this.yAxis, xAxis, this.zAxis).normalize();
                        // recompute x from z and y
                        Vector3.combine(this.xAxis, this.zAxis, this.yAxis).normalize();
                        // construct rotation matrix
                        this.tmpMatrix.set(
                                -this.zAxis.values[0], this.xAxis.values[0], this.yAxis.values[0],
                                -this.zAxis.values[1], this.xAxis.values[1], this.yAxis.values[1],
                                -this.zAxis.values[2], this.xAxis.values[2], this.yAxis.values[2]);
                        // The matrix columns are -zAxis, xAxis and yAxis in that order. toEuler
                        // then splits the matrix in ZXY order before the angles are converted to
                        // degrees.
                        this.rotationMatrix.setFromMatrix(this.tmpMatrix);
                        this.rotationMatrix.toEuler(this.eulerAngles, RotationMatrix.EulerOrder.ORDERS.cEO_ZXY);
                        // convert to degrees
                        this.eulerAngles.toDegrees();
                        // Each accepted reading sends its own "compassData" broadcast, with the
                        // angle array under "euler".
                        Intent intent = new Intent("compassData");
                        intent.putExtra("euler", this.eulerAngles.values);
                        this.broadcastManager.sendBroadcast(intent);
                    }
                }
                break;

            default:
                break;

        }
    }
}
