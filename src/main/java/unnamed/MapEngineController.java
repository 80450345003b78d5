/*
 * Runs the map engine as one shared instance: it prepares storage folders, loads map settings,
 * checks for data packages, then starts and wires the positioning, beacon, sensor, notification
 * and map modules. Startup is a chain of callbacks. startEngines hands off to the settings
 * factory, notifySettingDataChanged starts the data update factory, and onPackageCompleted or
 * onDataUpdateResult runs initializeEngines, which ends with the license check. The context, the
 * single map fragment, the ready flag and the two listener sets are shared by every method. The
 * navigation methods only set a request on the shared fragment and return it.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.renvotia.renvotia_android_sdk.CoreEngine.Collect.PISCollectTrackingFactory;
import com.renvotia.renvotia_android_sdk.CoreEngine.Notification.PISNotificationFactory;
import com.renvotia.renvotia_android_sdk.CoreEngine.ScanBeacon.PISScanBeaconFactory;
import com.renvotia.renvotia_android_sdk.CoreEngine.Settings.bo.PISCoreEngineSettings;
import com.renvotia.renvotia_android_sdk.External.Models.bo.PISPackageDetails;
import com.renvotia.renvotia_android_sdk.External.Models.bo.PISThematicPathwayExt;
import com.renvotia.renvotia_android_sdk.External.MyPISServicesExtFactory;
import com.renvotia.renvotia_android_sdk.MapEngine.AccuracyToolsManager.PISAccuracyToolsSingleton;
import com.renvotia.renvotia_android_sdk.MapEngine.DynamicForms.PISDynamicFormsFactory;
import com.renvotia.renvotia_android_sdk.MapEngine.Interface.PISInterfaceIDExchangeRow;
import com.renvotia.renvotia_android_sdk.MapEngine.Interface.PISInterfaceSingleton;
import com.renvotia.renvotia_android_sdk.MapEngine.Models.bo.PISFavoriteSpot;
import com.renvotia.renvotia_android_sdk.MapEngine.ParkingManager.PISParkingManagerListener;
import com.renvotia.renvotia_android_sdk.MapEngine.Settings.PISSettingsMapEngineFactory;
import com.renvotia.renvotia_android_sdk.MapEngine.ThemePathway.PISThemePathwaySingleton;
import com.renvotia.renvotia_android_sdk.MapEngine.Update.PISDataUpdatesMapEngineFactory;
import com.renvotia.renvotia_android_sdk.MapEngine.pisvisioglobe.Interfaces.PISMyMapFragmentListener;
import com.renvotia.renvotia_android_sdk.MapEngine.pisvisioglobe.PISMyMapFragment;
import com.renvotia.renvotia_android_sdk.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

/**
 * One object serves as the position listener, the map data listener and the package callback, so
 * the same instance can be registered with PositionManager, the settings factory and the data
 * update factory.
 */
public class MapEngineController implements PositionManager.PositionListener, MapDataListener, PackageDetailsCallback {


    /**
     * Built eagerly when the class loads; the private constructor keeps this the only instance.
     */
    private static MapEngineController instance = new MapEngineController();

    // to get the data folder for an exhibit
    public static String getExhibitFilePath(Context context, String exhibitId, String version) {
        // Version comes before the exhibit id. For example, version "3" and exhibit "A1" give
        // <external files dir>/renvotia/exhibit/3/A1.
        return context.getExternalFilesDir(null) + "/renvotia/exhibit/" + version + "/" + exhibitId;

    }

    // to get the repository URL of exhibit data
    public static String buildExhibitUrl(String dataName, String version) {
        // Stays empty for a null or empty name; otherwise the update base URL, version and name
        // are joined, e.g. version "2" and name "map" give <base>/exhibit/2/map.
        String url = "";
        if (dataName != null)
            if (!dataName.isEmpty() || dataName.trim().length() > 0)
                url = MyPISServicesExtFactory.getInstance().get_Update_base_url() + "/exhibit/" + version + "/" + dataName;
        return url;
    }

    /**
     * Level, position fix and beacon are written only by notifyNewPosition and its setters, each
     * time PositionManager reports a fix.
     */
    private int level;
    private LocationFix position;
    private Beacon lastBeaconPosition;

    private Context context;
    /**
     * The single map fragment shared by all navigation methods; initializeEngines creates it when
     * it is null, and stopEngines drops it so the next initialisation builds a new one.
     */
    private PISMyMapFragment mapFragment = null;
    /**
     * Map listeners start as an empty set, while engineListeners stays null until the first
     * addEngineListener; every engine notify method logs an error instead of notifying while it is
     * null.
     */
    private HashSet<PISMyMapFragmentListener> mapListeners = new HashSet<PISMyMapFragmentListener>();
    private HashSet<MapEngineListener> engineListeners = null;
    private HashSet<String> selectedIds = null;


    // true if prevents using sensors
    private boolean sensorUnreliable = true;
    // true if Engine is ready
    private boolean ready = false;

    // to check status of Sensors
    public boolean checkSensorStatus() {
        // Starts from false and becomes true if either the magnetic or the accelerometer accuracy
        // compares equal to one of the three listed status strings; the result is kept in
        // sensorUnreliable as well as returned.
        sensorUnreliable = false;
        if ((AzimuthSensor.getInstance().getMagneticAccuracy() == "SENSOR_STATUS_UNRELIABLE")
                || (AzimuthSensor.getInstance().getMagneticAccuracy() == "SENSOR_STATUS_NO_CONTACT")
                || (AzimuthSensor.getInstance().getMagneticAccuracy() == "SENSOR_STATUS_ACCURACY_LOW"))
            sensorUnreliable = true;
        if ((AzimuthSensor.getInstance().getAccelerometerAccuracy() == "SENSOR_STATUS_UNRELIABLE")
                || (AzimuthSensor.getInstance().getAccelerometerAccuracy() == "SENSOR_STATUS_NO_CONTACT")
                || (AzimuthSensor.getInstance().getAccelerometerAccuracy() == "SENSOR_STATUS_ACCURACY_LOW"))
            sensorUnreliable = true;

        return sensorUnreliable;
    }

    public void setSensorUnreliable(boolean sensorUnreliable) {
        this.sensorUnreliable = sensorUnreliable;
    }

    private static String TAG = MapEngineController.class.getSimpleName();

    private MapEngineController() {

    }


    public static MapEngineController getInstance() {
        return instance;
    }



    /**
     * Replaces any fragment already held; initializeEngines calls it only when none is set.
     */
    public void createMapFragment() {
        this.mapFragment = new PISMyMapFragment();
    }

    public void setMapFragment(PISMyMapFragment fragment) {
        this.mapFragment = fragment;

    }

    // to retrieve the configured list of data packages
    public ArrayList<PISPackageDetails> getDataPackages() {
        // Without a context (before startEngines or setContext) an empty list comes back and the
        // update factory is not asked.
        ArrayList<PISPackageDetails> packages = new ArrayList<PISPackageDetails>();
        if (context != null) {
            packages = PISDataUpdatesMapEngineFactory.getInstance().buildPackageList();
        }
        return packages;
    }

    // to retrieve the list of Thematic Pathways
    public ArrayList<PISThematicPathwayExt> getThematicPathways() {
        // Builds a new list that wraps each non-null pathway, so callers get an empty list rather
        // than null when there are no pathways.
        ArrayList<PISThematicPathwayExt> pathways = new ArrayList<PISThematicPathwayExt>();
        if (PISThemePathwaySingleton.getInstance() != null) {
            if (PISThemePathwaySingleton.getInstance().getPathways() != null) {
                if (PISThemePathwaySingleton.getInstance().getPathways().size() > 0) {
                    for (ThematicPathway pathway : PISThemePathwaySingleton.getInstance().getPathways()) {
                        if (pathway != null) {
                            pathways.add(new PISThematicPathwayExt(pathway));
                        }
                    }

                }
            }
        }
        return pathways;
    }

    // to set a thematic pathway displayed
    public void setThemePathway(int index, boolean select) {
        // Without a context the call does nothing, even when the pathway singleton exists.
        if (PISThemePathwaySingleton.getInstance() != null) {
            if (context != null)
                PISThemePathwaySingleton.setDisplayed(context, index, select);
        }


    }


    public void setContext(Context context) {
        this.context = context;
    }

    // to initialize map engine with an application Context
    public void startEngines(Context context, boolean openMap) {
        // Ready is cleared first and becomes true again only in onPackageCompleted; a null context
        // leaves everything else untouched and no listener is told.
        setReady(false);
        if (context != null) {
            setContext(context);
            // check folders
            if (checkFolders() != -1) {
                // checkFolders returns -1 only when every folder exists or was created, so any
                // other value is failure and engine listeners get status -1.
                Log.i("PI (intern)", TAG + ":Folders are not created");
                setReady(false);
                notifyEngineReady(-1);
            } else {
                Log.i("PI (intern)", TAG + ":Folders exist");
                // initialize Map Preferences
                PISSettingsMapEngineFactory.getInstance().setListener(this);
                PISSettingsMapEngineFactory.getInstance().initialize(context);
            }

        }
    }

    // to stop and release engines
    public void stopEngines() {
        // Does nothing without a context. Each module release is guarded by that module's own
        // started or ready check, while the area repository, exhibit notifier and control manager
        // are stopped unconditionally.
        if (getContext() != null) {
            if (PISScanBeaconFactory.getInstance().isScanEnabled()) {
                PISScanBeaconFactory.getInstance().release();
            }
            if (PositionManager.getInstance().hasContext())
                PositionManager.getInstance().stop(getContext());
            if (PISNotificationFactory.getInstance().isReady()) {
                PISNotificationFactory.getInstance().release(getContext());
            }

            if (RangingCollector.getInstance().isReady()) {
                RangingCollector.getInstance().cancelTimer();
            }
            if (LocationCollector.getInstance().hasContext()) {
                LocationCollector.getInstance().cancelTimer();
            }
            if (DeviceInfoCollector.getInstance().isReady()) {
                DeviceInfoCollector.getInstance().cancelTask();
            }
            if (PISCollectTrackingFactory.getInstance().is_initialized()) {
                PISCollectTrackingFactory.getInstance().stopPushCollects();
            }
            // Dropping the fragment makes the next initializeEngines create and configure a fresh
            // one.
            if (getMapFragment() != null)
                setMapFragment(null);
            AreaRepository.getInstance().clearAll();
            ExhibitNotifier.getInstance().stop(getContext());
            ControlManager.getInstance().stopListening();
            // check if sensors are available
            if (AzimuthSensor.getInstance().isAvailable())
                AzimuthSensor.getInstance().unregisterSensors();

        }
    }

    // check for map engine data updates
    public void checkMapEngineUpdates() {
        // When the update factory is not ready the request is silently skipped.
        if (PISDataUpdatesMapEngineFactory.getInstance().isReady()) {
            Log.i("PI (intern)", TAG + ": check MapEngine updates");

            PISDataUpdatesMapEngineFactory.getInstance().checkUpdate();
        }
    }

    // returns -1 if all storage folders exist, 0 otherwise
    private int checkFolders() {
        // Starts at 0, so a missing context counts as failure; with a context it switches to -1
        // and each folder is ensured in turn, and the first failure sets 0 so the later folders
        // are not attempted (e.g. an inbox failure skips the local server and outbox folders).
        int result = 0;
        if (getContext() != null) {
            result = -1;
            // The root for inbox, local server and outbox folders is under the external files
            // directory.
            String rootDir = getContext().getExternalFilesDir(null) + StoragePaths.ROOT_DIR;
            // ensure db dir
            if (result == -1)
                if (!FileManager.getInstance(getContext()).ensureDirectory(getContext().getDir("databases", Context.MODE_PRIVATE).getParent() + StoragePaths.DATABASES_DIR))
                    result = 0;

            if (result == -1)
                if (!FileManager.getInstance(getContext()).ensureDirectory(rootDir + StoragePaths.INBOX_DIR))
                    result = 0;

            if (result == -1)
                if (!FileManager.getInstance(getContext()).ensureDirectory(rootDir + StoragePaths.LOCAL_SERVER_DIR))
                    result = 0;

            if (result == -1)
                if (!FileManager.getInstance(getContext()).ensureDirectory(rootDir + StoragePaths.OUTBOX_POSITION_DIR))
                    result = 0;

            if (result == -1)
                if (!FileManager.getInstance(getContext()).ensureDirectory(rootDir + StoragePaths.OUTBOX_RANGING_DIR))
                    result = 0;

        }
        return result;
    }

    // to initialize the services
    private void initializeEngines(boolean force) {
        // The steps run in a fixed order: settings load, module inits, listener wiring, sensor
        // registration, then the license check. Wiring comes after the inits because several
        // registrations are guarded by hasContext() on modules started just above, and those
        // guards would be tested before start ran if moved earlier.
        if (getContext() != null) {
            // reload map settings
            MapEngineSettings settings = MapEngineSettings.load(getContext());

            // initialize Area Repository
            AreaRepository.getInstance().init(getContext());
            // scan beacons
            PISScanBeaconFactory.getInstance().initialize(getContext());

            // initialize modules
            PositionManager.getInstance().start(getContext());
            AzimuthSensor.getInstance().start(getContext());
            PISNotificationFactory.getInstance().init(getContext());
            RangingCollector.getInstance().init(getContext());
            LocationCollector.getInstance().init(getContext());
            DeviceInfoCollector.getInstance().init(getContext());
            PISCollectTrackingFactory.getInstance().initialize(getContext());
            ExhibitNotifier.getInstance().start(getContext());
            NotificationCallbackSender.getInstance().init(getContext());
            NotificationLogCallbackSender.getInstance().init(getContext());
            SearchIndexManager.getInstance().init(getContext());
            SearchIndexManager.getInstance().reset();
            ParkingSpotManager.getInstance().init(getContext());
            StorageContextManager.getInstance().init(getContext());
            PISThemePathwaySingleton.getInstance().register(getContext());
            PisLogger.getInstance().setContext(getContext());
            PISDynamicFormsFactory.getInstance().initialize(getContext());
            IndexDataStore.getInstance().init(getContext());
            // The index is reloaded only when the update factory is ready and reports a new
            // exhibit.
            if (PISDataUpdatesMapEngineFactory.getInstance().isReady()) {
                // reload index
                if (PISDataUpdatesMapEngineFactory.getInstance().isNewExhibit()) {
                    IndexDataStore.getInstance().reload();
                }
            }
            FloorManager.getInstance().initialize(getContext());
            PISAccuracyToolsSingleton.getInstance().setContext(getContext());
            LogMessageBuilder.getInstance().init(getContext());
            PISInterfaceSingleton.getInstance().initialize(getContext());


            // A fragment is created and configured only when map settings were loaded; otherwise
            // none exists unless one was set through setMapFragment, and every navigation method
            // returns null.
            if (settings != null) {
                if (settings.getMapSettings() != null) {

                    if (getMapFragment() == null) {
                        // initialize map
                        createMapFragment();
                    }
                    if (getMapFragment() != null) {
                        getMapFragment().set_DefaultSecretCode(812913769L);
                        // Default map name and level come from the loaded map settings, and
                        // SignActifNavigator starts only when a fragment exists.
                        getMapFragment().set_DefaultMapName(settings.getMapSettings().getName());
                        getMapFragment().set_DefaultLevel(settings.getMapSettings().getDefaultLayer());
                        SignActifNavigator.getInstance().init(getContext());
                    }

                    // obtain the place selection singleton
                    PlaceSelectionManager.getInstance();
                }
            }
            // Beacon scan results are fanned out to the position, notification, ranging, map and
            // exhibit modules, each added with its class name as the second argument (the map
            // fragment uses PISMyMapFragment's name).
            if (PISScanBeaconFactory.getInstance().isScanEnabled()) {
                if (PositionManager.getInstance().hasContext())
                    PISScanBeaconFactory.getInstance().addListener(PositionManager.getInstance(), PositionManager.class.getName());
                if (PISNotificationFactory.getInstance() != null)
                    PISScanBeaconFactory.getInstance().addListener(PISNotificationFactory.getInstance(), PISNotificationFactory.class.getName());
                if (RangingCollector.getInstance() != null)
                    PISScanBeaconFactory.getInstance().addListener(RangingCollector.getInstance(), RangingCollector.class.getName());
                if (getMapFragment() != null)
                    PISScanBeaconFactory.getInstance().addListener(getMapFragment(), PISMyMapFragment.class.getName());

                if (ExhibitNotifier.getInstance() != null)
                    PISScanBeaconFactory.getInstance().addListener(ExhibitNotifier.getInstance(), ExhibitNotifier.class.getName());
            }

            // Listeners are added before startListening, so they are in place when listening
            // begins.
            if (ControlManager.getInstance() != null) {
                if (PositionManager.getInstance().hasContext())
                    ControlManager.getInstance().addListener(PositionManager.getInstance(), PositionManager.class.getName());

                if (getMapFragment() != null)
                    ControlManager.getInstance().addListener(getMapFragment(), "Map");
                ControlManager.getInstance().startListening(getContext());
            }

            if (PositionManager.getInstance() != null) {
                // The controller registers itself so notifyNewPosition keeps its level, fix and
                // beacon current.
                PositionManager.getInstance().addListener(this, MapEngineController.class.getName());
                if (PISNotificationFactory.getInstance() != null)
                    PositionManager.getInstance().addListener(PISNotificationFactory.getInstance(), PISNotificationFactory.class.getName());
                if (LocationCollector.getInstance().hasContext())
                    PositionManager.getInstance().addListener(LocationCollector.getInstance(), LocationCollector.class.getName());
                if (getMapFragment() != null)
                    PositionManager.getInstance().addListener(getMapFragment(), PISMyMapFragment.class.getName());
                if (ExhibitNotifier.getInstance() != null)
                    PositionManager.getInstance().addListener(ExhibitNotifier.getInstance(), ExhibitNotifier.class.getName());
                if (PISAccuracyToolsSingleton.getInstance() != null)
                    PositionManager.getInstance().addListener(PISAccuracyToolsSingleton.getInstance(), PISAccuracyToolsSingleton.class.getName());
                // The services factory is added without a null check, unlike the other position
                // listeners.
                PositionManager.getInstance().addListener(MyPISServicesExtFactory.getInstance(), MyPISServicesExtFactory.class.getName());
            }
            // Accuracy tools receive the map callbacks (taps on the map, selections) from this
            // controller.
            if (PISAccuracyToolsSingleton.getInstance() != null) {
                this.addMapListener(PISAccuracyToolsSingleton.getInstance());
            }

            // Map Manager
            if (MyPISServicesExtFactory.getInstance() != null)
                addMapListener(MyPISServicesExtFactory.getInstance());

            // check if sensors are available
            if (AzimuthSensor.getInstance().isAvailable()) {
                // The step and azimuth listeners are attached only when sensors exist, and before
                // registerSensors further down, so they are set when the sensors start.
                AzimuthSensor.getInstance().setStepListener(PositionManager.getInstance());
                AzimuthSensor.getInstance().addAzimuthListener(MyPISServicesExtFactory.getInstance(), MyPISServicesExtFactory.class.getName());
            }
            // theme pathway
            if (settings != null) {
                if (settings.getMapSettings() != null) {
                    if (settings.getMapSettings().isThemePathwayEnabled()) {
                        // force is true only when onPackageCompleted reports a version change;
                        // onDataUpdateResult always passes false, so pathways are not marked
                        // pending after a plain data update.
                        if (force) {
                            PISThemePathwaySingleton.getInstance().markPending();
                        }
                        if (getMapFragment() != null)
                            PISThemePathwaySingleton.getInstance().setListener(getMapFragment());

                    }
                }
            }

            // Notification callbacks go to the services factory only when the notification factory
            // reports ready.
            if (PISNotificationFactory.getInstance().isReady()) {
                PISNotificationFactory.getInstance().setListener(MyPISServicesExtFactory.getInstance());
            }

            if (AzimuthSensor.getInstance().isAvailable())
                AzimuthSensor.getInstance().registerSensors();

            // check if license is expired
            checkLicense();

        }
    }

    // sets whether the service is loaded
    private void setReady(boolean status) {
        ready = status;

    }

    // to notifie the data download
    private void notifyDataDownloaded(int progress) {
        if (engineListeners != null) {
            for (MapEngineListener listener : engineListeners)
                listener.notifyMapEngineDataUpdateDownloaded(progress);
        } else {
            Log.e("PI (intern)", TAG + ": no listener PISMyCoreEngineFactoryListener registered");
        }
    }

    // check the exhibition licence
    private void checkLicense() {
        // The license passes only when both dates exist and now is neither after the exclusive end
        // nor before the start; both tests are strict, so a time exactly equal to either bound
        // passes. Any failure stops the engines, and notifyMapRequirementsReady is never called.
        PISCoreEngineSettings settings = PISCoreEngineSettings.getFromPreferences(getContext());
        if (settings.get_appSettings() != null)
        {
            if ((settings.get_appSettings().getEventEndDateExclusive() == null) || (settings.get_appSettings().getEventStartDate() == null)) {
                Log.i("PI (intern)", TAG + ":License invalid");
                stopEngines();
            } else {
                Date now = new Date();
                if ((now.after(settings.get_appSettings().getEventEndDateExclusive())) || (now.before(settings.get_appSettings().getEventStartDate()))) {
                    Log.i("PI (intern)", TAG + ":License invalid");
                    stopEngines();
                } else {
                    notifyMapRequirementsReady();
                }
            }
        } else {
            Log.i("PI (intern)", TAG + ":License invalid");
            stopEngines();

        }

    }

    // called if license check is ok
    private void notifyMapRequirementsReady() {
        // Listeners hear only when there is a context, location settings exist and PositionManager
        // has a context; they receive whether location is available at that moment.
        if (getContext() != null) {
            PISCoreEngineSettings settings = PISCoreEngineSettings.getFromPreferences(getContext());
            if (settings != null && settings.get_locationSettings() != null && PositionManager.getInstance().hasContext()) {
                boolean locationAvailable = PositionManager.getInstance().isLocationAvailable();
                if (engineListeners != null) {
                    for (MapEngineListener listener : engineListeners)
                        listener.notifyMapRequirementsReady(locationAvailable);
                } else {
                    Log.e("PI (intern)", TAG + ": no listener PISMyCoreEngineFactoryListener registered");
                }
            }

        }
    }

    // adds a selection of places to the map
    public int addSelection(String placeId, ArrayList<String> placeIds) {
        // Returns 0 when placeIds is null; otherwise the count comes from PlaceSelectionManager
        // for this placeId.
        int count = 0;
        if (PlaceSelectionManager.getInstance() != null) {
            if (placeIds != null) {
                Log.i("PI (intern)", TAG + ": add selection" + placeId);
                count = PlaceSelectionManager.getInstance().addSelection(placeId, placeIds);
            }
        }
        return count;

    }

    /**
     * Same as addSelection, but the places are drawn with the given color and stroke width.
     */
    public int addSelectionInRange(String placeId, ArrayList<String> placeIds, int color, int strokeWidth) {
        int count = 0;
        if (PlaceSelectionManager.getInstance() != null) {
            if (placeIds != null) {
                Log.i("PI (intern)", TAG + ": add selection" + placeId);
                count = PlaceSelectionManager.getInstance().addSelectionStyled(placeId, placeIds, color, strokeWidth);
            }
        }
        return count;

    }

    public int getSelectedCount(String placeId) {
        // The count is the value PlaceSelectionManager.removeSelection returns for placeId, or 0
        // when the manager is absent.
        int count = 0;
        if (PlaceSelectionManager.getInstance() != null) {
            count = PlaceSelectionManager.getInstance().removeSelection(placeId);
        }
        return count;

    }

    public void clearParking() {
        // Only slot 0 is cleared, the same slot that getParkingSpot reads.
        ParkingSpotManager.getInstance().clearParkingSpot(0);
    }

    public PISFavoriteSpot getParkingSpot() {
        PISFavoriteSpot result = null;
        if (ParkingSpotManager.getInstance() != null)
            result = ParkingSpotManager.getInstance().getParkingSpot(0);
        return result;

    }

    // notify of PISSettingDataChanged
    @Override
    public void notifySettingDataChanged(int status) {
        // Status 1 registers this controller for package callbacks before starting the update
        // factory, and status -1 reports failure to engine listeners; any other status is ignored.
        if (status == 1)    // data changed
        {
            Log.i("PI (intern)", TAG + ":notifySettingsLoaded ");
            PISDataUpdatesMapEngineFactory.getInstance().addListener(this, MapEngineController.class.getSimpleName());

            PISDataUpdatesMapEngineFactory.getInstance().initialize(getContext());
        } else if (status == -1)// errors
        {
            Log.i("PI (intern)", TAG + ":errors to load settings");
            setReady(false);
            notifyEngineReady(-1);
        }
    }

    // notifies that Engine is ready
    public void notifyEngineReady(int status) {
        // Status is -1 on startup failure, the raw package result from onPackageCompleted, or 1
        // after a deployed update.
        Log.d("PI (intern)", TAG + ": Core Engine Service ready:" + status);
        if (engineListeners != null) {
            for (MapEngineListener listener : engineListeners)
                listener.notifyMyMapEngineReady(status);
        } else {
            Log.e("PI (intern)", TAG + ": no listener PISMyCoreEngineFactoryListener registered");
        }
    }

    private void notifyDataUpdateAvailable(ArrayList<PISPackageDetails> packages) {
        Log.e("TEST", "DATA CHECKED 5");
        if (engineListeners != null) {
            for (MapEngineListener listener : engineListeners)
                listener.notifyMapEngineDataUpdateAvailable(packages);
        } else {
            Log.e("PI (intern)", TAG + ": no listener PISMyCoreEngineFactoryListener registered");
        }
    }

    public void addParkingListener(PISParkingManagerListener listener) {
        if (listener != null)
            ParkingSpotManager.getInstance().addListener(listener);
    }

    // Callback PIS Map Fragment
    public void addMapListener(PISMyMapFragmentListener listener) {
        // A null listener is ignored, and a listener already in the set is not added twice.
        if (mapListeners == null)
            mapListeners = new HashSet<PISMyMapFragmentListener>();
        if (listener != null) {
            Log.i(TAG, "PIS (intern) set My Map Listeners :" + listener.getClass().getName());
            if (!mapListeners.contains(listener)) {
                mapListeners.add(listener);
            }
        }
    }

    // used to notify smart launcher closure
    public void notifyMiniLauncherClosed() {
        // Listeners are kept in a HashSet, so they are called in no fixed order.
        if (mapListeners != null)
            for (PISMyMapFragmentListener listener : mapListeners) {
                listener.notifyMiniLauncherClosed();
            }
    }

    // used to notify smart launcher valided
    public void notifyMiniLauncherOpened() {
        if (mapListeners != null)
            for (PISMyMapFragmentListener listener : mapListeners) {
                listener.notifyMiniLauncherOpened();
            }
    }

    /**
     * A null position is dropped without notifying anyone.
     */
    public void notifyMapClick(LocationFix forPosition) {
        if (mapListeners != null)
            if (forPosition != null) {
                Log.i(TAG, "PIS (intern) (nb listeners" + mapListeners.size() + ") notify Click On Map:" + forPosition.toString());
                for (PISMyMapFragmentListener listener : mapListeners) {
                    listener.notifyClickOnMap(forPosition);
                }
            }
    }

    public void notifyObjectSelected(String placeId, PISInterfaceIDExchangeRow.PISObj_Type objType) {
        if (mapListeners != null) {
            for (PISMyMapFragmentListener listener : mapListeners) {
                listener.notifyObjectSelected(placeId, objType);
            }
        }
    }

    // Callback for the MapEngine
    public void addEngineListener(MapEngineListener listener) {
        // The set is created on first use; the listener must not be null, because getClass() is
        // called on it before it is added.
        if (engineListeners == null)
            engineListeners = new HashSet<MapEngineListener>();
        Log.i("TEST", "map listerner:" + listener.getClass().getName());
        if (!engineListeners.contains(listener)) {
            engineListeners.add(listener);
        }
    }

    // notifies available data updates, or requests them directly when the update cycle is bypassed
    @Override
    public void onPackagesLoaded(ArrayList<PISPackageDetails> mPackages) {
        Log.e("TEST", "DATA CHECKED 4");
        // The resource flag PISByPassUpdateCycle picks the mode. When it is not 1, listeners
        // decide about the update. When it is 1, a non-empty list starts the download at once with
        // force true, and a null or empty list does nothing. A context is needed here.
        if (context.getResources().getInteger(R.integer.PISByPassUpdateCycle) != 1) {
            notifyDataUpdateAvailable(mPackages);
        } else if (mPackages != null) {
            if (mPackages.size() > 0) {
                requestDataUpdate(true);
            }
        }
    }

    @Override
    public void onPackageStateChanged(int newState) {
        // Only logs; a state change triggers nothing.
        Log.e("TEST", "DATA CHECKED 4.1");
    }

    @Override
    public void onPackageProgressChanged(int newProgress) {
        // In bypass mode a progress of 1 is taken as a finished download and runs
        // onDataUpdateResult(true), and other values are ignored; otherwise the progress goes to
        // engine listeners.
        if (context.getResources().getInteger(R.integer.PISByPassUpdateCycle) != 1) {
            notifyDataDownloaded(newProgress);
        } else if (newProgress == 1) {
            onDataUpdateResult(true);
        }
    }

    @Override
    public void onPackageCompleted(int result) {
        // Modules start only for result 1, yet ready is set to true for any result, and listeners
        // receive the result unchanged; with -1, for example, isReady() returns true but no module
        // was initialised.
        if (result == 1) {
            initializeEngines(ForegroundStateManager.getInstance().isVersionChanged());
        }
        setReady(true);
        notifyEngineReady(result);

    }

    // initialize the Data Package Update
    public void requestDataUpdate(boolean force) {
        if (PISDataUpdatesMapEngineFactory.getInstance().isReady()) {
            // Starts the download of the packages the last check offered (only when force is
            // true). The call is ignored while the factory is not ready.
            PISDataUpdatesMapEngineFactory.getInstance().startDownload(force);
        }
    }

    // handles the result of the data update
    public void onDataUpdateResult(boolean result) {
        // False does nothing. True stops the engines, deploys the new data and initialises again
        // without force, so modules start on the deployed data; the ready flag is not changed
        // here.
        if (result) {
            // we need to restart the services
            stopEngines();
            if (PISDataUpdatesMapEngineFactory.getInstance().isReady())
                PISDataUpdatesMapEngineFactory.getInstance().deploy();
            // restart services
            initializeEngines(false);
            notifyEngineReady(1);
        }
    }

    // to open a new Item
    public PISMyMapFragment openNewItem(int position) {
        // A negative position returns the fragment without setting an open request; null comes
        // back when no fragment exists.
        PISMyMapFragment fragment = null;

        if (mapFragment != null) {
            if (position >= 0) {
                MapEngineController.getInstance().getMapFragment().set_requestOpenNew(true, position);
            }
            fragment = MapEngineController.getInstance().getMapFragment();
        }
        return fragment;
    }

    /**
     * Like the other navigation methods, it sets a request on the shared fragment and returns that
     * same fragment, or null when none exists.
     */
    public PISMyMapFragment goToPlace(String placeId) {
        PISMyMapFragment fragment = null;

        if (mapFragment != null) {
            MapEngineController.getInstance().getMapFragment().set_requestGoTo(true, placeId, false);
            fragment = MapEngineController.getInstance().getMapFragment();
        }

        return fragment;
    }

    public PISMyMapFragment goToSession(String sessionId) {
        PISMyMapFragment fragment = null;

        if (mapFragment != null) {
            MapEngineController.getInstance().getMapFragment().set_requestGoToSession(true, sessionId);
            fragment = MapEngineController.getInstance().getMapFragment();
        }

        return fragment;
    }

    public PISMyMapFragment setStart(String placeId) {
        PISMyMapFragment fragment = null;

        if (mapFragment != null) {
            fragment = MapEngineController.getInstance().getMapFragment();
            // Unlike most navigation methods, the fragment is assigned first and the request is
            // then set on that local reference.
            fragment.set_requestSetStart(true, placeId, false);
        }

        return fragment;
    }

    public PISMyMapFragment setFinish(String placeId) {
        PISMyMapFragment fragment = null;

        if (mapFragment != null) {
            fragment = MapEngineController.getInstance().getMapFragment();
            fragment.set_requestSetFinish(true, placeId, false);
        }

        return fragment;
    }

    public PISMyMapFragment centerOnPlace(String placeId) {
        PISMyMapFragment fragment = null;

        if (mapFragment != null) {
            MapEngineController.getInstance().getMapFragment().set_requestCenterToPlaceId(true, placeId);
            fragment = MapEngineController.getInstance().getMapFragment();
        }

        return fragment;
    }


    public PISMyMapFragment goToParkingPlace() {
        PISMyMapFragment fragment = null;

        if (mapFragment != null) {
            // Both the request flag and its second argument are passed as true.
            MapEngineController.getInstance().getMapFragment().set_requestGoToParkingPlace(true, true);
            fragment = MapEngineController.getInstance().getMapFragment();
        }
        return fragment;
    }

    public PISMyMapFragment openLegend() {
        PISMyMapFragment fragment = null;

        if (mapFragment != null) {
            MapEngineController.getInstance().getMapFragment().set_requestOpenLegend(true);
            fragment = MapEngineController.getInstance().getMapFragment();
        }
        return fragment;
    }

    public PISMyMapFragment goToExhibitor(String identifier) {
        PISMyMapFragment fragment = null;

        if (mapFragment != null) {
            Log.d("TEST", "get_MapFragmentGoToExhibitor:" + identifier);

            MapEngineController.getInstance().getMapFragment().set_requestGoToExhibitor(true, identifier);
            fragment = MapEngineController.getInstance().getMapFragment();
        }

        return fragment;
    }

    public PISMyMapFragment focusToPosition() {
        PISMyMapFragment fragment = null;

        if (mapFragment != null) {
            // Requests focus on the current position; it reads none of the position fields stored
            // in this controller.
            MapEngineController.getInstance().getMapFragment().set_requestFocusToPosition(true);
            fragment = MapEngineController.getInstance().getMapFragment();
        }

        return fragment;
    }

    // getter and setter



    public boolean isReady() {
        return ready;
    }

    public PISMyMapFragment getMapFragment() {
        return mapFragment;
    }

    public Context getContext() {
        return context;
    }

    public void setPosition(LocationFix position) {
        this.position = position;
    }

    // position callbacks
    @Override
    public void notifyNewPosition(final LocationFix position, final Beacon beacon, final int levelId) {

        // Each fix overwrites the stored position, beacon and level; no history is kept.
        setPosition(position);
        setLastBeaconPosition(beacon);
        setLevel(levelId);
    }

    /**
     * System, iBeacon and collection position callbacks are deliberately empty here; only
     * notifyNewPosition updates this controller.
     */
    @Override
    public void notifyNewSystemPosition(LocationFix position) {

    }

    @Override
    public void notifyNewIBeaconPosition(LocationFix position, Beacon beacon, int floorId) {

    }

    @Override
    public void notifyNewIBeaconPositionToCollect(LocationFix position, Beacon beacon, int floorId) {

    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setLastBeaconPosition(Beacon lastBeaconPosition) {
        this.lastBeaconPosition = lastBeaconPosition;
    }

}
