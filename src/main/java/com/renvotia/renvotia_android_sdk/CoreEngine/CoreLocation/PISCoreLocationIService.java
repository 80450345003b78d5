/*
 * Runs beacon positioning on an IntentService worker. startLocationProcess queues a START_PROCESS
 * intent carrying a beacon scan, and onHandleIntent turns that scan into a LocationFix with
 * PositionEstimator, then hands non-empty fixes to PositionSender. onCreate sets up three things:
 * the PositionSender, a LocalBroadcastManager receiver for positions coming back from the particle
 * filter, and a binding to PISCoreLocationParticuleFilterIService. Positions reaching the receiver
 * go through the same publishPosition call, gated on lastBeaconScan. onHandleIntent sets that
 * field from each non-empty scan and clears it on an empty one. onDestroy undoes the registration
 * and the binding.
 */
package com.renvotia.renvotia_android_sdk.CoreEngine.CoreLocation;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.renvotia.renvotia_android_sdk.Common.Settings.bo.PISAppBeaconSettings;
import com.renvotia.renvotia_android_sdk.CoreEngine.CoreLocation.ParticuleFilter.PISCoreLocationParticuleFilterIService;
import com.renvotia.renvotia_android_sdk.CoreEngine.Settings.bo.PISCoreEngineSettings;

import java.util.ArrayList;

import unnamed.PositionEstimator;
import unnamed.PositionSender;
import unnamed.LocationFix;
import unnamed.Beacon;

/**
 *
 * PIS Intent Service which runs the beacon location process and forwards the estimated positions
 */
public class PISCoreLocationIService extends IntentService{

    private final static String TAG = PISCoreLocationIService.class.getSimpleName();
    /**
     * Receives every published position, both from scans and from the particle filter; created in
     * onCreate.
     */
    private PositionSender locationProcessor  = null;
    /**
     * Taken from the last START_PROCESS intent; only 0 has a branch.
     */
    private int processType;
    /**
     * Created lazily on the first START_PROCESS intent and reused afterwards; it also supplies the
     * three preset values passed to publishPosition.
     */
    private PositionEstimator positionCalculator;
    /**
     * Latest position computed from a scan, replaced by each non-empty scan.
     */
    private LocationFix beaconPoint = null;

    /**
     * Set when the bind requested in onCreate connects.
     */
    private PISCoreLocationParticuleFilterIService particleFilterService;
    private LocationFix previousPoint = null;

    private final IBinder binder = new LocalBinder();
    /**
     * True only between onServiceConnected and a disconnect or onDestroy; it is set
     * asynchronously, so it is still false right after bindService returns.
     */
    private boolean isServiceBound = false;

    /**
     * Built from the first entry of the latest non-empty scan. It is null before any scan and
     * after an empty one, and the receiver publishes only while it is set.
     */
    private Beacon lastBeaconScan = null;
    /**
     * To call from outside to trigger the location process after entering a new location context
     * @param context caller context
     * @param ibeacons current ibeacon list to process for estimating the user location
     */
    public static void startLocationProcess(Context context, ArrayList<Beacon> ibeacons){
        // The intent is explicit, so only this service receives it; IntentService queues it and
        // handles intents one at a time on its worker thread.
        Intent intent = new Intent(context, PISCoreLocationIService.class).setAction("com.renvotia.CoreEngine.LocationManager.START_PROCESS");
        // 0 selects the beacon scan branch in onHandleIntent.
        intent.putExtra("com.renvotia.CoreEngine.LocationManager.TYPE_PROCESS", 0);
        intent.putParcelableArrayListExtra("com.renvotia.CoreEngine.LocationManager.LIST_IBSCAN", ibeacons);
        context.startService(intent);
    }

    /**
     * PISLocationIService
     */
    public PISCoreLocationIService(){
        // The name is given to the IntentService worker thread.
        super("PiLocationManagerIService");
    }
    /**
     * @return an intent filter for this intent service
     */
    private static IntentFilter createReceiverFilter(){
        // Of the seven actions listed, onReceive acts only on the GREEN and RED position-ready
        // ones; broadcasts with the other actions reach it and are ignored. A matching intent may
        // carry no category outside the two added here.
        IntentFilter pisCustomLocationService = new IntentFilter();
        pisCustomLocationService.addCategory(Intent.CATEGORY_DEFAULT);
        pisCustomLocationService.addCategory("com.renvotia.CoreEngine.LocationManager.LOCATIONMANAGER_PROCESS");
        pisCustomLocationService.addAction("com.renvotia.CoreEngine.LocationManager.ParticuleFilter.GREEN_POSITION_READY_PF_PROCESS");
        pisCustomLocationService.addAction("com.renvotia.CoreEngine.LocationManager.ParticuleFilter.RED_POSITION_READY_PF_PROCESS");
        pisCustomLocationService.addAction("com.renvotia.CoreEngine.LocationManager.ParticuleFilter.START_PF_PROCESS");
        pisCustomLocationService.addAction("com.renvotia.CoreEngine.LocationManager.ParticuleFilter.STOP_PF_PROCESS");
        pisCustomLocationService.addAction("com.renvotia.CoreEngine.LocationManager.ParticuleFilter.UPDATE_BEACONS_PF_PROCESS");
        pisCustomLocationService.addAction("com.renvotia.CoreEngine.LocationManager.ParticuleFilter.UPDATE_POSITION_PF_PROCESS");
        pisCustomLocationService.addAction("com.renvotia.CoreEngine.LocationManager.ParticuleFilter.UPDATE_STEP_PF_PROCESS");
        return  pisCustomLocationService;
    }

    //------------------//
    // Override methods //
    //------------------//
    /**
     * (non-Javadoc)
     * @see android.app.Service#onBind(android.content.Intent)
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Returns the LocalBinder so in-process clients can reach this instance; binding alone
        // does not run onHandleIntent.
        return binder;
    }
    /**
     * Runs before any intent is handled, so the PositionSender exists before a scan or a broadcast
     * can publish; the guards keep the receiver registration and the bind to one each per
     * instance.
     */
    @Override
    public void onCreate() {
        //region : 1- initialize location processor
        //---------------------------------------//
        locationProcessor = new PositionSender(this);
        //endregion

        //region : 2- register receiver for location processor operation
        //-------------------------------------------------------------//
        if (locationFromParticleFilterBroadcastReceiver == null) {
            // LocalBroadcastManager delivers only broadcasts sent within this app process.
            locationFromParticleFilterBroadcastReceiver = new LocationReceiver();
            LocalBroadcastManager.getInstance(getApplicationContext())
                    .registerReceiver(locationFromParticleFilterBroadcastReceiver, PISCoreLocationIService.createReceiverFilter());
        }
        //endregion

        //region : 3- register to particle filter service
        //---------------------------------------------//
        if (!this.isServiceBound){
            Intent particleFilterServiceIntent = new Intent(getApplicationContext(), PISCoreLocationParticuleFilterIService.class);
            // BIND_AUTO_CREATE starts the particle filter service if needed, and the result
            // arrives later through particleFilterConnection. Because the bind uses the
            // application context, the unbind must use it too, as onDestroy does.
            getApplicationContext().bindService(particleFilterServiceIntent, particleFilterConnection, getApplicationContext().BIND_AUTO_CREATE);
        }
        //endregion
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // The receiver is unregistered first, so no particle filter position is published once
        // teardown starts.
        if (locationFromParticleFilterBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(getApplicationContext())
                    .unregisterReceiver(locationFromParticleFilterBroadcastReceiver);
            locationFromParticleFilterBroadcastReceiver = null;
        }
        // Unbinds through the same application context that was used to bind.
        getApplicationContext().unbindService(particleFilterConnection);
        isServiceBound = false;
        super.onDestroy();
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the worker thread; intents without an action are ignored.
        String action = intent.getAction();
        if (action!=null) {
            //----------------------------------------------------------------------------------------------------//
            // METHOD: START PROCESS "com.renvotia.CoreEngine.LocationManager.START_PROCESS"                    //
            //----------------------------------------------------------------------------------------------------//
            if (action.equals("com.renvotia.CoreEngine.LocationManager.START_PROCESS")) {
                Log.i(TAG, "PIS start process action:");
                // A missing extra falls back to 4000, which matches no case, so such an intent
                // only creates the estimator and the empty fix.
                processType = intent.getIntExtra("com.renvotia.CoreEngine.LocationManager.TYPE_PROCESS", 4000);
                //init position calculator and beacon point if missing
                if(positionCalculator==null)
                    positionCalculator = new PositionEstimator();
                if(beaconPoint==null) {
                    beaconPoint = new LocationFix();
                }
                Log.i(TAG, "PIS init action:");
                switch (processType) {
                    // beacon scan process
                    case 0:
                        if (positionCalculator != null) {
                            //region : 1- retrieve user settings and beacon list
                            //--------------------------------------------------//
                            PISCoreEngineSettings pisCoreEngineSettings = PISCoreEngineSettings.getFromPreferences(getApplicationContext());
                            PISAppBeaconSettings pisAppBeaconSettings = PISAppBeaconSettings.getFromPreferences(getApplicationContext());
                            // The extra must be present, as startLocationProcess puts it; a
                            // missing list makes size() fail.
                            ArrayList<Beacon> pisIbeaconlist = intent.getParcelableArrayListExtra("com.renvotia.CoreEngine.LocationManager.LIST_IBSCAN");
                            Log.i(TAG, "nb IBeacon: " + pisIbeaconlist.size());
                            //endregion

                            //region : 2- compute user estimated beacon location
                            //---------------------------------------------------//
                            if (pisIbeaconlist.size()>0) {
                                // Kept for the receiver, which passes it with every particle
                                // filter position.
                                lastBeaconScan = new Beacon(pisIbeaconlist.get(0));
                                // Only the first beacon decides the branch. It is GREEN when
                                // calibrated A and B are both finite, e.g. A -59.0 and B 2.0. It
                                // is RED, which also uses the app beacon settings, when either is
                                // infinite or NaN, e.g. B NaN.
                                if( !Double.isInfinite(pisIbeaconlist.get(0).getCalibratedA()) && !Double.isInfinite(pisIbeaconlist.get(0).getCalibratedB())
                                        && !Double.isNaN(pisIbeaconlist.get(0).getCalibratedA()) && !Double.isNaN(pisIbeaconlist.get(0).getCalibratedB())) {
                                    // GREEN case
                                    beaconPoint = new LocationFix(positionCalculator.locate(pisIbeaconlist, pisCoreEngineSettings, getApplicationContext()));
                                } else {
                                    // RED case
                                    beaconPoint = new LocationFix(positionCalculator.locateWithSettings(pisIbeaconlist, pisCoreEngineSettings, pisAppBeaconSettings, getApplicationContext()));
                                }
                                Log.i(TAG, "raw beacon point: " + beaconPoint.toString());
                                //endregion

                                //region : 3- process retrieved user estimated beacon position
                                //-------------------------------------------------------------//
                                if (locationProcessor != null) {
                                    // Empty fixes are not published; the 0 passed here matches the
                                    // one used for particle filter positions.
                                    if(!beaconPoint.isEmpty())
                                        locationProcessor.publishPosition(beaconPoint, 0, positionCalculator.getPresetValue1(), positionCalculator.getPresetValue2(), positionCalculator.getPresetValue3(), lastBeaconScan);
                                }
                                //endregion
                            } else {
                                // Clearing it makes the receiver drop particle filter positions
                                // until a non-empty scan arrives.
                                lastBeaconScan = null;
                            }
                        }
                        break;
                }
            }
        }
    }

    //region PROCESS LOCATION FROM BEACON
    //-----------------------------------//
    // process location on BEACON signal //
    //-----------------------------------//
    class LocationReceiver extends BroadcastReceiver {

        //Constructor
        private LocationReceiver(){}

        /**
         * GREEN and RED broadcasts are handled the same way, differing only in their log lines;
         * each reads a LocationFix from the POINT extra.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            //region : 1- process location from green particle filter
            //---------------------------------------------------------//
            if ("com.renvotia.CoreEngine.LocationManager.ParticuleFilter.GREEN_POSITION_READY_PF_PROCESS".equals(action)) {
                Log.i(TAG, "PIS (intern) test GREEN PF");
                LocationFix ret = intent.getParcelableExtra("com.renvotia.CoreEngine.LocationManager.POINT");
                // lastBeaconScan is only set after positionCalculator exists, so this check also
                // keeps the preset calls from meeting a null estimator.
                if(ret != null && lastBeaconScan != null) {
                    Log.i(TAG, "PIS (intern) test GREEN PF "+ret.toString());
                    locationProcessor.publishPosition(ret, 0, positionCalculator.getPresetValue1(), positionCalculator.getPresetValue2(), positionCalculator.getPresetValue3(), lastBeaconScan);
                }
            }
            //endregion

            //region : 2- process location from red particle filter
            //-------------------------------------------------------//
            else if ("com.renvotia.CoreEngine.LocationManager.ParticuleFilter.RED_POSITION_READY_PF_PROCESS".equals(action)) {
                Log.i(TAG, "PIS (intern) test RED PF");
                LocationFix ret = intent.getParcelableExtra("com.renvotia.CoreEngine.LocationManager.POINT");
                // Same guard as the GREEN case: no publish without both a point and a known scan
                // beacon.
                if(ret != null && lastBeaconScan != null) {
                    Log.i(TAG, "PIS (intern) test RED PF "+ret.toString());
                    locationProcessor.publishPosition(ret, 0, positionCalculator.getPresetValue1(), positionCalculator.getPresetValue2(), positionCalculator.getPresetValue3(), lastBeaconScan);
                }
            }
            //endregion
        }
    }
    //Receiver that handles positions broadcast by the particle filter
    private LocationReceiver locationFromParticleFilterBroadcastReceiver = null;
    //endregion

    //Region Particle Filter Service Connection //
    //------------------------------------------//
    private ServiceConnection particleFilterConnection = new ServiceConnection() {

        // The cast holds because the particle filter service hands back its LocalBinder in this
        // process; the instance is stored and the bound flag raised.
        @Override
        public void onServiceConnected(ComponentName className,
                IBinder iBinderService) {
            // Bound to the particle filter service, cast the IBinder and get its instance
            PISCoreLocationParticuleFilterIService.LocalBinder binder = (PISCoreLocationParticuleFilterIService.LocalBinder) iBinderService;
            particleFilterService = binder.getService();
            isServiceBound = true;
        }

        // Android calls this when the connection drops, not after unbindService, so onDestroy
        // clears the flag itself.
        @Override
        public void onServiceDisconnected(ComponentName className) {
            isServiceBound = false;
        }
    };
    //endregion

    //region Handler management    //
    //------------------------------//
    private Handler handler  = new Handler();
    //endregion

    /**
     * local binder class to store PISLocationIService instance
     */
    public class LocalBinder extends Binder {
        /**
         * @return the current pis location service
         */
        public PISCoreLocationIService getService() {
            // Returns the enclosing service instance itself.
            return PISCoreLocationIService.this;
        }
    }
}
