/*
 * Holds the accuracy-recording state shared by the map toggles, the reference-point service and
 * the position feed. When accuracy mode is on, notifyClickOnMap turns a map click into the
 * reference position and broadcasts a put-marker request. setRecording(true) succeeds only once
 * such a reference exists, after which notifyNewPosition writes each qualifying iBeacon fix as a
 * CSV line comparing it with that reference. The service hands in downloaded reference points
 * through setReferencePoints, and none of the context-dependent steps run until setContext has
 * been called.
 */
package com.renvotia.renvotia_android_sdk.MapEngine.AccuracyToolsManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.renvotia.renvotia_android_sdk.CoreEngine.Settings.bo.PISCoreEngineSettings;
import com.renvotia.renvotia_android_sdk.MapEngine.Interface.PISInterfaceIDExchangeRow;
import com.renvotia.renvotia_android_sdk.MapEngine.pisvisioglobe.Interfaces.PISMyMapFragmentListener;

import java.util.ArrayList;
import java.util.Date;

import unnamed.Beacon;
import unnamed.LocationFix;
import unnamed.LocationRecord;
import unnamed.PisLogger;
import unnamed.PlaceModel;
import unnamed.PositionManager;

/**
 * A single eagerly created instance is shared through getInstance.
 */
public class PISAccuracyToolsSingleton implements PositionManager.PositionListener, PISMyMapFragmentListener {
	private static String TAG = PISAccuracyToolsSingleton.class.getName();

	// The single pattern implementation
	private static PISAccuracyToolsSingleton INSTANCE = new PISAccuracyToolsSingleton();


	private Context context = null;
	private boolean recording = false;
	private Date lastPositionTime = null;
	/**
	 * The map click chosen as ground truth; its time and floor alias are cached alongside it by
	 * setReferencePosition.
	 */
	private LocationFix referencePosition = null;
	private String floorAlias = null;

	/**
	 * Null until the service passes its list after a download request; the list is empty when
	 * neither the network nor the local file yielded points.
	 */
	private ArrayList<PlaceModel> referencePointList = null;
	/**
	 * Gates notifyClickOnMap and is set by the tools toggle.
	 */
	private boolean accuracyEnabled=false;

	public class PISAccuracyIServiceReceiver extends BroadcastReceiver {
        public PISAccuracyIServiceReceiver() {
		}

        @Override
        public IBinder peekService(Context myContext, Intent service) {
            return super.peekService(myContext, service);
        }
        @Override
        public void onReceive(Context context, Intent intent) {
			if("com.renvotia.AccuracyToolsManager.PISAccuracyIService.ACTION_REF_POINTS_DOWNLOADED".equals(intent.getAction())) {
				// Relies on setReferencePoints having run first, which the service does before
				// broadcasting this action.
				Log.d(TAG, "PIS (intern) number of notifications:"+ PISAccuracyToolsSingleton.this.INSTANCE.referencePointList.size());
			}
        }
    }

	private PISAccuracyToolsSingleton() {

	}

	public static PISAccuracyToolsSingleton getInstance() {
		return INSTANCE;
	}

	/**
	 * Without a context, setRecording shows no toast and both notifyNewPosition and
	 * notifyClickOnMap return at once, so this must be called before recording can work.
	 */
	public void setContext(Context context) {
		this.context = context;
	}

	/**************************************************************************
	 *
	 * SETTER METHODS
	 *
	 **************************************************************************/

	public void setReferencePosition(LocationFix position) {
		// Clearing the reference also clears its time and floor, which blocks recording in
		// notifyNewPosition.
		if (position == null) {
			lastPositionTime = null;
			floorAlias = null;
		} else {
			// Stamps when the reference was chosen, not when a position arrives. notifyNewPosition
			// uses it as the record time and in the file name.
			lastPositionTime = new Date();
			floorAlias = position.get_aliasfloor();
		}
		referencePosition = position;
	}

	public void setReferencePoints(ArrayList<PlaceModel> referencePointList) {
		this.referencePointList = referencePointList;
	}

	/**
	 * Returns false only when a start is refused for lack of a reference position. A stop always
	 * succeeds and leaves the reference in place.
	 */
	public boolean setRecording(boolean recording) {
		boolean result = true;

		if (recording) { // We ask to start the recording
			if (referencePosition != null) {
				this.recording = recording;
			} else {
				// Posting to the main looper lets this run from any thread; the 3 ms delay only
				// defers the toast.
				if (this.context != null) {
					// Toast has to be run in UI thread
					new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(context, "No referenced position selected", Toast.LENGTH_SHORT).show();
						}
					}, 3);
				}
				result = false;
			}
		} else { // We ask to stop the recording
			this.recording = recording;
		}

		return result;
	}

	/**************************************************************************
	 *
	 * PositionListener METHODS
	 *
	 **************************************************************************/

	@Override
	public void notifyNewIBeaconPosition(LocationFix absolutePosition, Beacon nearestBeacon, int userState) {

	}

	/**
	 * These position callbacks ignore their input; recording is driven only by notifyNewPosition.
	 */
	@Override
	public void notifyNewSystemPosition(LocationFix absolutePosition) {

	}

	@Override
	public void notifyNewIBeaconPositionToCollect(LocationFix position, Beacon beacon, int userState) {

	}

	/**
	 * Writes one CSV row per accepted position while recording. The update is dropped if the
	 * context, settings, reference, reference time, beacon or position is missing, if the fix is
	 * not iBeacon, or if the fix or reference is empty.
	 */
	@Override
	public void notifyNewPosition(LocationFix absolutePosition, Beacon nearestBeacon, int userState) {
		Log.i(TAG, "Notify new position for accuracy control");
		if (this.context == null) {
			return;
		}

		PISCoreEngineSettings st = PISCoreEngineSettings.getFromPreferences(this.context);
		if ((st == null) || (st.get_appSettings() == null)) return;
		Log.i(TAG, "setting init");

		if (recording) {
			Log.i(TAG, "start rec position");
			if (referencePosition == null) {
				return;
			}
			if (lastPositionTime == null) {
				return;
			}
			if (nearestBeacon == null) {
				return;
			}
			if (absolutePosition == null) {
				return;
			}
			if (!absolutePosition.get_type().equalsIgnoreCase(LocationFix.TYPE_IBEACON)) { // We record iBeacon only
				return;
			}
			if (absolutePosition.isEmpty()) {  // It's an empty location
				return;
			}
			if (referencePosition.isEmpty()) {  // The referenced Location is not well defined
				return;
			}
			// The row's time and coordinates come from the reference (geoy passed before geox),
			// not from the measured fix. Every row for one reference shares lastPositionTime and
			// therefore one file: 12,345,678 ms divided by 1000 with long division gives 12345, so
			// the file is LocationDebugInterfaceData_12345.csv.
			LocationRecord rec = new LocationRecord(lastPositionTime,
					referencePosition.get_geoy(),
					referencePosition.get_geox(),
					floorAlias);


			rec.setLabel(nearestBeacon.getLabel());
			// Speed holds the beacon's estimated proximity, accuracy its RSSI, and bearing the
			// distance between the fix and the reference in the app's map zone.
			rec.setSpeed((float) nearestBeacon.estimateProximity());
			rec.setAccuracy((float) nearestBeacon.getRssi());
			rec.setBearing((float) absolutePosition.get_distance(referencePosition, st.get_appSettings().getMapZone()));
			rec.setSource(LocationFix.TYPE_IBEACON); // Only this type is recorded
			// Altitude and altitude accuracy hold the measured fix's geox and geoy, and the
			// comment holds its floor alias, so each row pairs reference and measured coordinates.
			rec.setAltitude(absolutePosition.get_geox());
			rec.setAltitudeAccuracy(absolutePosition.get_geoy());
			rec.setComment(absolutePosition.get_aliasfloor());

			// The filename is based on the referenced recording time
			PisLogger.getInstance().writeLine("LocationDebugInterfaceData_" + Math.round((double) (lastPositionTime.getTime() / 1000)) + ".csv", rec.toCsv());
		}

	}

	/**************************************************************************
	 *
	 * Support METHODS
	 *
	 **************************************************************************/

	public void attachContext(Context context) {
	}

	/**
	 * Toggled only by the tools button; while false, map clicks are ignored.
	 */
	public void setAccuracyEnabled(boolean accuracyEnabled){
		this.accuracyEnabled=accuracyEnabled;
	}

	public boolean isAccuracyEnabled(){
		return accuracyEnabled;
	}

	/**************************************************************************
	 *
	 * PISMyMapFragmentListener METHODS
	 *
	 **************************************************************************/

	@Override
	public void notifyClickOnMap(LocationFix position) {
		// Settings are read from preferences through the context; here they are only checked for
		// null.
		if (this.context == null) {
			return;
		}

		final PISCoreEngineSettings st = PISCoreEngineSettings.getFromPreferences(this.context);
		if ((st == null)) return;

		// If accuracy toolbar refernce is enabled on PisVisioGlobe
		if (isAccuracyEnabled()) {
			Log.i(TAG, "Notify Click on Map");
			// Null or empty clicks keep the previous reference.
			if (position == null || position.isEmpty()) { //if position is empty
				return;
			}
			// The clicked fix is stored as a copy, which also restamps lastPositionTime, so
			// recording after a new click writes to a new file.
			Log.i(TAG, "Réception point cliquer");
			// set current clicked position
			setReferencePosition(new LocationFix(position));

			Log.d(TAG, "put a Marker");
			// put Marker ON map (used to add a Marker on PisVisioGlobe)
			Intent intentRequestMarker = new Intent("com.renvotia.pisvisioglobe.PISMyMapFragment.MAP_INTENT");
			intentRequestMarker.setAction("com.renvotia.renvotia_android_sdk.MapEngine.pisvisioglobe.PISMyMapFragment.PUTMARK_REQUEST");
			// The extra carries the copy just stored, not the caller's object.
			intentRequestMarker.putExtra("com.renvotia.renvotia_android_sdk.MapEngine.pisvisioglobe.PISMyMapFragment.extra.position", (Parcelable) referencePosition);
			// The tools toggle sends the matching remove-marker request on the same intent name
			// when it is switched off.
			LocalBroadcastManager.getInstance(this.context).sendBroadcast(intentRequestMarker);
		}
	}

	/**
	 * These map callbacks take no action; only notifyClickOnMap changes state.
	 */
	@Override
	public void notifyMiniLauncherOpened() {

	}

	@Override
	public void notifyMiniLauncherClosed() {

	}

	@Override
	public void notifyObjectSelected(String s, PISInterfaceIDExchangeRow.PISObj_Type pisObj_type) {

	}
}
