/*
 * Broadcasts positions inside the app through LocalBroadcastManager, so only receivers registered
 * in the same process get them. publishPosition sends every position it is given, with its
 * thresholds and master beacon. sendGreenPositionIfDue throttles a separate GREEN_POSITION action
 * using a counter kept between calls.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

public class PositionSender {
    private final String TAG = PositionSender.class.getName();

    private int counter = 0;
    /**
     * With the strict greater-than test below, a threshold of 2 sends on every fourth call.
     */
    private int threshold = 2;

    private int spareCounter = 0;
    private int spareLimit = 2;

    private LocalBroadcastManager broadcastManager;

    public PositionSender(Context context){
        broadcastManager = LocalBroadcastManager.getInstance(context);
    }

    /**
     * Trace: calls one to three raise counter from 0 to 3 without sending; the fourth sees 3 > 2,
     * broadcasts a copy of gpsPosition and resets counter to 0.
     */
    public void sendGreenPositionIfDue(LocationFix gpsPosition) {
        if(counter > threshold) {
            // copies the position to send
            LocationFix position = new LocationFix(gpsPosition);

            // creates the Intent carrying the position
            Intent i = new Intent();
            Log.i("TEST SVO", "Position GREEN envoyé");
            i.addCategory(Intent.CATEGORY_DEFAULT);
            i.setAction("com.renvotia.CoreEngine.LocationManager.ParticuleFilter.GREEN_POSITION_READY_PF_PROCESS");
            i.putExtra("com.renvotia.CoreEngine.LocationManager.POINT", (Parcelable) position);

            // sends to listeners
            broadcastManager.sendBroadcast(i);
            counter = 0;
        }
        else counter++;
    }

    /**
     * Sends one POSITION_READY broadcast per call with no throttling; position must be non-null
     * because it is logged and copied first. Receivers read the copied point, the provider type,
     * the three thresholds and the master beacon under the extra keys set below.
     */
    public void publishPosition(LocationFix position, int providerType, double defaultThreshold, double minutesThreshold, double defaultMapmatchThreshold, Beacon masterNode){
        Log.d(TAG, "notifyPositionReady " + position.toString());

        // copies the position to send
        LocationFix point = new LocationFix(position);

        // creates the Intent carrying the position
        Intent i = new Intent();

        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.setAction("com.renvotia.CoreEngine.LocationManager.POSITION_READY");

        i.putExtra("com.renvotia.CoreEngine.LocationManager.POINT", (Parcelable) point);
        i.putExtra("com.renvotia.CoreEngine.LocationManager.TYPE_POSITION", providerType);

        i.putExtra("com.renvotia.CoreEngine.LocationManager.THRESHOLD", defaultThreshold);
        i.putExtra("com.renvotia.CoreEngine.LocationManager.MINTHRESHOLD", minutesThreshold);
        i.putExtra("com.renvotia.CoreEngine.LocationManager.MAPMATCHTHRESHOLD", defaultMapmatchThreshold);

        i.putExtra("com.renvotia.CoreEngine.LocationManager.MASTERNODECODE", masterNode);

        // sends to listeners
        broadcastManager.sendBroadcast(i);
    }
}
