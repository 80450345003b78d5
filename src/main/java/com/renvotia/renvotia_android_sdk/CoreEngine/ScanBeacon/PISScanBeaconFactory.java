package com.renvotia.renvotia_android_sdk.CoreEngine.ScanBeacon;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.renvotia.renvotia_android_sdk.Common.PhoneInfoTools.PISInfoPhoneFactory;
import com.renvotia.renvotia_android_sdk.CoreEngine.Settings.bo.PISCoreEngineSettings;
import com.renvotia.renvotia_android_sdk.R;

import java.util.ArrayList;

import unnamed.Beacon;
import unnamed.ForegroundStateManager;

/**
 * This class provides the public functions to manage the iBeacon scan.
 * 
 * It starts/stops the scan through the scan service.
 */

public class PISScanBeaconFactory {

	// ************************************************************************************
	// STATIC METHODS, ATTRIBUTES, ENUM AND CLASS

	private static PISScanBeaconFactory instance = new PISScanBeaconFactory();

	private static final String TAG = PISScanBeaconFactory.class
			.getSimpleName();

	// scale for scan time interval by second
	private static float timeScaleMillis = 1000.0F;

	
	private ArrayList<Beacon> rawScanResults;


	
	
	// ************************************************************************************
	// associations between classes
	
	private ArrayList<Beacon> scanResults;
	
	
	private ArrayList<Beacon> collectedScanResults;

	/**
	 * Service returned by bind service.
	 */
	private PISScanBeaconIService scanService;

	// ************************************************************************************
	// PRIVATE INNER CLASSES

	/**
	 * Broadcaster to receive data coming from scan service.
	 */
	public class PiScanIBeaconReceiver extends BroadcastReceiver {

		/**
		 * Base function to receive data.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {

			// Each READY broadcast must carry LIST_SCAN, since the ArrayList copy constructor
			// needs a non-null list.
			final String action = intent.getAction();
			if ("com.renvotia.CoreEngine.ScanIBeacon.SCAN_READY".equals(action)) {

				// beacons found
				ArrayList<Beacon> rawlistscan = intent
						.getParcelableArrayListExtra("com.renvotia.CoreEngine.ScanIBeacon.LIST_SCAN");

				// clean result (only last scan keep)
				if (scanResults != null) {
					// The previous list is cleared before it is dropped, so a caller still holding
					// it sees it empty.
					scanResults.clear();
					scanResults = null;
				}

				// A missing quality extra is reported as 0.
				final int quality  = intent.getIntExtra("com.renvotia.CoreEngine.ScanIBeacon.QUALITY_SCAN",
						0);

				// store result and notify clients
				scanResults = new ArrayList<Beacon>(rawlistscan);
				// SCAN_READY notifies listeners even for an empty list, unlike the raw and
				// collected results.
				notifyFound(rawlistscan, quality);
			
			} else if ("com.renvotia.CoreEngine.ScanIBeacon.RAWSCAN_READY".equals(action)) {

				// beacons found
				ArrayList<Beacon> rawlistscan = intent
						.getParcelableArrayListExtra("com.renvotia.CoreEngine.ScanIBeacon.LIST_SCAN");

				// clean result (only last scan keep)
				if (rawScanResults != null) {
					rawScanResults.clear();
					rawScanResults = null;
				}

				// store result and notify clients
				rawScanResults = new ArrayList<Beacon>(rawlistscan);
				// The stored list is replaced even when empty, but listeners hear only of
				// non-empty results.
				if (rawScanResults.size()>0){
					notifyRawFound(rawlistscan);
				}

			}
			
			else if ("com.renvotia.CoreEngine.ScanIBeacon.SCAN_QUALITY".equals(action)) {
				
				int qualityscan  = intent.getIntExtra("com.renvotia.CoreEngine.ScanIBeacon.QUALITY_SCAN",
						0);
				
				// A missing cycle extra falls back to the pis_min_cycle resource.
				int cyclescan = intent.getIntExtra("com.renvotia.CoreEngine.ScanIBeacon.CYCLE_SCAN", context.getResources().getInteger(R.integer.pis_min_cycle));
				
				notifyScanQuality(qualityscan,cyclescan);
				
				
			}else if ("com.renvotia.CoreEngine.ScanIBeacon.COLLECTEDSCAN_READY".equals(action)) {

				// beacons found
				ArrayList<Beacon> collectedlistscan = intent
						.getParcelableArrayListExtra("com.renvotia.CoreEngine.ScanIBeacon.LIST_SCAN");

				// clean result (only last scan keep)
				if (collectedScanResults != null) {
					collectedScanResults.clear();
					collectedScanResults = null;
				}

				// store result and notify clients
				collectedScanResults = new ArrayList<Beacon>(collectedlistscan);
				if (collectedScanResults.size()>0){
					notifyCollectedFound(collectedlistscan);
				}

			}

			
		}
	}

	private PiScanIBeaconReceiver ibeaconReceiver;

	
	/**
	 * Broadcaster to receive bluetooth adapter state changes.
	 */
	public class PiScanIBeaconBLEReceiver extends BroadcastReceiver {

		/**
		 * Base function to receive data.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {

				// A missing state yields ERROR, which matches no case and does nothing.
				final int state = intent
						.getIntExtra(BluetoothAdapter.EXTRA_STATE,
								BluetoothAdapter.ERROR);

				switch (state) {
				case BluetoothAdapter.STATE_OFF:
					Log.d(TAG, "PIS (intern) ble action:STATE_OFF");
					// make sure we stop the BLE background scanner
              
                    if (scanStarted ){
					  PISScanBeaconIService.requestStopScan(context);
					  scanStarted = false;
                    }
					break;
				case BluetoothAdapter.STATE_TURNING_OFF:
					Log.d(TAG, "PIS (intern) ble action:STATE_TURNING_OFF");
					break;
				case BluetoothAdapter.STATE_ON:
					Log.d(TAG, "PIS (intern) ble action:STATE_ON");
                   // Turning the adapter on starts the scan. This is how scanning begins when the
                   // adapter was off during initialize().
                   PISScanBeaconIService.startScan(context);
                   scanStarted = true;
					break;
				case BluetoothAdapter.STATE_TURNING_ON:
					Log.d(TAG, "PIS (intern) ble action:STATE_TURNING_ON");
					break;
				}
			}
		}
	}

	
	
	private PiScanIBeaconBLEReceiver bleReceiver;

	/**
	 * Create the beacon scan intent filter.
	 * 
	 * 
	 * @return : beacon scan intent filter
	 */
	private static IntentFilter createScanIntentFilter() {

		final IntentFilter scanfilter = new IntentFilter();

		// category
		scanfilter.addCategory(Intent.CATEGORY_DEFAULT);
		// An intent is delivered only if each of its categories is in this filter, so broadcasts
		// may carry either, both or neither of these categories.
		scanfilter
				.addCategory("com.renvotia.CoreEngine.ScanIBeacon.IBEACON_SCAN");
		// actions

		scanfilter.addAction("com.renvotia.CoreEngine.ScanIBeacon.RESET_SCAN");
		scanfilter.addAction("com.renvotia.CoreEngine.ScanIBeacon.SCAN_READY");
		scanfilter.addAction("com.renvotia.CoreEngine.ScanIBeacon.SCAN_QUALITY");
		
		scanfilter.addAction("com.renvotia.CoreEngine.ScanIBeacon.START_SCAN");
		scanfilter.addAction("com.renvotia.CoreEngine.ScanIBeacon.STOP_SCAN");
		
		scanfilter.addAction("com.renvotia.CoreEngine.ScanIBeacon.RAWSCAN_READY");
		scanfilter.addAction("com.renvotia.CoreEngine.ScanIBeacon.COLLECTEDSCAN_READY");
		
		return scanfilter;
	}

	/**
	 * Define the standard interface.
	 * 
	 * 
	 */
	public interface ScanListener {

		/**
		 * Provide scan results.
		 * 
		 * @param pscanIBeaconSet
		 *            : set containing the scan results
		 */
		void notifyIBeaconFound(ArrayList<Beacon> pscanIBeaconSet,int quality);
		
		void notifyRawIBeaconFound(ArrayList<Beacon> pscanIBeaconSet);

		void notifyCollectedIBeaconFound(ArrayList<Beacon> pscanIBeaconSet);


		/**
		 * cycle_required is CYCLE_SCAN from the broadcast, or pis_min_cycle when absent.
		 */
		void notifyIBeaconScanQuality(int quality, int cycle_required);

	}

	private void notifyScanQuality(int quality, int cycle_required) {
		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).notifyIBeaconScanQuality(quality, cycle_required);
		}

	}

	// attribute to store listener list for scan diffusion mechanism
	private ArrayList<ScanListener> listeners;

	// attribute to store listener key list
	private ArrayList<String> listenerKeys;

	// ************************************************************************************
	// ATTRIBUTES

	/**
	 * Service binder.
	 */
	private ServiceConnection serviceConnection;

	// context
	private Context context;

	// flag to indicate scan service is bound to this factory
	private boolean serviceBound;

	// Bluetooth management
	private boolean scanStarted;

	private boolean scanEnabled;

	// ************************************************************************************

	/**
	 * Constructor Instanciate the Service connection for the bind service.
	 */
	private PISScanBeaconFactory() {
		serviceBound = false;
		scanStarted = false;

		// initialize the context to null
		setContext(null);

		// instanciate the service connection used for binding
		serviceConnection = new ServiceConnection() {

			/**
			 * Callback for service binding, passing the calling service object.
			 */
			public void onServiceConnected(ComponentName className,
					IBinder binder) {
				// The cast holds only for a binder returned by PISScanBeaconIService within this
				// process.
				PISScanBeaconIService.ScanBinder b = (PISScanBeaconIService.ScanBinder) binder;
				scanService = b.getService();
				serviceBound = true;
			}

			/**
			 * Callback for service unbinding.
			 */
			public void onServiceDisconnected(ComponentName className) {
				// Clearing the flag lets the next startBeaconScanning() bind again. scanService
				// keeps its last value.
				serviceBound = false;
			}
		};

		// instanciate listener lists
		listeners = new ArrayList<ScanListener>();
		// Listeners and keys are parallel lists. Index i of one always belongs to index i of the
		// other.
		listenerKeys = new ArrayList<String>();

	}

	/**
	 * Provide the singleton.
	 * 
	 * @return : scan beacon factory instance
	 */
	public static PISScanBeaconFactory getInstance() {
		return instance;
	}

	/**
	 * Function to diffusion scan results to listeners.
	 * 
	 * @param quality
	 * 			: quality of scanning
	 */
	private void notifyFound(ArrayList<Beacon> scan, int quality) {
		// One copy is shared by all listeners, so a change made by one listener is seen by the
		// ones after it. The stored scanResults is a separate copy.
		ArrayList<Beacon> listres = new ArrayList<Beacon>(scan);
		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).notifyIBeaconFound(listres,quality);
		}
	}
	
	private void notifyRawFound(ArrayList<Beacon> scan) {
		ArrayList<Beacon> listres = new ArrayList<Beacon>(scan);
		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).notifyRawIBeaconFound(listres);
		}
	}

	private void notifyCollectedFound(ArrayList<Beacon> scan) {
		ArrayList<Beacon> listres = new ArrayList<Beacon>(scan);
		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).notifyCollectedIBeaconFound(listres);
		}
	}

	/**
	 * Add diffusion mechanism listener.
	 * 
	 * @param listener
	 *            : entity which want to be notified
	 * @param key
	 *            : a key id in the entity to distinct it
	 */
	public void addListener(ScanListener listener, String key) {
		// if first time to add listener then add listener on the list
		if (!listenerKeys.contains(key)) {
			// Both lists are appended together to keep indexes aligned.
			listeners.add(listener);
			listenerKeys.add(key);
		} else {
			// retrieve the key index and updated the listener with the new one
			// if key does'nt exist index will be -1 and nothing to do
			final int id = listenerKeys.indexOf(key);
			if (id >= 0) {
				// Re-adding an existing key replaces its listener in place and keeps its
				// notification order.
				listeners.set(id, listener);
			}
		}
	}

	/**
	 * Start to use scan beacon service.
	 * 
	 * @param context
	 *            : context pass
	 * @return true if scan is enabled
	 */
	public boolean initialize(final Context context) {

		// set context
		setContext(context);

		if (getContext() != null) {

			Log.i("PI (intern)", TAG + ":begin initialize Scan ble service:");
			// Use this check to determine whether BLE is supported on the
			// device.
			// Then you can selectively disable BLE-related features.
			if (!context.getPackageManager().hasSystemFeature(
					PackageManager.FEATURE_BLUETOOTH_LE)) {
				Log.e("PI (intern)", TAG + ":BLE not supported");
			} else {

				// Initializes a Bluetooth adapter. For API level 18 and above,
				// get a reference to
				// BluetoothAdapter through BluetoothManager.
				final BluetoothManager bluetoothManager = (BluetoothManager) context
						.getSystemService(Context.BLUETOOTH_SERVICE);
				BluetoothAdapter mBluetoothAdapter = null;
				// Below API 18 nothing is started, and the returned flag keeps its earlier value.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {

					mBluetoothAdapter = bluetoothManager.getAdapter();

					// Checks if Bluetooth is supported on the device.
					if (mBluetoothAdapter == null) {
						Log.e("PI (intern)", TAG + ":BLE not supported");
					} else {
						// start beacon scan
						startBeaconScanning(context, mBluetoothAdapter);
					}
				}
			}
		}

		else {
			Log.e("PI (intern)", TAG + ":Context null");
		}
		Log.i("PI (intern)", TAG + ":End initialize Scan ble service:");

		// If BLE is unsupported or settings are missing, this returns whatever an earlier call
		// left.
		return isScanEnabled();
	}

	private void startBeaconScanning(final Context context,
			BluetoothAdapter mBluetoothAdapter) {
		// check activation and rights
		if (getContext() != null) {

			final PISCoreEngineSettings engyneSettings = PISCoreEngineSettings
					.getFromPreferences(getContext());

			if (engyneSettings != null) {
				if (engyneSettings.get_locationSettings() != null) {
					if (engyneSettings.get_locationSettings()
							.is_servicesEnabled()) {

						// create and register the scan receiver only once
						if (ibeaconReceiver == null) {

							// Broadcast to receiver for Beacon
							ibeaconReceiver = new PiScanIBeaconReceiver();

							// register receiver for beacon scan action reception
							LocalBroadcastManager.getInstance(context)
									.registerReceiver(ibeaconReceiver,
											createScanIntentFilter());
						}

						// binding already done
						if (!serviceBound) {

							// final intent for binding of IBeaconService - not
							// started but binded
							// we need to check first if can have access to
							// service state through binding
							final Intent scanServiceIntent = new Intent(
									context, PISScanBeaconIService.class);
							// BIND_AUTO_CREATE creates the service for the binding without
							// starting it. Binding is retried only while serviceBound is false.
							context.bindService(scanServiceIntent,
									serviceConnection, Context.BIND_AUTO_CREATE);
						}

						// create and register the bluetooth state receiver only once
						if (bleReceiver == null) {

							// Broadcast to receiver for Beacon - listen to
							// bluetooth adapter state changes
							bleReceiver = new PiScanIBeaconBLEReceiver();

							// register receiver for bluetooth state reception
							IntentFilter ifilter = new IntentFilter(
									BluetoothAdapter.ACTION_STATE_CHANGED);
							// Registered on the context, not through LocalBroadcastManager,
							// because ACTION_STATE_CHANGED is sent by the system and never reaches
							// the local manager.
							context.registerReceiver(bleReceiver, ifilter);
						}

						// start scan if bluetooth adapter exist and on
						// if not need to wait receive intent ACTION_STATE_CHANGED = bluetooth_on

						if (mBluetoothAdapter != null
								&& mBluetoothAdapter.isEnabled()) {
							// When the adapter is off the scan is not started here. bleReceiver
							// starts it on STATE_ON, yet the scan is still reported as enabled
							// below.
							PISScanBeaconIService.startScan(getContext());
							scanStarted = true;
						}
						// The flag is set only when settings exist. With null settings it keeps
						// its previous value.
						setScanEnabled(true);
					} else {
						setScanEnabled(false);
					}
				} else {
					setScanEnabled(false);
				}
			}
		}
	}

	/**
	 * Release scan beacon factory and background service.
	 * 
	 */
	public void release() {

		if (getContext() != null) {

			// Only the scan stops and results are dropped. Receivers and the binding stay, so a
			// later initialize() reuses them.
			PISScanBeaconIService.requestStopScan(getContext());
			
			if (scanResults != null) {
				scanResults.clear();
			}
			scanResults = null;
						
			
			if (rawScanResults != null) {
				rawScanResults.clear();
			}
			rawScanResults = null;
			
			if (collectedScanResults != null) {
				collectedScanResults.clear();
			}
			collectedScanResults = null;
			
		}

	}

	/**
	 * @return the context
	 */
	public Context getContext() {
		return context;
	}

	/**
	 * @param context
	 *            : the context
	 */
	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Get time period to do scanning from engine settings.
	 * 
	 * @return scan period in millisecond
	 */
	public long getScanPeriod() {
		float timePeriodMillis = 2000.0F;
		if (getContext()!=null){
			
		// retrieve engine settings
		final PISCoreEngineSettings engyneSettings = PISCoreEngineSettings
				.getFromPreferences(getContext());

		// convert in millisec
		if (engyneSettings != null) {
			if (engyneSettings.get_locationSettings() != null) {
				if (engyneSettings.get_locationSettings().get_indoorSettings() != null) {
					// With no context or incomplete settings the 2000 ms default is kept. An
					// unlisted state gives 1000 ms.
					switch (ForegroundStateManager.getInstance().getState()) {
					
					case BACKGROUND:
						timePeriodMillis = engyneSettings.get_locationSettings()
								.get_indoorSettings().getBleScanPauseBackground()
								* timeScaleMillis;
						break;
					case FOREGROUND:
						timePeriodMillis = engyneSettings.get_locationSettings()
								.get_indoorSettings().getBleScanPause()
								* timeScaleMillis;
						break;
					// Half of e() seconds, e.g. e()=4 gives 4 * 1000 * 0.5 = 2000 ms. MAPDISPLAYED
					// uses the full 4000 ms.
					case FOCUSONLOCATION:
						timePeriodMillis = engyneSettings.get_locationSettings()
								.get_indoorSettings().getBleScanPauseCartoOn()* timeScaleMillis*0.5F;

						break;
					case MAPDISPLAYED:
						timePeriodMillis = engyneSettings.get_locationSettings()
								.get_indoorSettings().getBleScanPauseCartoOn()* timeScaleMillis;

						break;
					default:
						timePeriodMillis = timeScaleMillis;
						break;
					}
				}
			}
		}
		
		// do battery adjustment except if phone in charge
		if (getContext()!=null && (ForegroundStateManager.getInstance().getState() == ForegroundStateManager.AppState.BACKGROUND || ForegroundStateManager.getInstance().getState() == ForegroundStateManager.AppState.FOREGROUND)){

		float boundInfL1 = (float) getContext().getResources().getInteger(R.integer.boundInfBatL1);
		float boundSupL1 = (float) getContext().getResources().getInteger(R.integer.boundSupBatL1);
		float boundInfL2 = (float) getContext().getResources().getInteger(R.integer.boundInfBatL2);
		float boundSupL2 = (float) getContext().getResources().getInteger(R.integer.boundSupBatL2);
		float boundInfL3 = (float) getContext().getResources().getInteger(R.integer.boundInfBatL3);
		float boundSupL3 = (float) getContext().getResources().getInteger(R.integer.boundSupBatL3);
		float boundInfL4  = (float) getContext().getResources().getInteger(R.integer.boundInfBatL4);
		float boundSupL4  = (float) getContext().getResources().getInteger(R.integer.boundSupBatL4);

		float pauseCoefL1 = (float) getContext().getResources().getInteger(R.integer.pauseCoefBatl1);
		float pauseCoefL2  = (float) getContext().getResources().getInteger(R.integer.pauseCoefBatl2);
		float pauseCoefL3  = (float) getContext().getResources().getInteger(R.integer.pauseCoefBatl3);
		float pauseCoefL4  = (float) getContext().getResources().getInteger(R.integer.pauseCoefBatl4);

		PISInfoPhoneFactory.getInstance().initialize(getContext());
		// The level is compared to the bounds after multiplying by 100, e.g. a level of 0.42
		// becomes 42.
		Float batterylevel = PISInfoPhoneFactory.getInstance()
				.getBatteryLevel()* 100F;


		// Scaling is skipped only when a battery is present and the phone is plugged in.
		if (!PISInfoPhoneFactory.getInstance().isBatteryPresent()
				|| !PISInfoPhoneFactory.getInstance().isPluggedIn()) {
			// Ranges are tried in order L1 to L4 and the first match wins. A level outside every
			// range leaves the period unchanged. Coefficients are percentages, e.g. 50 turns 10000
			// ms into 5000 ms.
			if (batterylevel >= boundInfL1 && batterylevel <= boundSupL1){
				timePeriodMillis *= (pauseCoefL1 / 100.0F);
			} else if (batterylevel >= boundInfL2 && batterylevel <= boundSupL2){
				timePeriodMillis *= (pauseCoefL2 / 100.0F);
			} else if (batterylevel >= boundInfL3 && batterylevel <= boundSupL3){
				timePeriodMillis *= (pauseCoefL3 / 100.0F);
			} else if (batterylevel >= boundInfL4 && batterylevel <= boundSupL4){
				timePeriodMillis *= (pauseCoefL4 / 100.0F);
			}
		}
		
		
			float pausebound = getContext().getResources().getInteger(R.integer.pauseBound)* timeScaleMillis;
			
			// The lower clamp of 1000 ms is applied before the upper one. If pauseBound * 1000 is
			// under 1000 ms, the upper bound wins.
			if (timePeriodMillis <timeScaleMillis){
				timePeriodMillis= timeScaleMillis;
			}

			
			if (timePeriodMillis >pausebound){
				timePeriodMillis= pausebound;
			}

		}
		
		}
		
		// The cast truncates toward zero, e.g. 1500.7 becomes 1500.
		return (long) timePeriodMillis;
	}

	/**
	 * Get scan level from engine settings.
	 * 
	 * @return scan level
	 */
	public int getScanLevel() {
		int level_scan = 1;
		if (getContext()!=null){
		// retrieve engine settings
		final PISCoreEngineSettings engyneSettings = PISCoreEngineSettings
				.getFromPreferences(getContext());

		if (engyneSettings != null) {
			if (engyneSettings.get_locationSettings() != null) {
				if (engyneSettings.get_locationSettings().get_indoorSettings() != null) {
					// Platform values are SCAN_MODE_OPPORTUNISTIC -1, LOW_POWER 0, BALANCED 1 and
					// LOW_LATENCY 2. BALANCED, or any value above LOW_LATENCY, leaves the default
					// of 1.
					if (engyneSettings.get_locationSettings()
							.get_indoorSettings().getBleScanMode() >= ScanSettings.SCAN_MODE_OPPORTUNISTIC) {
						switch (engyneSettings.get_locationSettings()
								.get_indoorSettings().getBleScanMode()) {
						case ScanSettings.SCAN_MODE_OPPORTUNISTIC:
							level_scan = ScanSettings.SCAN_MODE_OPPORTUNISTIC;
							break;
						case ScanSettings.SCAN_MODE_LOW_POWER:
							level_scan = ScanSettings.SCAN_MODE_LOW_POWER;
							break;
						case ScanSettings.SCAN_MODE_LOW_LATENCY:
							level_scan = ScanSettings.SCAN_MODE_LOW_LATENCY;
							break;
						}
					}
				}
			}
		}
		// do battery adjustment except if phone in charge

		// check if a decrease level must be done
		float boundInfL1 = getContext().getResources().getInteger(R.integer.boundInfBatL1);
		float boundSupL1 = getContext().getResources().getInteger(R.integer.boundSupBatL1);
		float boundInfL2 = getContext().getResources().getInteger(R.integer.boundInfBatL2);
		float boundSupL2 = getContext().getResources().getInteger(R.integer.boundSupBatL2);
		float boundInfL3 = getContext().getResources().getInteger(R.integer.boundInfBatL3);
		float boundSupL3 = getContext().getResources().getInteger(R.integer.boundSupBatL3);
		float boundInfL4  = getContext().getResources().getInteger(R.integer.boundInfBatL4);
		float boundSupL4  = getContext().getResources().getInteger(R.integer.boundSupBatL4);

		PISInfoPhoneFactory.getInstance().initialize(getContext());
		Float batterylevel = PISInfoPhoneFactory.getInstance()
				.getBatteryLevel() * 100F;

		if (!PISInfoPhoneFactory.getInstance().isBatteryPresent()
				|| !PISInfoPhoneFactory.getInstance().isPluggedIn()) {
			if (batterylevel >= boundInfL1 && batterylevel <= boundSupL1){
				// battery level 1 keeps the scan level
			} else if (batterylevel >= boundInfL2 && batterylevel <= boundSupL2){
				// battery level 2 keeps the scan level
			} else if (batterylevel >= boundInfL3 && batterylevel <= boundSupL3){
				// Battery ranges L3 and L4 drop one scan mode, e.g. LOW_LATENCY 2 becomes BALANCED
				// 1. Ranges L1 and L2 keep the mode.
				level_scan--;
			} else if (batterylevel >= boundInfL4 && batterylevel <= boundSupL4){
				level_scan--;
			}
		}
		
		
		}

		// The result is floored at 0 (LOW_POWER), so OPPORTUNISTIC (-1), or LOW_POWER lowered to
		// -1, is returned as 0.
		if (level_scan >= 0) {
			return level_scan;
		} else {
			return 0;
		}
	}



	/**
	 * Get IBeacon interval for emission relative to distance between mobile and IBeacon
	 * 
	 * @param beacon
	 * 			  beacon to compare
	 * @return : interval in millis
	 */
	public long getIntervalFor(Beacon beacon) {
		
		//default is 4s
		float timeperiodmillis = 4000.0F;
		
		//distance must be available
		if (beacon != null && (!Double.isNaN(beacon.getLastDistance())&&beacon.getLastDistance()>0)) {
				
			// The last distance is scaled by 1000, e.g. 2.5 gives 2500 ms.
			return (long) (beacon.getLastDistance() * timeScaleMillis);
		} 
		else {
		
			// if not: use engine settings 
			if (getContext() != null) {
				
				// retrieve engine settings
				final PISCoreEngineSettings engyneSettings = PISCoreEngineSettings
						.getFromPreferences(getContext());
		
				if (engyneSettings != null) {
					if (engyneSettings.get_locationSettings() != null) {
						if (engyneSettings.get_locationSettings().get_indoorSettings() != null) {

							// a() counts only when positive. Otherwise the 4000 ms default is
							// kept.
							if( engyneSettings.get_locationSettings().get_indoorSettings().getBleScanInterval()>0.0F){
								// take the engine settings by default
								timeperiodmillis = engyneSettings.get_locationSettings()
										.get_indoorSettings().getBleScanInterval()* timeScaleMillis;
							}
							
						}
					}
				}
			}
		}
		
		return (long) timeperiodmillis;
	
	}


	/**
	 * @return true if scan is enabled
	 */
	public boolean isScanEnabled() {
		return scanEnabled;
	}

	/**
	 * @param scanEnabled
	 *            : scan enabled flag
	 */
	public void setScanEnabled(boolean scanEnabled) {
		this.scanEnabled = scanEnabled;
	}
	
	
}
