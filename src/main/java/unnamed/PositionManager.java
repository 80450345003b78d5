/*
 * Combines indoor beacon fixes and system (GPS/network) locations into one current position, held
 * in a singleton, and passes each accepted position to the registered listeners. Scan callbacks
 * store the first detected beacon and hand the scan to the core location service. A local
 * POSITION_READY broadcast then reaches PositionReceiver, which runs handlePositionIntent: range
 * controls, control-cycle gating, snapping, map matching and UTM-to-geo conversion. The receiver
 * then notifies beacon listeners and calls publishPosition, which sets a lifetime from settings,
 * runs PositionFilter, checks GPS fixes against beacon areas, assigns a floor alias, and stores
 * and announces currentPosition. start must run first, because it sets the context, opens the
 * database, registers the receiver and binds the service.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.renvotia.renvotia_android_sdk.CoreEngine.CoreLocation.PISCoreLocationIService;
import com.renvotia.renvotia_android_sdk.CoreEngine.ScanBeacon.PISScanBeaconFactory;
import com.renvotia.renvotia_android_sdk.CoreEngine.ScanBeacon.PISScanBeaconIService;
import com.renvotia.renvotia_android_sdk.CoreEngine.Settings.bo.PISCoreEngineSettings;

import java.util.ArrayList;

public class PositionManager implements
        AzimuthSensor.StepListener,
        ControlManager.ControlListener,
        PISScanBeaconFactory.ScanListener {
    /**
     * The instance is created eagerly when the class loads. The constructor is private, so
     * getInstance is the only way to reach it, and start stores its context on this instance.
     */
    private static PositionManager instance = new PositionManager();
    private static final String TAG = PositionManager.class.getSimpleName();

    /**
     * Opened once by start through DatabaseHelper and closed and nulled by stop. dao wraps it and
     * is rebuilt on the next start.
     */
    private DatabaseHelper database = null;
    private BeaconDao dao = null;
    /**
     * Loaded from dao.getAreas() in start. publishPosition uses it to decide whether a GPS fix is
     * inside a beacon area, and it is cleared and nulled by stop, which skips that check until the
     * next start.
     */
    private ArrayList<BeaconArea> areaList = null;
    /**
     * Used only for its distance method between two LocationFix values, in snapping, map matching
     * and both range controls.
     */
    private SampleStatistics distanceCalculator = null;
    private PositionFilter positionFilter;
    /**
     * The last position accepted by PositionFilter, stored as a copy. It is the reference for the
     * next filter call, for snapping, for both range checks and for inheriting a floor alias.
     */
    private LocationFix currentPosition = null;
    private LocationFix lastPosition = null;
    /**
     * A copy of the first beacon in the latest non-empty scan. It is set to null when a scan is
     * empty or when computePosition rejects a fix, and the receiver then skips beacon notification
     * and publishing.
     */
    private Beacon currentBeacon = null;
    /**
     * The last indoor fix computed by handlePositionIntent, or null when computePosition rejected
     * it.
     */
    private LocationFix beaconPosition = null;
    /**
     * A copy of the range-checked fix taken before map matching and carrying currentAccuracy. It
     * is given to listeners through notifyNewIBeaconPositionToCollect.
     */
    private LocationFix collectPosition = null;
    /**
     * The errorCondition from the last non-null scan callback, passed unchanged to every listener
     * call.
     */
    private int detectionLevel = 0;
    private LocationFix systemPosition = null;
    private ArrayList<Beacon> beaconList = null;

    private boolean pendingFix;
    /**
     * Set when the current beacon's sample count is exactly 1. filterByBeacon snaps only while it
     * is true.
     */
    private boolean hasFix;
    private boolean settled;
    private boolean mapMatchEnabled;
    /**
     * Counts consecutive beacon-range failures in computePosition. Any pass, or reaching the
     * configured maximum, resets it to 0.
     */
    private int controlCycles;
    private String areaId;
    /**
     * These thresholds are reset to NaN at the start of every handlePositionIntent. A NaN
     * minThreshold disables snapping, and a NaN mapMatchThreshold disables map matching.
     */
    private double threshold;
    private double minThreshold;
    private double mapMatchThreshold;
    private double accuracyLimit;
    /**
     * Accuracy candidate written by checkBeaconRange: 5 when the check passes or does not apply,
     * distance + 5 when it fails.
     */
    private double beaconRangeLimit = 5.0;
    private boolean rangeEnabled = false;
    /**
     * Cleared by start and on every listener notification.
     */
    private LocationFix pendingPosition = null;
    private PISCoreLocationIService coreLocationService;
    /**
     * Becomes true in onServiceConnected and false on disconnect. start binds the core location
     * service only while it is false.
     */
    private boolean serviceBound;
    private int initCount;
    private PositionReceiver receiver;
    private Context context;
    private LocationFix previousFix = null;
    /**
     * Accuracy given to beacon fixes. computePosition chooses it from the two range results.
     */
    private double currentAccuracy = 5;
    /**
     * Accuracy candidate written by checkMaxRange: 5 unless the max-range control fails.
     */
    private double controlRange = 5;
    private boolean flag = false;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast requires the bound service to return PISCoreLocationIService.LocalBinder.
            // The service reference is kept for the lifetime of the binding.
            PISCoreLocationIService.LocalBinder binder = (PISCoreLocationIService.LocalBinder) service;
            coreLocationService = binder.getService();
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    /**
     * listeners and listenerKeys are parallel lists filled together by addListener. A tag that is
     * already present blocks a second registration.
     */
    private ArrayList<PositionListener> listeners = new ArrayList<PositionListener>();
    private ArrayList<String> listenerKeys = new ArrayList<String>();

    /**
     * notifyNewPosition receives every filtered position. notifyNewIBeaconPosition and
     * notifyNewIBeaconPositionToCollect receive raw beacon fixes before filtering.
     * notifyNewSystemPosition receives each system location, or null content when that location is
     * rejected.
     */
    public interface PositionListener {
        public void notifyNewPosition(LocationFix pos,
                Beacon beacon, int detectionLevel);

        public void notifyNewIBeaconPosition(LocationFix pos,
                Beacon beacon, int detectionLevel);

        public void notifyNewIBeaconPositionToCollect(LocationFix pos,
                Beacon beacon, int detectionLevel);

        public void notifyNewSystemPosition(LocationFix pos);
    }

    /**
     * Registered on the local broadcast manager in start. Of the actions in its filter it reacts
     * only to POSITION_READY with position type 0.
     */
    class PositionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if ("com.renvotia.CoreEngine.LocationManager.POSITION_READY".equals(intent.getAction())) {
                // A missing type extra yields -1 and falls into the default branch, so the intent
                // is ignored.
                int positionType = intent.getIntExtra(
                        "com.renvotia.CoreEngine.LocationManager.TYPE_POSITION",
                        -1);

                Log.d(TAG, "PIS (intern) PISLocationManagerReceiver.onReceive:" + positionType
                        + " detected");


                switch (positionType) {
                    case 0:

                        // This call may set beaconPosition and currentBeacon to null, so the
                        // checks below read its outcome rather than the state from before the
                        // broadcast.
                        handlePositionIntent(intent);

                        if (beaconPosition != null) {
                            if (currentBeacon != null) {
                                notifyBeaconPosition();
                            }
                        }

                        // Publishing also needs beaconList, which is non-null only after a
                        // non-empty scan. The type is set on the stored beaconPosition object
                        // itself before it goes to the filter.
                        if (currentBeacon != null && beaconPosition != null && beaconList != null) {

                            beaconPosition.set_type(LocationFix.TYPE_IBEACON);
                            publishPosition(beaconPosition, 0);
                        }

                        break;
                    default:

                        break;
                }
            }

        }

    }

    /**
     * Private so that only the static instance exists. It sets up the distance helper and a
     * default PositionFilter, which setPositionFilter can replace later.
     */
    private PositionManager() {
        distanceCalculator = new SampleStatistics();
        setPositionFilter(new PositionFilter());

    }

    public static PositionManager getInstance() {
        return instance;
    }

    /**
     * Returns a copy of pos. The copy is swapped for a copy of currentPosition when a fix is held
     * and the new point lies within minThreshold of it. Each break in the labelled block skips the
     * swap. Example: with minThreshold 2, a point 1.5 away becomes the current position re-stamped
     * as an iBeacon fix, and a point 3 away is returned unchanged.
     */
    private LocationFix filterByBeacon(LocationFix pos) {
        th:
        {
            // Copying first keeps the caller's object unchanged on every path.
            pos = new LocationFix(pos);
            if (!isFixed())
                break th;
            if (Double.isNaN(minThreshold))
                break th;
            if (currentPosition == null)
                break th;
            if (currentPosition.isEmpty())
                break th;
            if (distanceCalculator.distance(pos, currentPosition) < minThreshold) {
                pos = new LocationFix(currentPosition);
                // The timestamp is in whole seconds: 1500 ms gives 1.5, which rounds to 2.
                pos.set_timeStamp(Math.round(System.currentTimeMillis() / 1000.0));
                pos.set_type(LocationFix.TYPE_IBEACON);
            }
        }

        return pos;
    }

    private void setControlCycles(int controlCycles) {
        this.controlCycles = controlCycles;
    }

    /**
     * Does nothing without a filter or a context. position may be null (empty scan or rejected
     * system location), and the filter then decides what to return from the previous position
     * alone. Settings are reread from preferences on every call.
     */
    private void publishPosition(LocationFix position, int positionType) {
        if (positionFilter != null && getContext() != null) {

            LocationFix posFiltered = null;

            PISCoreEngineSettings coreEngineSettings = PISCoreEngineSettings.getFromPreferences(getContext());

            if (coreEngineSettings != null && getPositionFilter() != null) {

                if (coreEngineSettings.get_locationSettings() != null && coreEngineSettings.get_appSettings() != null) {
                    //initialize transition cycles parameter of position filter
                    getPositionFilter().setRequiredCount(coreEngineSettings.get_locationSettings().get_nb_cycle_trans_in_out());

                    //initialize flag of position filter
                    getPositionFilter().setLoggingEnabled(coreEngineSettings.get_appSettings().isDebugMode());

                    if (position != null) {
                        if (coreEngineSettings.get_locationSettings().get_indoorSettings() != null) {
                            // The lifetime is chosen by type: iBeacon or undefined fixes get the
                            // indoor lifetime, GPS fixes the outdoor one. get_type() must be
                            // non-null here, because equals is called on it.
                            if (position.get_type().equals(LocationFix.TYPE_IBEACON) || position.get_type().equals(LocationFix.TYPE_NOT_DEFINED)) {
                                //set position life time to be used in filter
                                position.set_lifeTime(coreEngineSettings.get_locationSettings().get_indoorSettings().getLifeTime());
                            }
                        }

                        if (coreEngineSettings.get_locationSettings().get_outdoorSettings() != null) {

                            if (position.get_type().equals(LocationFix.TYPE_GPS)) {
                                //set position life time to be used in filter
                                position.set_lifeTime(coreEngineSettings.get_locationSettings().get_outdoorSettings().getLifeTime());
                            }

                        }
                    }
                }
            }

            // The filter compares the candidate with the previous accepted position and the
            // current beacon. A null result leaves currentPosition and the listeners untouched.
            posFiltered = positionFilter.filter(currentPosition, currentBeacon, position);


            if (posFiltered != null && coreEngineSettings != null) {

                // For an accepted beacon fix, ControlManager listening is stopped only when the
                // beacon has a YPos and its estimated proximity is below it. Every other case,
                // including no beacon, starts listening.
                if (posFiltered.get_type().equals(LocationFix.TYPE_IBEACON)) {

                    if (currentBeacon != null) {
                        //determine if control is possible. It is possible only if we are outside centering circle
                        if (!Double.isNaN(currentBeacon.getYPos()) && currentBeacon.estimateProximity() < currentBeacon.getYPos()) {
                            ControlManager.getInstance().stopListening();
                        } else {
                            if (getContext() != null) {
                                ControlManager.getInstance().startListening(getContext());
                            }
                        }
                    } else {
                        if (getContext() != null) {
                            ControlManager.getInstance().startListening(getContext());
                        }
                    }
                } else if (posFiltered.get_type().equals(LocationFix.TYPE_GPS) && coreEngineSettings.get_locationSettings() != null && coreEngineSettings.get_locationSettings().get_outdoorSettings() != null && coreEngineSettings.get_locationSettings().get_indoorSettings() != null) {
                    //get outdoor configuration
                    boolean outBeaconArea = false;
                    // The area test runs only when an outdoor default floor is configured and
                    // beacon areas are enabled in the indoor settings.
                    if (coreEngineSettings.get_locationSettings().get_outdoorSettings().getDefaultFloor() != null &&
                            coreEngineSettings.get_locationSettings().get_indoorSettings().isBeaconAreaEnabled()) {
                        // Location.distanceBetween writes the distance in metres into element 0.
                        // The fix's geoy is passed as latitude and geox as longitude.
                        float distanceFromCenter[] = new float[6];//To be used by Location class

                        if (areaList != null && areaList.size() > 0) {

                            for (BeaconArea aSiteBeacon : areaList) {

                                // Areas without coordinates are skipped and do not change the
                                // outcome. If no area has coordinates, the fix counts as inside.
                                if (!Double.isNaN(aSiteBeacon.getLatitude()) && !Double.isNaN(aSiteBeacon.getLongitude())) {
                                    //compute distance between area center and current geo location
                                    Location.distanceBetween(aSiteBeacon.getLatitude(),
                                            aSiteBeacon.getLongitude(),
                                            posFiltered.get_geoy(),
                                            posFiltered.get_geox(),
                                            distanceFromCenter);
                                    if (distanceFromCenter == null) {
                                        continue;
                                    }

                                    Log.i("PI (intern)", TAG + ":distance from area:" + distanceFromCenter[0]);
                                    // The first area whose buffer contains the fix ends the loop
                                    // as inside. Example: a buffer of 50 and a distance of 30
                                    // means inside. The fix counts as outside only when every area
                                    // with coordinates is farther away than its buffer.
                                    if (distanceFromCenter[0] < aSiteBeacon.getBuffer()) {
                                        //we are in beacon area
                                        outBeaconArea = false;
                                        break;

                                    }
                                    outBeaconArea = true;
                                }

                            }

                            // Outside all areas, beacon scanning is ended and the outdoor label
                            // goes into the floor alias. Inside an area, scanning is started, in
                            // both cases only when scanning is enabled.
                            if (outBeaconArea) {
                                Log.i("PI (intern)", TAG + ":we are outer beaconarea");
                                if (PISScanBeaconFactory.getInstance().isScanEnabled()) {
                                    PISScanBeaconIService.endLastScan(getContext());
                                }
                                //the label of outdoor is stored in the floor alias
                                posFiltered.set_aliasfloor(coreEngineSettings.get_locationSettings().get_outdoorSettings().getDefaultFloor());

                            } else {
                                if (PISScanBeaconFactory.getInstance().isScanEnabled()) {
                                    PISScanBeaconIService.startFirstScan(getContext());
                                }

                            }
                        }


                    }


                    // Inside an area, or when no area test ran, a GPS fix inherits the floor alias
                    // and floor of the current position. Otherwise it takes the default floor
                    // label, but only when that label is non-blank after trimming.
                    if (currentPosition != null && !outBeaconArea) {
                        if (currentPosition.get_aliasfloor() != null) {
                            posFiltered.set_aliasfloor(currentPosition.get_aliasfloor());
                            posFiltered.set_floor(currentPosition.get_floor());
                        } else {
                            if (coreEngineSettings.get_locationSettings().get_outdoorSettings().getDefaultFloor() != null &&
                                    !coreEngineSettings.get_locationSettings().get_outdoorSettings().getDefaultFloor().isEmpty() &&
                                    !coreEngineSettings.get_locationSettings().get_outdoorSettings().getDefaultFloor().trim().equals("")) {

                                posFiltered.set_aliasfloor(coreEngineSettings.get_locationSettings().get_outdoorSettings().getDefaultFloor());
                            }
                        }
                    } else {
                        if (coreEngineSettings.get_locationSettings().get_outdoorSettings().getDefaultFloor() != null &&
                                !coreEngineSettings.get_locationSettings().get_outdoorSettings().getDefaultFloor().isEmpty() &&
                                !coreEngineSettings.get_locationSettings().get_outdoorSettings().getDefaultFloor().trim().equals("")) {
                            posFiltered.set_aliasfloor(coreEngineSettings.get_locationSettings().get_outdoorSettings().getDefaultFloor());

                        }
                    }


                }


                Log.d(TAG, "new position" + posFiltered.toString());
                if (positionFilter.isLoggingEnabled()) {

                    PisLogger.getInstance().addLine("new position" + posFiltered.toString());
                }

                // Stored as a copy, so later changes to posFiltered do not reach the stored
                // position.
                currentPosition = new LocationFix(posFiltered);

                notifyPositionListeners();
            }


        }
    }

    private void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    /**
     * Rejects a system location whose accuracy exceeds the configured maximum. Without outdoor
     * settings the maximum is Double.MAX_VALUE, so accuracy never rejects. It also rejects a
     * location that falls within range of any beacon listed under the current area code, so
     * beacons take priority over GPS there.
     */
    private boolean isUsableLocation(Location systemLocation) {
        boolean locationOk = false;
        PISCoreEngineSettings coreEngineSettings = PISCoreEngineSettings.getFromPreferences(context);

        String outdoorId = null;
        double gpsMaxAccuracy = Double.MAX_VALUE;
        double distanceBetweenGeoAndUTM = Double.NaN;

        if (coreEngineSettings != null) {
            if (coreEngineSettings.get_locationSettings() != null && coreEngineSettings.get_locationSettings().get_outdoorSettings() != null) {
                outdoorId = coreEngineSettings.get_locationSettings().get_outdoorSettings().getDefaultFloor();
                gpsMaxAccuracy = coreEngineSettings.get_locationSettings().get_outdoorSettings().getMaximumGpsAccuracy();

            }
            if (coreEngineSettings.get_appSettings() != null) {
                // The map zone is passed to computeGeoDistance as given. It stays NaN when app
                // settings are missing.
                distanceBetweenGeoAndUTM = coreEngineSettings.get_appSettings().getMapZone();
            }
        }


        if (systemLocation.getAccuracy() > gpsMaxAccuracy) {
            return false;
        }
        locationOk = true;

        // A current position that is still valid and has a defined floor alias replaces the
        // default floor as the code used to look up beacons.
        if (getCurrentPosition() != null && !getCurrentPosition().is_outdate() && getCurrentPosition().get_aliasfloor() != null && !getCurrentPosition().get_aliasfloor().equals(LocationFix.TYPE_NOT_DEFINED)) {
            outdoorId = getCurrentPosition().get_aliasfloor();
        }

        // With no code, or no beacons under it, the location is accepted without a distance test.
        if (outdoorId == null || AreaRepository.getInstance().findBeaconsByCode(outdoorId) == null) {
            return true;

        } else {

            ArrayList<Beacon> iBeacons = AreaRepository.getInstance().findBeaconsByCode(outdoorId);
            // Each beacon's getRssiMin value serves as its radius. Example: a radius of 10 and a
            // computed distance of 8 rejects the location.
            for (Beacon beacon : iBeacons) {

                // a location inside the range of any beacon of the area is rejected
                if (beacon.computeGeoDistance(systemLocation.getLatitude(), systemLocation.getLongitude(), distanceBetweenGeoAndUTM) <= beacon.getRssiMin()) {
                    return false;
                }
            }
        }


        return locationOk;
    }

    /**
     * Snaps first through filterByBeacon. Then, when map matching is enabled and has a threshold,
     * an area and a dao, it finds the nearest node by linear scan. It moves x and y to that node
     * and sets mapmatch to 1 when the node is closer than the threshold; otherwise it sets
     * mapmatch to 0. Example: with node distances 4, 1.2 and 3 and a threshold of 2, the second
     * node is used. With a threshold of 1, mapmatch becomes 0. An area with no nodes leaves
     * mapmatch unchanged.
     */
    private LocationFix mapMatch(LocationFix position) {
        position = new LocationFix(position);
        position = filterByBeacon(position);
        if (isMapMatchEnabled() &&
                !Double.isNaN(mapMatchThreshold) &&
                getAreaId() != null && dao != null) {
            if (getAreaId() != null) {
                double distance = 0;
                LocationFix minPosition = null;

                ArrayList<LocationFix> areaNodes = new ArrayList<LocationFix>(dao.getNodes(getAreaId()));
                for (int i = 0; i < areaNodes.size(); i++) {
                    double d = distanceCalculator.distance(areaNodes.get(i), position);
                    if (i == 0) {
                        distance = d;
                        minPosition = areaNodes.get(i);
                    } else if (d < distance) {
                        distance = d;
                        minPosition = areaNodes.get(i);
                    }
                }

                if (minPosition != null) {
                    if (distance < mapMatchThreshold) {
                        position.set_2Dpt(minPosition.get_x(), minPosition.get_y());
                        position.set_mapmatch(1);
                    } else {
                        position.set_mapmatch(0);
                    }
                }
            }
        }
        return position;
    }

    private void setThreshold(double threshold) {
        this.threshold = threshold;
    }

    private void setMapMatchEnabled(boolean mapMatchEnabled) {
        this.mapMatchEnabled = mapMatchEnabled;
    }

    private void setMinThreshold(double minThreshold) {
        this.minThreshold = minThreshold;
    }

    private void setHasFix(boolean hasFix) {
        this.hasFix = hasFix;
    }

    /**
     * Applies only when the current beacon's path index is 1. The reference point is built from
     * the beacon's calibrated A, calibrated B and path loss, and its rssiMean is the allowed
     * distance. Example: a limit of 6 and a distance of 9 fail the check. If the current iBeacon
     * position is 3 away, controlRange becomes 3 + 5 = 8. Every early return leaves controlRange
     * at 5.
     */
    private boolean checkMaxRange(LocationFix pos) {
        controlRange = 5;
        if (currentBeacon == null) {
            return true;
        } else if (currentBeacon.getPathIndex() != 1) {
            return true;
        } else {
            PISCoreEngineSettings coreEngineSettings = PISCoreEngineSettings.getFromPreferences(context);
            LocationFix calibratedPosition = new LocationFix(
                    currentBeacon.getCalibratedA(),
                    currentBeacon.getCalibratedB(),
                    currentBeacon.getPathLoss());

            // An empty reference point or an empty fix cannot be measured, so the check passes.
            if (calibratedPosition.isEmpty() || pos.isEmpty()) {
                return true;
            }

            double distPem = distanceCalculator.distance(pos, calibratedPosition);
            double bmax = currentBeacon.getRssiMean();
            if (Double.isNaN(bmax)) {
                return true;
            } else if (distPem > bmax) {
                if (coreEngineSettings != null && coreEngineSettings.get_appSettings() != null && coreEngineSettings.get_appSettings().isDebugMode()) {
                    PisLogger.getInstance().addLine("CtrlMaxRange position not approuved");
                }
                // On failure the distance is re-measured against the last iBeacon position when
                // one exists, so the resulting accuracy reflects the jump from the last fix.
                if (currentPosition != null && !currentPosition.isEmpty() && !pos.isEmpty() && currentPosition.get_type().equalsIgnoreCase(LocationFix.TYPE_IBEACON)) {
                    distPem = distanceCalculator.distance(pos, currentPosition);
                }
                controlRange = distPem + 5;
                return false;
            } else {
                Log.i(TAG, "control 2: position approuved");
                if (coreEngineSettings != null && coreEngineSettings.get_appSettings() != null && coreEngineSettings.get_appSettings().isDebugMode()) {
                    PisLogger.getInstance().addLine("CtrlMaxRange activated");
                }
                controlRange = 5;
                return true;
            }
        }
    }

    private void setPendingFix(boolean pendingFix) {
        this.pendingFix = pendingFix;
    }

    /**
     * Applies only when the current beacon's level index is 1, its rssiSum is a number, and both
     * the fix and the last iBeacon position are non-empty. It fails when the jump from the last
     * position exceeds rssiSum. Example: rssiSum 4 and a jump of 7 give false with a limit of 12.
     * Every other case returns true with a limit of 5.
     */
    private boolean checkBeaconRange(LocationFix position) {
        boolean result = true;
        beaconRangeLimit = 5;
        if (currentBeacon != null) {
            if (currentBeacon.getLevelIndex() == 1) {
                if (!Double.isNaN(currentBeacon.getRssiSum())) {
                    if (currentPosition != null && !currentPosition.isEmpty() && !position.isEmpty() && currentPosition.get_type().equalsIgnoreCase(LocationFix.TYPE_IBEACON)) {
                        Double dist2O = distanceCalculator.distance(position, currentPosition);
                        if (dist2O > currentBeacon.getRssiSum()) {
                            result = false;
                            beaconRangeLimit = dist2O + 5;
                        } else {
                            result = true;
                            beaconRangeLimit = 5;
                        }
                    }
                }
            }
        }
        return result;
    }

    private void setMapMatchThreshold(double mapMatchThreshold) {
        this.mapMatchThreshold = mapMatchThreshold;
    }

    /**
     * Runs both range controls on a copy of the fix. The max-range result is stored in c2 and the
     * beacon-range result in c1. Accuracy is 5 when both pass, the failing check's range when one
     * fails, and the larger range when both fail. Example: with a controlRange of 8 and a
     * beaconRangeLimit of 12, the accuracy is 12.
     */
    private LocationFix computePosition(LocationFix originalposition) {
        LocationFix position = new LocationFix(originalposition);
        currentAccuracy = 5;
        boolean c1 = checkMaxRange(position);

        position.set_c2((c1) ? 1 : 0);
        boolean c = checkBeaconRange(position);

        position.set_c1((c) ? 1 : 0);

        if (c && c1) {
            currentAccuracy = 5;
        } else if (c && !c1) {
            currentAccuracy = controlRange;
        } else if (!c && c1) {
            currentAccuracy = beaconRangeLimit;
        } else {
            if (beaconRangeLimit > controlRange) {
                currentAccuracy = beaconRangeLimit;
            } else {
                currentAccuracy = controlRange;
            }
        }

        // The collect copy is taken before map matching. It is skipped when there is no beacon or
        // the beacon's floor code is 7.
        if (position != null && currentBeacon != null && currentBeacon.getFloorCode() != 7) {

            collectPosition = new LocationFix(position);
            collectPosition.set_accuracy(currentAccuracy);
            collectPosition.set_type(LocationFix.TYPE_IBEACON);
        } else {
            collectPosition = null;
        }

        PISCoreEngineSettings coreEngineSettings = PISCoreEngineSettings.getFromPreferences(context);
        if (coreEngineSettings != null) {
            if (coreEngineSettings.get_locationSettings() != null) {

                boolean control = false;
                // Only a beacon-range failure can reject a fix, and at most max_ctrl_cycles times
                // in a row. Example with a maximum of 2: two failures return null, the third
                // resets the counter and lets the fix through. A null result makes
                // handlePositionIntent clear currentBeacon.
                if (!c && getControlCycles() < coreEngineSettings.get_locationSettings().get_max_ctrl_cycles()) {
                    control = true;
                    incrementControlCycles();
                } else {
                    setControlCycles(0);
                }
                if (control) {
                    return null;
                }
                return mapMatch(position);
            }
        }


        // Without location settings the limit is 1: one rejection, then the next failure is
        // accepted.
        boolean control = false;
        if (!c && getControlCycles() < 1) {
            control = true;
            incrementControlCycles();
        } else {
            setControlCycles(0);
        }
        if (control) {
            return null;
        }


        return mapMatch(position);
    }

    /**
     * Builds the filter for the local receiver with the default category plus the process category
     * and three actions. PositionReceiver acts on POSITION_READY alone.
     */
    private static IntentFilter createReceiverFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        intentFilter.addCategory("com.renvotia.CoreEngine.LocationManager.LOCATIONMANAGER_PROCESS");
        intentFilter.addAction("com.renvotia.CoreEngine.LocationManager.INIT_PROCESS");
        intentFilter.addAction("com.renvotia.CoreEngine.LocationManager.POSITION_READY");
        intentFilter.addAction("com.renvotia.CoreEngine.LocationManager.START_PROCESS");

        return intentFilter;
    }

    /**
     * One clone goes to all listeners, so a change made by one listener is visible to those called
     * after it. Only called after currentPosition has been assigned.
     */
    private void notifyPositionListeners() {
        LocationFix posClone = new LocationFix(currentPosition);
        pendingPosition = null;

        Log.d(TAG, "PIS (intern) New Position lat:" + posClone.get_geoy() + ":long:" + posClone.get_geox());
        for (int i = 0; i < listeners.size(); i++) {
            if (listeners.get(i) != null) {
                listeners.get(i).notifyNewPosition(posClone,
                        currentBeacon,
                        detectionLevel);
            }
        }
    }

    /**
     * Sends the beacon fix to every listener. When a collect copy, a beacon and a context all
     * exist, it also converts the shared collectPosition from UTM to geo coordinates. It copies
     * the beacon fix's map-match flag onto collectPosition and sends it as the collect position.
     * beacon and level are read once, before the loop.
     */
    private void notifyBeaconPosition() {
        LocationFix posClone = new LocationFix(beaconPosition);
        Beacon beacon = currentBeacon;
        int level = detectionLevel;
        Log.d(TAG, "PIS (intern) New Beacon Position Processed lat:" + posClone.get_geoy() + ":long:" + posClone.get_geox());
        for (int i = 0; i < listeners.size(); i++) {
            if (listeners.get(i) != null) {
                listeners.get(i).notifyNewIBeaconPosition(posClone,
                        beacon,
                        level);
                if (collectPosition != null && currentBeacon != null && context != null) {

                    PISCoreEngineSettings coreEngineSettings = PISCoreEngineSettings.getFromPreferences(context);
                    if (coreEngineSettings != null && coreEngineSettings.get_appSettings() != null) {
                        double distanceBetweenGeoAndUTM = coreEngineSettings.get_appSettings().getMapZone() * 1;
                        UtmConverter.convertUtmToGeo(distanceBetweenGeoAndUTM, collectPosition);
                    }

                    collectPosition.set_mapmatch(posClone.get_mapmatch());
                    listeners.get(i).notifyNewIBeaconPositionToCollect(collectPosition,
                            currentBeacon,
                            level);

                }
            }
        }
    }

    /**
     * Called at the end of every system-location callback, whether or not a usable location was
     * produced.
     */
    private void notifySystemPosition() {
        LocationFix posClone = new LocationFix(systemPosition);
        Log.d(TAG, "PIS (intern) New System Position Processed lat:" + posClone.get_geoy() + ":long:" + posClone.get_geox());
        for (int i = 0; i < listeners.size(); i++) {
            if (listeners.get(i) != null) {
                listeners.get(i).notifyNewSystemPosition(posClone);
            }
        }
    }

    private boolean isMapMatchEnabled() {
        return mapMatchEnabled;
    }

    private int getControlCycles() {
        return controlCycles;
    }

    private void incrementControlCycles() {
        controlCycles += 1;
    }

    private String getAreaId() {
        return areaId;
    }

    public void setAccuracyLimit(double accuracyLimit) {
        this.accuracyLimit = accuracyLimit;
    }

    @Override
    public void onStepDetected(float step) {

    }

    /**
     * A tag can register only once, and a later listener with the same tag is ignored. Listeners
     * are called in the order they were added.
     */
    public void addListener(PositionListener listener, String tag) {
        if (!listenerKeys.contains(tag)) {
            listenerKeys.add(tag);
            listeners.add(listener);
        }
    }

    public void setPositionFilter(PositionFilter f) {
        positionFilter = f;
    }

    /**
     * Resets every threshold and the area id, then reads the intent extras. When a current beacon
     * exists, its fields replace the extras. Sample count 1 enables holding a fix, window size 1
     * enables map matching, and rssiSum, rssiMedian and rssiMax become the threshold, minimum and
     * map-match thresholds. Without a beacon the extras are used, the intent must carry the node
     * beacon because its label is read, and the flags keep their earlier values.
     */
    public void handlePositionIntent(Intent intent) {
        LocationFix posLoc = intent.getParcelableExtra("com.renvotia.CoreEngine.LocationManager.POINT");


        double thresholdOA = Double.NaN;
        double thresholdOB = Double.NaN;
        double thresholdOC = Double.NaN;
        setThreshold(Double.NaN);
        setMinThreshold(Double.NaN);
        setMapMatchThreshold(Double.NaN);
        setAccuracyLimit(Double.NaN);
        setAreaId((String) null);

        thresholdOA = intent.getDoubleExtra("com.renvotia.CoreEngine.LocationManager.THRESHOLD", Double.NaN);
        thresholdOB = intent.getDoubleExtra("com.renvotia.CoreEngine.LocationManager.MINTHRESHOLD", Double.NaN);
        thresholdOC = intent.getDoubleExtra("com.renvotia.CoreEngine.LocationManager.MAPMATCHTHRESHOLD", Double.NaN);
        Beacon beacon = intent.getParcelableExtra("com.renvotia.CoreEngine.LocationManager.MASTERNODECODE");
        if (currentBeacon != null) {
            setPendingFix(currentBeacon.getLevelIndex() == 1);
            setHasFix(currentBeacon.getSampleCount() == 1);
            setSettled(currentBeacon.getPathIndex() == 1);
            setMapMatchEnabled(currentBeacon.getWindowSize() == 1);
            setThreshold(currentBeacon.getRssiSum());
            setMinThreshold(currentBeacon.getRssiMedian());
            setMapMatchThreshold(currentBeacon.getRssiMax());
            setAreaId(currentBeacon.getLabel());
            setAccuracyLimit(currentBeacon.getRssiMean());
        } else {
            setThreshold(thresholdOA);
            setMinThreshold(thresholdOB);
            setMapMatchThreshold(thresholdOC);
            setAreaId(beacon.getLabel());
        }
        // computePosition returns null when the control cycle rejects the fix.
        posLoc = computePosition(posLoc);
        if (posLoc != null) {
            posLoc.set_type(LocationFix.TYPE_IBEACON);
            if (currentBeacon != null) {
                PISCoreEngineSettings coreEngineSettings = PISCoreEngineSettings.getFromPreferences(getContext());
                if (coreEngineSettings != null && coreEngineSettings.get_appSettings() != null) {
                    // The geographic conversion and the accuracy are applied only when both
                    // calibrated values are finite numbers. Otherwise the fix keeps the accuracy
                    // it arrived with.
                    if (!Double.isInfinite(currentBeacon.getCalibratedA()) &&
                            !Double.isInfinite(currentBeacon.getCalibratedB()) &&
                            !Double.isNaN(currentBeacon.getCalibratedA()) &&
                            !Double.isNaN(currentBeacon.getCalibratedB())) {
                        //set geographic coordinates
                        double distanceBetweenGeoAndUTM = coreEngineSettings.get_appSettings().getMapZone() * 1;
                        UtmConverter.convertUtmToGeo(distanceBetweenGeoAndUTM, posLoc);
                        posLoc.set_accuracy(currentAccuracy);
                    }
                }
            } else {
                Log.d(TAG, "PIS (intern) no current Beacon detected.");
            }
            // Stored as a copy so that the receiver's later type change acts on its own object.
            beaconPosition = new LocationFix(posLoc);
        } else {
            // Clearing the beacon as well makes the receiver skip both beacon notification and
            // publishing for this broadcast.
            beaconPosition = null;
            currentBeacon = null;
        }
    }

    public void setSettled(boolean settled) {
        this.settled = settled;
    }

    /**
     * Repeated calls are cheap: the database, dao and area list load only when the database is
     * null, the receiver registers only once, and binding happens only while unbound. Every call
     * resets the control-cycle counter. The return value is always false.
     */
    public boolean start(Context context) {
        instance.setContext(context);

        pendingPosition = null;
        if (database == null) {
            database = DatabaseHelper.getInstance(context);

            if (database != null) {
                if (dao == null) {
                    dao = new BeaconDao(database);
                }
            }
            if (dao != null) {
                areaList = new ArrayList<BeaconArea>(dao.getAreas());
            }
        }
        if (receiver == null) {
            receiver = new PositionReceiver();
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver,
                    createReceiverFilter());
        }

        if (!serviceBound) {
            Intent svcIntent = new Intent(context, PISCoreLocationIService.class);
            context.bindService(svcIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }


        setControlCycles(0);
        initCount = 0;


        return false;
    }

    public boolean hasContext() {
        return getContext() != null;
    }

    /**
     * Releases only the database, dao and area list. Because the database becomes null, the next
     * start reopens it and reloads the areas.
     */
    public boolean stop(Context context) {
        if (dao != null) {

            dao = null;
        }

        if (database != null) {
            database.close();
            database = null;
        }
        if (areaList != null) {
            areaList.clear();
            areaList = null;
        }

        return false;
    }

    public void setContext(Context context) {
        this.context = context;

    }

    /**
     * Returns false without a context or settings, and true when the settings carry no location
     * section. With indoor settings, Bluetooth must have an adapter that is not in STATE_OFF;
     * below API 18 no adapter is looked up, so it counts as unavailable. Each provider named in
     * the outdoor provider string must be enabled. An exception while checking one is only logged
     * and leaves the result unchanged.
     */
    public boolean isLocationAvailable() {

        if (getContext() != null) {
            PISCoreEngineSettings coreEngineSettings = PISCoreEngineSettings.getFromPreferences(getContext());
            if (coreEngineSettings != null) {

                if (coreEngineSettings.get_locationSettings() != null) {

                    boolean locationOk = false, bleStatus = true;

                    if (coreEngineSettings.get_locationSettings().get_indoorSettings() != null) {
                        bleStatus = true;
                        BluetoothAdapter BTAdapter = null;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                                final BluetoothManager bluetoothManager =
                                        (BluetoothManager) getContext().getSystemService(Context.BLUETOOTH_SERVICE);
                                BTAdapter = bluetoothManager.getAdapter();
                            } else {
                                BTAdapter = BluetoothAdapter.getDefaultAdapter();
                            }
                        }


                        if (BTAdapter == null) {
                            bleStatus = false;

                        } else if (BTAdapter.getState() == BluetoothAdapter.STATE_OFF) {
                            bleStatus = false;

                        }
                    }




                    /*
                    * OutDoor
                     */

                    if (coreEngineSettings.get_locationSettings().get_outdoorSettings() != null) {
                        if (coreEngineSettings.get_locationSettings().get_outdoorSettings().getProvider() != null) {

                            locationOk = true;
                            LocationManager locMan = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);


                            try {
                                if (coreEngineSettings.get_locationSettings().get_outdoorSettings().getProvider().contains("GPS")) {
                                    if (!locMan.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

                                        locationOk = false;
                                    }
                                }
                            } catch (Exception ex) {
                                Log.e("PI (intern)", TAG + ":check gps enabled");
                            }

                            try {
                                if (coreEngineSettings.get_locationSettings().get_outdoorSettings().getProvider().contains("NETWORK")) {
                                    if (!locMan.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {

                                        locationOk = false;
                                    }
                                }
                            } catch (Exception ex) {
                                Log.e("PI (intern)", TAG + ":check network enabled");
                            }

                            try {
                                if (coreEngineSettings.get_locationSettings().get_outdoorSettings().getProvider().contains("PASSIVE")) {
                                    if (!locMan.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {

                                        locationOk = false;
                                    }
                                }
                            } catch (Exception ex) {
                                Log.e("PI (intern)", TAG + ":check passive enabled");
                            }


                        } else {
                            // Without a provider string, or without outdoor settings, the outcome
                            // depends on Bluetooth alone.
                            locationOk = bleStatus;
                        }
                    } else {
                        locationOk = bleStatus;

                    }

                    return bleStatus && locationOk;
                }
                return true;
            }

        }
        return false;
    }

    public Context getContext() {
        return context;
    }

    public LocationFix getCurrentPosition() {
        return currentPosition;
    }

    public PositionFilter getPositionFilter() {
        return positionFilter;
    }

    public Beacon getCurrentBeacon() {
        return currentBeacon;
    }

    public boolean isFixed() {
        return hasFix;
    }

    public int getBeaconLevel() {
        return detectionLevel;
    }

    public ArrayList<Beacon> getBeaconList() {
        return beaconList;
    }

    @Override
    public void notifyCollectedIBeaconFound(ArrayList<Beacon> beaconList) {

    }

    /**
     * A null list is ignored and leaves detectionLevel unchanged. A non-empty list stores a copy
     * of the first beacon and of the list, which the receiver later reads, and starts the core
     * location process with it. An empty list clears the beacon state, tells beacon listeners, and
     * publishes null so the filter can react to the loss.
     */
    @Override
    public void notifyIBeaconFound(ArrayList<Beacon> beaconList, int errorCondition) {
        if (beaconList != null) {


            detectionLevel = errorCondition;
            if (beaconList.size() > 0) {
                Log.d(TAG, "PIS (intern) BeaconLocation:" + beaconList.size() + " detected");
                currentBeacon = new Beacon(beaconList.get(0));
                this.beaconList = new ArrayList<Beacon>(beaconList);
                PISCoreLocationIService.startLocationProcess(context, beaconList);

            } else {
                Log.d(TAG, "PIS (intern) BeaconLocation:no beacon detected");
                currentBeacon = null;
                beaconPosition = null;
                this.beaconList = null;

                notifyBeaconPosition();
                publishPosition(null, 0);
            }

        }

    }

    @Override
    public void notifyIBeaconScanQuality(int scanCycles, int remainCycles) {

    }

    /**
     * Refreshes the current beacon's RSSI from the first in-zone raw beacon with the same label.
     * Raw beacons in zone must have a non-null label, because equals is called on it.
     */
    @Override
    public void notifyRawIBeaconFound(ArrayList<Beacon> beacon2List) {

        if (beacon2List != null) {
            if (currentBeacon != null) {
                for (Beacon beacon : beacon2List) {
                    if (beacon.isInZone()) {
                        if (beacon.getLabel().equals(currentBeacon.getLabel())) {

                            Log.i(TAG, "PIS (intern) update beacon master rssi");
                            currentBeacon.setRssi(beacon.getRssi());
                            break;
                        }
                    }
                }

            }
        }
    }

    /**
     * A usable location becomes a GPS-type fix with geographic coordinates and altitude. x and y
     * are NaN because no local map coordinates exist for it. It is then published with type 1. A
     * null or rejected location publishes null instead.
     */
    @Override
    public void notifySystemLocationFound(Location systemLocation) {

        Log.i(TAG, "PIS systemLocation:" + systemLocation);

        if (systemLocation != null) {

            if (isUsableLocation(systemLocation)) {
                Log.d("PI (intern)", TAG + ":Location from system:" + systemLocation.toString());
                systemPosition = new LocationFix();
                systemPosition.set_geoy(systemLocation.getLatitude());
                systemPosition.set_geox(systemLocation.getLongitude());
                systemPosition.set_geoz(systemLocation.getAltitude());
                systemPosition.set_y(Double.NaN);
                systemPosition.set_x(Double.NaN);
                systemPosition.set_z(systemLocation.getAltitude());
                systemPosition.set_accuracy(systemLocation.getAccuracy());
                systemPosition.set_type(LocationFix.TYPE_GPS);


                publishPosition(systemPosition, 1);

            } else {
                Log.d("PI (intern)", TAG + ":Location from system unavailable");
                systemPosition = null;
                publishPosition(null, 1);


            }
        } else {
            Log.d("PI (intern)", TAG + ":Location from system unavailable");
            systemPosition = null;
            publishPosition(null, 1);

        }

        // System listeners are told on every call, after publishing, including when systemPosition
        // was just set to null.
        notifySystemPosition();

    }
}
