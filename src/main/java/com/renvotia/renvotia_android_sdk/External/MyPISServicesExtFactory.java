/*
 * Bridges the SDK's internal engines to host-app listeners through one eagerly created singleton.
 * Callbacks for positions, beacons, azimuth, notifications, map events and data updates arrive
 * here, are wrapped in external model objects (PISPositionExt, PISBeaconExt, PISNotificationExt)
 * and are fanned out to two collections: an ordered list of service listeners and a set of map
 * listeners. The resource integer type_SDK picks the engine: 2 selects MapEngineController, while
 * 1 or any other value selects CoreEngineManager, both for listener registration in initialize()
 * and for update, download and deploy requests. initialize() should run first with a non-null
 * Context, because the URL, event key and update methods return null or do nothing until a context
 * is stored. The last position and azimuth are cached so callers can poll them between callbacks.
 */
package com.renvotia.renvotia_android_sdk.External;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.renvotia.renvotia_android_sdk.CoreEngine.Notification.PISNotificationFactory;
import com.renvotia.renvotia_android_sdk.CoreEngine.Settings.bo.PISCoreEngineSettings;
import com.renvotia.renvotia_android_sdk.External.Interfaces.PISMyPISMapServicesExtInterface;
import com.renvotia.renvotia_android_sdk.External.Interfaces.PISMyPISServicesExtInterface;
import com.renvotia.renvotia_android_sdk.External.Models.bo.PISBeaconExt;
import com.renvotia.renvotia_android_sdk.External.Models.bo.PISNotificationExt;
import com.renvotia.renvotia_android_sdk.External.Models.bo.PISPackageDetails;
import com.renvotia.renvotia_android_sdk.External.Models.bo.PISPositionExt;
import com.renvotia.renvotia_android_sdk.External.Models.bo.PISThematicPathwayExt;
import com.renvotia.renvotia_android_sdk.MapEngine.Interface.PISInterfaceIDExchangeRow;
import com.renvotia.renvotia_android_sdk.MapEngine.Models.bo.PISFavoriteSpot;
import com.renvotia.renvotia_android_sdk.MapEngine.ParkingManager.PISParkingManagerListener;
import com.renvotia.renvotia_android_sdk.MapEngine.pisvisioglobe.Interfaces.PISMyMapFragmentListener;
import com.renvotia.renvotia_android_sdk.MapEngine.pisvisioglobe.PISMyMapFragment;
import com.renvotia.renvotia_android_sdk.MyPISService;
import com.renvotia.renvotia_android_sdk.R;

import java.util.ArrayList;
import java.util.HashSet;

import unnamed.ForegroundStateManager;
import unnamed.Beacon;
import unnamed.CoreEngineListener;
import unnamed.CoreEngineManager;
import unnamed.AzimuthSensor;
import unnamed.MapEngineController;
import unnamed.MapEngineListener;
import unnamed.MapEngineSettings;
import unnamed.NotificationItem;
import unnamed.LocationFix;
import unnamed.PositionManager;

public class MyPISServicesExtFactory implements PositionManager.PositionListener,CoreEngineListener,AzimuthSensor.AzimuthListener,PISMyMapFragmentListener,PISNotificationFactory.NotificationListener,MapEngineListener {

    /**
     * Built when the class loads, so getInstance() never returns null and never triggers setup;
     * the constructor leaves the azimuth at NaN and the location at null until the first fix
     * arrives.
     */
    private static MyPISServicesExtFactory instance = new MyPISServicesExtFactory();

    /**
     * Stays null until initialize() is called with a non-null Context; every type_SDK lookup and
     * settings load depends on it.
     */
    private Context context;
    private static String logTag = MyPISServicesExtFactory.class.getSimpleName();

    /**
     * A list, so service listeners are called in registration order; add_extListener skips entries
     * already present by equals().
     */
    private ArrayList<PISMyPISServicesExtInterface> extListeners = new ArrayList<PISMyPISServicesExtInterface>();
    /**
     * A set, so each map listener receives each event once, but the order in which map listeners
     * are called is not defined.
     */
    private HashSet<PISMyPISMapServicesExtInterface> mapListeners = new HashSet<PISMyPISMapServicesExtInterface>();

    /**
     * Holds the last wrapped fix passed to notifyExtNewLocation; a null fix resets it to null.
     */
    private PISPositionExt currentLocation;
    /**
     * Only changes when a location fix or map click arrives while the azimuth sensor is available;
     * notifyAzimuthChanged forwards new values without storing them here.
     */
    private double azimuthAngle;

    private MyPISServicesExtFactory() {
        set_azimuth_angle(Double.NaN);
        set_currentLocation(null);
    }

    private Context getContext() {
        return context;
    }

    private void set_azimuth_angle(double angle) {

        azimuthAngle = angle;
    }

    private void setContext(Context c) {
        this.context = c;
    }

    private void set_currentLocation(PISPositionExt loc) {
        currentLocation = loc;
    }


    /**
     * Returns the instance created at class load; it does not set a context or register with any
     * engine.
     */
    public static MyPISServicesExtFactory getInstance() {
        return instance;
    }

    public void PISOnRequestPermissionsResult(int permissionCode, String[] permissionName, int[] permissionResult) {

    }

    /**
     * A null listener is ignored without logging; a listener already in the set is logged but not
     * added again.
     */
    public void add_MyMapListener(PISMyPISMapServicesExtInterface listener) {
        if (mapListeners == null)
            mapListeners = new HashSet<PISMyPISMapServicesExtInterface>();

        if (listener != null) {
            Log.i(logTag, "PIS (intern) set My Map Listeners :" + listener.getClass().getName());
            if (!mapListeners.contains(listener))
                mapListeners.add(listener);
        }
    }

    /**
     * When the map engine is not ready, the listener is not handed to the engine and no later call
     * passes it on, so it receives no parking events.
     */
    public void add_ParkingManagerListener(PISParkingManagerListener listener) {

        if (MapEngineController.getInstance().isReady())
            MapEngineController.getInstance().addParkingListener(listener);

    }

    /**
     * Duplicates by equals() are skipped, so a listener registered twice still gets each event
     * once.
     */
    public void add_extListener(PISMyPISServicesExtInterface service) {

        if (extListeners != null) {
            if (!extListeners.contains(service))
                extListeners.add(service);
        }

    }

    /**
     * This does nothing unless initialize() has set a context and, for the map engine (type_SDK 2),
     * the map engine is ready. The dispatch on type_SDK is the same as in initialize().
     */
    public void checkCoreEngineDataUpdate() {

        // Passes when the map engine is ready, or when a context exists and type_SDK is not 2. For
        // example, type_SDK 1 with a context runs the core update even if the map engine never
        // started, while type_SDK 2 waits for the map engine.
        if (MapEngineController.getInstance().isReady() || getContext() != null && getContext().getResources().getInteger(R.integer.type_SDK) != 2) {
            // Needed because the first condition can pass on map engine readiness alone while no
            // context is stored yet.
            if (getContext() != null) {
                if (getContext() != null) {

                    switch (getContext().getResources().getInteger(R.integer.type_SDK)) {
                        case 1:
                            CoreEngineManager.getInstance().updateData();
                            break;
                        case 2:
                            Log.i("PI (intern)", logTag + ": check MapEngine updates");
                            MapEngineController.getInstance().checkMapEngineUpdates();
                            break;

                        default:
                            CoreEngineManager.getInstance().updateData();
                            break;
                    }

                }
            }
        }
    }

    /**
     * Uses the same guard and the same type_SDK dispatch as checkCoreEngineDataUpdate, so both
     * methods trigger identical work.
     */
    public void checkPIDataUpdate() {

        if (MapEngineController.getInstance().isReady() || getContext() != null && getContext().getResources().getInteger(R.integer.type_SDK) != 2) {
            if (getContext() != null) {
                if (getContext() != null) {

                    switch (getContext().getResources().getInteger(R.integer.type_SDK)) {
                        case 1:
                            CoreEngineManager.getInstance().updateData();
                            break;
                        case 2:
                            Log.i("PI (intern)", logTag + ": check MapEngine updates");
                            MapEngineController.getInstance().checkMapEngineUpdates();
                            break;

                        default:
                            CoreEngineManager.getInstance().updateData();
                            break;
                    }

                }
            }
        }

    }

    /**
     * Returns whatever getSelectedCount reports for the tag; unlike the fragment getters, it does
     * not check that the map engine is ready first.
     */
    public int delete_placeIds(String a_tag) {

        return MapEngineController.getInstance().getSelectedCount(a_tag);


    }

    /**
     * Returns null while the map engine is not ready, so callers must handle null before reading
     * the spot.
     */
    public PISFavoriteSpot getParkingSpace() {
        if (MapEngineController.getInstance().isReady())
            return MapEngineController.getInstance().getParkingSpot();

        return null;
    }

    /**
     * Loads MapEngineSettings again on every call and walks settings, exhibition settings, then
     * myVisit; a missing context or any missing level gives null.
     */
    public String get_Backup_base_url() {

        if (getContext() != null) {
            MapEngineSettings ExhibitionSettings = MapEngineSettings.load(getContext());

            if (ExhibitionSettings != null && ExhibitionSettings.getExhibitionSettings() != null) {
                if (ExhibitionSettings.getExhibitionSettings().get_myVisit() != null)
                    return ExhibitionSettings.getExhibitionSettings().get_myVisit().get_uploadUrl();
            }
        }

        return null;
    }

    /**
     * Goes straight to the controller without a readiness check, so the result depends on the
     * engine's state at call time.
     */
    public ArrayList<PISPackageDetails> get_ListDataVersionUsed() {

        return MapEngineController.getInstance().getDataPackages();

    }

    /**
     * Like the other fragment getters below, it forwards to MapEngineController only when the
     * engine reports ready and otherwise returns null without queuing the request.
     */
    public PISMyMapFragment get_MapFragment() {
        if (MapEngineController.getInstance().isReady())
            return MapEngineController.getInstance().getMapFragment();

        return null;
    }

    /**
     * Centers the map on the given place id; no map call is made and null is returned while the
     * engine is not ready.
     */
    public PISMyMapFragment get_MapFragmentCenterToPlace(String exhibitorId) {
        if (MapEngineController.getInstance().isReady())
            return MapEngineController.getInstance().centerOnPlace(exhibitorId);

        return null;
    }


    public PISMyMapFragment get_MapFragmentCenterToPosition() {
        if (MapEngineController.getInstance().isReady())
            return MapEngineController.getInstance().focusToPosition();

        return null;
    }

    /**
     * Keeps the null default in a local variable, so the result is null whenever the engine is not
     * ready.
     */
    public PISMyMapFragment get_MapFragmentGoToExhibititor(String exhibitorId) {
        PISMyMapFragment myMapFragment = null;
        if (MapEngineController.getInstance().isReady()) {
            Log.d("TEST","get_MapFragmentGoToExhibititor");
            myMapFragment = MapEngineController.getInstance().goToExhibitor(exhibitorId);
        }

        return myMapFragment;
    }

    public PISMyMapFragment get_MapFragmentGoToParkingSpace() {
        if (MapEngineController.getInstance().isReady())
            return MapEngineController.getInstance().goToParkingPlace();

        return null;
    }

    public PISMyMapFragment get_MapFragmentGoToPlace(String placeId) {
        if (MapEngineController.getInstance().isReady())
            return MapEngineController.getInstance().goToPlace(placeId);

        return null;
    }

    public PISMyMapFragment get_MapFragmentGoToSession(String sessionId) {
        if (MapEngineController.getInstance().isReady())
            return MapEngineController.getInstance().goToSession(sessionId);

        return null;
    }

    public PISMyMapFragment get_MapFragmentOpenLegend() {
        if (MapEngineController.getInstance().isReady()) {
            return MapEngineController.getInstance().openLegend();
        }
        return null;
    }

    /**
     * setFinish and setStart below take the same exhibitor id argument and follow the same
     * readiness rule.
     */
    public PISMyMapFragment get_MapFragmentSetFinish(String exhibitorId) {
        if (MapEngineController.getInstance().isReady())
            return MapEngineController.getInstance().setFinish(exhibitorId);

        return null;
    }

    public PISMyMapFragment get_MapFragmentSetStart(String exhibitorId) {
        if (MapEngineController.getInstance().isReady())
            return MapEngineController.getInstance().setStart(exhibitorId);

        return null;
    }

    /**
     * The flags are passed to openNewItem unchanged.
     */
    public PISMyMapFragment get_MapfragmentOpenNew(int flags) {

        if (MapEngineController.getInstance().isReady())
            return MapEngineController.getInstance().openNewItem(flags);

        return null;
    }

    /**
     * Reads the bundle update URL from the core engine settings stored in preferences; a missing
     * context, settings object or update settings gives null.
     */
    public String get_Update_base_url() {
        if (getContext() != null) {
            PISCoreEngineSettings settings = PISCoreEngineSettings.getFromPreferences(getContext());

            if (settings != null) {
                if (settings.get_updateSettings() != null)
                    return settings.get_updateSettings().getBundleUpdateUrl();
            }

        }

        return null;
    }

    /**
     * NaN means no reading has been stored yet; test it with Double.isNaN, since NaN never
     * compares equal to itself.
     */
    public double get_azimuth_angle() {

        return azimuthAngle;
    }

    public PISPositionExt get_currentLocation() {

        return currentLocation;
    }

    /**
     * The key stays null unless context, settings and app settings are all present.
     */
    public String get_eventKey() {

        String key = null;

        if (getContext() != null) {
            PISCoreEngineSettings settings = PISCoreEngineSettings.getFromPreferences(getContext());

            if (settings != null) {
                if (settings.get_appSettings() != null)
                    return settings.get_appSettings().getEventKey();
            }

        }
        return key;
    }

    public ArrayList<PISThematicPathwayExt> get_thematic_pathways_list() {

        return MapEngineController.getInstance().getThematicPathways();
    }

    public void informSignActifGoToExhibitor(String id) {

        if (id != null && !id.trim().equalsIgnoreCase("") && !id.isEmpty()) {

        }

    }


    /**
     * A null context makes the whole call a no-op, including the listener registration.
     */
    public void initialize(Context code, PISMyPISServicesExtInterface listener) {

        if (code != null) {
            setContext(code);

            // Services are stopped before this factory registers with an engine and started again
            // afterwards, so the restarted services run with the listener already in place.
            MyPISService.stopPISServices(getContext());

            if (listener != null)
                add_extListener(listener);

            // Registers this factory as listener only on the engine chosen by type_SDK; the other
            // engine's callbacks are not subscribed here.
            switch (getContext().getResources().getInteger(R.integer.type_SDK)) {
                case 1:
                    CoreEngineManager.getInstance().addListener(this);
                    break;
                case 2:
                    MapEngineController.getInstance().addEngineListener(this);
                    break;
                default:
                    CoreEngineManager.getInstance().addListener(this);

            }

            // Uses the context stored a few lines above, which at this point is the non-null
            // argument.
            MyPISService.startPISServices(getContext());

        }

    }

    /**
     * Follows the same settings chain as get_Backup_base_url, but returns false when any level is
     * missing, and load is called without first checking that a context is stored.
     */
    public boolean is_MyVisit_Upload_enabled() {

        MapEngineSettings ExhibitionSettings = MapEngineSettings.load(getContext());

        if (ExhibitionSettings != null && ExhibitionSettings.getExhibitionSettings() != null) {
            if (ExhibitionSettings.getExhibitionSettings().get_myVisit() != null)
                return ExhibitionSettings.getExhibitionSettings().get_myVisit().is_uploadEnabled();
        }

        return false;

    }

    /**
     * Forwards the raw value to every service listener; the cached azimuthAngle is not updated
     * here.
     */
    @Override
    public void notifyAzimuthChanged(double new_azimuth) {

        if (extListeners != null) {
            for (PISMyPISServicesExtInterface extListener : extListeners) {
                extListener.notifyAzimuthChanged(new_azimuth);
            }

        }

    }


    /**
     * Passes both sensor accuracy strings through unchanged to every service listener.
     */
    @Override
    public void notifyAzimuthSensorsAccuracyChanged(String azimuthSensorString, String orientationSensorString) {

        if (extListeners != null) {
            for (PISMyPISServicesExtInterface extListener : extListeners) {
                extListener.notifyAzimuthSensorsAccuracyChanged(azimuthSensorString, orientationSensorString);
            }

        }
    }

    @Override
    public void notifyChecked() {

    }

    /**
     * A null position is dropped. One PISPositionExt is built and the same object is passed to
     * every map listener, so a change made by one listener is seen by the listeners after it.
     */
    @Override
    public void notifyClickOnMap(LocationFix position) {
        if (mapListeners != null && position != null) {
            Log.i(logTag, "PIS (intern) (nb listeners" + mapListeners.size() + ") notify Click On Map:" + position.toString());

            PISPositionExt res = new PISPositionExt(position);

            // When the sensor is available, its azimuth is read once for the bearing and once for
            // the cache, so the two values can differ if the sensor updates in between.
            if (AzimuthSensor.getInstance().isAvailable()) {
                res.set_bearing(AzimuthSensor.getInstance().getAzimuth());
                set_azimuth_angle(AzimuthSensor.getInstance().getAzimuth());
            }

            for (PISMyPISMapServicesExtInterface mapListener : mapListeners) {
                mapListener.notifyClickOnMap(res);
            }
        }
    }

    /**
     * Core engine update offers are always reported to listeners as type 1.
     */
    @Override
    public void notifyCoreEngineDataUpdateAvailable(ArrayList<PISPackageDetails> dataVersions) {

        notifyExtDataAvailableToDownload(1, dataVersions);

    }

    /**
     * Only type 1 downloads are reported as ready to deploy; any other type is dropped.
     */
    @Override
    public void notifyCoreEngineDataUpdateDownloaded(int type) {

        if (type == 1)
            notifyExtDataAvailableToDeploy(type);

    }

    public void notifyExtDataAvailableToDeploy(int type) {

        if (extListeners != null) {
            for (PISMyPISServicesExtInterface extListener : extListeners) {
                extListener.notifyExtDataAvailableToDeploy(type);
            }

        }

    }

    /**
     * A null or empty version list produces no notification, so listeners only hear about updates
     * that have at least one package.
     */
    public void notifyExtDataAvailableToDownload(int type,
                                                 ArrayList<PISPackageDetails> dataVersions) {

        if (extListeners != null) {

            if (dataVersions != null && dataVersions.size() > 0) {
                for (PISMyPISServicesExtInterface extListener : extListeners) {
                    extListener.notifyExtDataAvailableToDownload(type, dataVersions);
                }
            }
        }

    }

    /**
     * Listeners are notified even when the beacon is null, and in that case they receive null
     * instead of a PISBeaconExt.
     */
    public void notifyExtNewBeaconMaster(Beacon beacon) {

        if (extListeners != null) {
            PISBeaconExt masterBeacon = null;

            if (beacon != null) {
                // A new PISBeaconExt is filled on each call through its setters, so listeners
                // receive a separate object per beacon.
                masterBeacon = new PISBeaconExt();
                masterBeacon.set_device(beacon.getDevice());
                masterBeacon.set_uuid(beacon.getAddress());
                masterBeacon.set_rssi(beacon.getRssi());
                masterBeacon.set_txpower(beacon.getTxPower());
                masterBeacon.set_major(beacon.getMajor());
                masterBeacon.set_minor(beacon.getMinor());
                masterBeacon.set_beacon1(beacon.getColCount());
                masterBeacon.set_mscan(beacon.getRowCount());
                masterBeacon.set_maverage(beacon.getGridX());
                masterBeacon.set_mloc(beacon.getFloorCode());
                masterBeacon.set_code(beacon.getLabel());
                masterBeacon.set_max_beacons(beacon.getGridY());
                masterBeacon.set_control_1(beacon.getLevelIndex());
                masterBeacon.set_ctrl1_seuil(beacon.getRssiSum());
                masterBeacon.set_control_3(beacon.getSampleCount());
                masterBeacon.set_ctrl3_seuil(beacon.getRssiMedian());
                masterBeacon.set_scanTime(beacon.getLastDistance());

                masterBeacon.set_info("test");

            }

            for (PISMyPISServicesExtInterface extListener : extListeners) {
                extListener.notifyExtNewMasterBeacon(masterBeacon);
            }

        }

    }

    /**
     * A null fix clears currentLocation and is still sent to listeners as null, which lets them
     * treat it as a lost position.
     */
    public void notifyExtNewLocation(LocationFix position) {

        if (extListeners != null) {

            PISPositionExt res = null;
            if (position != null) {

                res = new PISPositionExt(position);

                if (AzimuthSensor.getInstance().isAvailable()) {
                    res.set_bearing(AzimuthSensor.getInstance().getAzimuth());
                    set_azimuth_angle(AzimuthSensor.getInstance().getAzimuth());
                }
            }

            // The cache is updated before the loop, so a listener that calls get_currentLocation
            // during its callback sees this fix.
            set_currentLocation(res);

            for (PISMyPISServicesExtInterface extListener : extListeners) {
                extListener.notifyExtNewLocation(res);
            }

        }

    }

    /**
     * Null notifications are dropped; otherwise one PISNotificationExt is shared by all service
     * listeners.
     */
    public void notifyExtNotification(NotificationItem notification) {

        if (extListeners != null && notification != null) {

            PISNotificationExt res = new PISNotificationExt(notification);

            for (PISMyPISServicesExtInterface extListener : extListeners) {
                extListener.notifyExtNotification(res);
            }

        }

    }

    /**
     * The ready flag is passed through unchanged, so listeners must read it to tell which engine
     * became ready.
     */
    public void notifyExtServicesReady(int type) {

        if (extListeners != null) {
            for (PISMyPISServicesExtInterface extListener : extListeners) {
                extListener.notifyExtServicesReady(type);

            }

        }

    }

    @Override
    public void notifyLocationRequirementsReady(boolean result) {

    }

    /**
     * Map engine update offers are reported as type 1, the same type the core engine path uses.
     */
    @Override
    public void notifyMapEngineDataUpdateAvailable(ArrayList<PISPackageDetails> dataVersions) {

        Log.e("TEST","DATA CHECKED 6");
        notifyExtDataAvailableToDownload(1, dataVersions);


    }

    /**
     * As with the core engine, only type 1 downloads are passed on as ready to deploy.
     */
    @Override
    public void notifyMapEngineDataUpdateDownloaded(int type) {

        if (type == 1)
            notifyExtDataAvailableToDeploy(type);

    }

    @Override
    public void notifyMapRequirementsReady(boolean result) {

    }

    /**
     * Forwards the close event to every map listener without arguments.
     */
    @Override
    public void notifyMiniLauncherClosed() {
        if (mapListeners != null) {
            for (PISMyPISMapServicesExtInterface mapListener : mapListeners) {
                mapListener.notifyMiniLauncherClosed();
            }

        }

    }

    @Override
    public void notifyMiniLauncherOpened() {
        if (mapListeners != null) {
            for (PISMyPISMapServicesExtInterface mapListener : mapListeners) {
                mapListener.notifyMiniLauncherOpened();
            }

        }

    }

    /**
     * Core engine readiness and map engine readiness both end in notifyExtServicesReady,
     * distinguished only by the flag.
     */
    @Override
    public void notifyMyCoreEngineReady(int flag) {

        notifyExtServicesReady(flag);

    }

    @Override
    public void notifyMyMapEngineReady(int flag) {


        notifyExtServicesReady(flag);

    }

    @Override
    public void notifyNewIBeaconPosition(LocationFix location, Beacon beacon,
                                         int flag) {

        //ignore ibeacon position

    }

    @Override
    public void notifyNewIBeaconPositionToCollect(LocationFix location,
                                                  Beacon beacon, int flag) {

        //ignore ibeacon position

    }

    /**
     * The location is handled before the beacon, so when listeners receive the master beacon,
     * get_currentLocation already returns this fix.
     */
    @Override
    public void notifyNewPosition(LocationFix location, Beacon beacon, int flag) {

        notifyExtNewLocation(location);
        notifyExtNewBeaconMaster(beacon);

    }

    public void notifyNewStepPosition(LocationFix position) {

    }

    @Override
    public void notifyNewSystemPosition(LocationFix location) {

        //System position is ignored !
    }

    @Override
    public void notifyNotificationsLoaded() {

    }

    /**
     * The selected id and object type are forwarded to the map listeners unchanged.
     */
    @Override
    public void notifyObjectSelected(String id, PISInterfaceIDExchangeRow.PISObj_Type type) {

        if (mapListeners != null) {
            for (PISMyPISMapServicesExtInterface mapListener : mapListeners) {
                mapListener.notifyObjectSelected(id, type);
            }

        }

    }

    /**
     * Notifications from the notification factory take the same path as any other notification and
     * are dropped if null.
     */
    @Override
    public void notifyPISNotification(NotificationItem notification) {

        notifyExtNotification(notification);

    }

    public void requestAuthorization(Activity test) {
        if (getContext() != null && test != null) {
        }
    }

    /**
     * The confirm flag goes to the engine chosen by type_SDK; without a stored context nothing is
     * sent.
     */
    public void requestDeployDataUpdate(boolean confirm) {

        if (getContext() != null) {
            switch (getContext().getResources().getInteger(R.integer.type_SDK)) {
                case 1:
                    CoreEngineManager.getInstance().refreshEngines(confirm);
                    break;
                case 2:
                    MapEngineController.getInstance().onDataUpdateResult(confirm);
                    break;
                default:
                    CoreEngineManager.getInstance().refreshEngines(confirm);
            }
        }
    }


    /**
     * Mirrors requestDeployDataUpdate, but asks the chosen engine to download instead of deploy.
     */
    public void requestDownloadDataUpdate(boolean confirm) {
        if (getContext() != null) {
            switch (getContext().getResources().getInteger(R.integer.type_SDK)) {
                case 1:
                    CoreEngineManager.getInstance().requestDataUpdates(confirm);
                    break;
                case 2:
                    MapEngineController.getInstance().requestDataUpdate(confirm);
                    break;
                default:
                    CoreEngineManager.getInstance().requestDataUpdates(confirm);
            }
        }
    }

    /**
     * Does nothing while the map engine is not ready.
     */
    public void resetParkingSpace() {

        if (MapEngineController.getInstance().isReady())
            MapEngineController.getInstance().clearParking();

    }

    /**
     * The state change is skipped without notice when the foreground state manager is not ready.
     */
    public void set_focusLocation() {

        if (ForegroundStateManager.getInstance().isReady()) {
            ForegroundStateManager.getInstance().setState(ForegroundStateManager.AppState.FOCUSONLOCATION);
        }
    }


    /**
     * Same guard as set_focusLocation, switching the state to MAPDISPLAYED instead.
     */
    public void set_mapDisplayed() {

        if (ForegroundStateManager.getInstance().isReady()) {
            ForegroundStateManager.getInstance().setState(ForegroundStateManager.AppState.MAPDISPLAYED);

        }

    }

    /**
     * Returns the value from addSelection; no readiness check is made before calling the
     * controller.
     */
    public int set_placeIdsToHightLight(String a_tag, ArrayList<String> ids) {

        return MapEngineController.getInstance().addSelection(a_tag, ids);
    }

    /**
     * Logs the tag, then passes the ids, flags and color to addSelectionInRange and returns its
     * result.
     */
    public int set_placeIdsToHightLight(String a_tag, ArrayList<String> ids,
                                        int flags, int color) {
        Log.i("PI (intern)", logTag + ":add selection:" + a_tag);
        return MapEngineController.getInstance().addSelectionInRange(a_tag, ids, flags, color);
    }

    /**
     * Forwards the pathway id and show flag to the controller without a readiness check.
     */
    public void set_thematic_pathways_display(int id, boolean show) {
        MapEngineController.getInstance().setThemePathway(id, show);
    }

    /**
     * Uses the stored context, which is still null if initialize() has not run.
     */
    public void startPIServices() {
        MyPISService.startPISServices(getContext());
    }

    /**
     * Like startPIServices, it passes the stored context as is, null before initialize().
     */
    public void stopPIServices() {
        MyPISService.stopPISServices(getContext());

    }


}
