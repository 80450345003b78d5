/*
 * Starts, restarts and stops the SDK's subsystems and reports progress to CoreEngineListener
 * objects. Startup is a chain of callbacks. start checks the storage folders and asks the settings
 * factory to load, and onSettingsLoaded then initialises the data-update factory. onError with
 * code 1 starts the services, wires them together as listeners and checks the licence window,
 * which may shut them down again. Package and progress callbacks either go to the listeners for a
 * decision or, when the PISByPassUpdateCycle resource is 1, trigger a download and a full restart
 * on their own.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.renvotia.renvotia_android_sdk.CoreEngine.Collect.PISCollectTrackingFactory;
import com.renvotia.renvotia_android_sdk.CoreEngine.Notification.PISNotificationFactory;
import com.renvotia.renvotia_android_sdk.CoreEngine.ScanBeacon.PISScanBeaconFactory;
import com.renvotia.renvotia_android_sdk.CoreEngine.Settings.PISSettingsCoreEngineFactory;
import com.renvotia.renvotia_android_sdk.CoreEngine.Settings.bo.PISCoreEngineSettings;
import com.renvotia.renvotia_android_sdk.CoreEngine.Updates.PISDataUpdatesCoreEngineFactory;
import com.renvotia.renvotia_android_sdk.External.Models.bo.PISPackageDetails;
import com.renvotia.renvotia_android_sdk.External.MyPISServicesExtFactory;
import com.renvotia.renvotia_android_sdk.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;

public class CoreEngineManager implements DataUpdateListener, PackageCallback {
    private static String TAG = CoreEngineManager.class.getSimpleName();
    private static CoreEngineManager instance =  new CoreEngineManager();
    /**
     * Created lazily by addListener; while it is null every notify method only logs an error.
     * Being a HashSet, it holds each listener object once and calls them in no defined order.
     */
    private HashSet<CoreEngineListener> listeners = null;
    private Context context;
    /**
     * Set to false at the beginning of start and after a settings error, and set to true by
     * onError whatever code it receives.
     */
    private boolean running = false;


    private HashSet<String> packageNames = null;


    private CoreEngineManager() {

    }

    public static CoreEngineManager getInstance() {
        return instance;
    }

    /**
     * Hands the packages reported to onPackagesLoaded to the listeners, which can answer through
     * requestDataUpdates.
     */
    private void notifyDataUpdateAvailable(ArrayList<PISPackageDetails> packageDetails) {
        if (listeners != null) {
            Iterator<CoreEngineListener> it = listeners.iterator();
            while (it.hasNext()) {
                it.next().notifyCoreEngineDataUpdateAvailable(packageDetails);
            }
        } else {
            Log.e("PI (intern)", TAG + ": no listener PISMyCoreEngineFactoryListener registered");
        }
    }

    /**
     * Every subsystem receives the Context before any listener is attached. checkLicense runs
     * last, so a licence outside its date window stops the services that were just started.
     */
    private void startServices(boolean versionChanged) {
        if(this.getContext() != null) {
            PISScanBeaconFactory.getInstance().initialize(this.getContext());
            PositionManager.getInstance().start(this.getContext());
            AzimuthSensor.getInstance().start(this.getContext());

            PISNotificationFactory.getInstance().init(this.getContext());
            RangingCollector.getInstance().init(this.getContext());
            LocationCollector.getInstance().init(this.getContext());
            DeviceInfoCollector.getInstance().init(this.getContext());


            PISCollectTrackingFactory.getInstance().initialize(this.getContext());

            // Beacon results reach the position, notification and ranging consumers only when
            // scanning is enabled, and the position manager is attached only if it already holds a
            // Context.
            if(PISScanBeaconFactory.getInstance().isScanEnabled()) {
                if(PositionManager.getInstance().hasContext()) {
                    PISScanBeaconFactory.getInstance().addListener(PositionManager.getInstance(), PositionManager.class.getName());
                }
                if(PISNotificationFactory.getInstance() != null) {
                    PISScanBeaconFactory.getInstance().addListener(PISNotificationFactory.getInstance(), PISNotificationFactory.class.getName());
                }
                if(RangingCollector.getInstance() != null) {
                    PISScanBeaconFactory.getInstance().addListener(RangingCollector.getInstance(), RangingCollector.class.getName());
                }
            }
            // ControlManager feeds the position manager, and PositionManager in turn feeds the
            // notifications, the location collector and the external services factory.
            if(ControlManager.getInstance() != null) {
                if(PositionManager.getInstance().hasContext()) {
                    ControlManager.getInstance().addListener(PositionManager.getInstance(), PositionManager.class.getName());
                }
                ControlManager.getInstance().startListening(this.getContext());
            }

            if(PositionManager.getInstance() != null) {
                if(PISNotificationFactory.getInstance() != null) {
                    PositionManager.getInstance().addListener(PISNotificationFactory.getInstance(), PISNotificationFactory.class.getName());
                }
                if(LocationCollector.getInstance().hasContext()) {
                    PositionManager.getInstance().addListener(LocationCollector.getInstance(), LocationCollector.class.getName());
                }
                PositionManager.getInstance().addListener(MyPISServicesExtFactory.getInstance(), MyPISServicesExtFactory.class.getName());
            }
            if(PISNotificationFactory.getInstance().isReady()) {
                PISNotificationFactory.getInstance().setListener(MyPISServicesExtFactory.getInstance());
            }

            // The heading sensor is registered only when AzimuthSensor.start found a Context and
            // SensorManager; the external services factory is added under its class name, so
            // repeated starts do not add it twice.
            if(AzimuthSensor.getInstance().isAvailable()) {
                AzimuthSensor.getInstance().registerSensors();
                AzimuthSensor.getInstance().addAzimuthListener(MyPISServicesExtFactory.getInstance(), MyPISServicesExtFactory.class.getName());
            }
            // Überprüft wenn Licence gültig ist
            checkLicense();
        }
    }
    /**
     * Setzt, ob der Core Engine Manager erfolgreich gestartet wurde.
     *
     * @param running
     */
    private void setRunning(boolean running) {
        this.running = running;
    }


    private void notifyDataUpdateDownloaded(int nbrPackages) {
        if (listeners != null) {
            Iterator<CoreEngineListener> it = listeners.iterator();
            while (it.hasNext()) {
                it.next().notifyCoreEngineDataUpdateDownloaded(nbrPackages);
            }
        } else {
            Log.e("PI (intern)", TAG + ": no listener PISMyCoreEngineFactoryListener registered");
        }
    }
    /**
     * The licence counts as valid only when the app settings carry both an event start and an end
     * date and the current time is neither after the end nor before the start. A missing settings
     * block or date stops all services just like an expired window, and a valid licence leads to
     * notifyLocationReady.
     */
    private void checkLicense() {
        final PISCoreEngineSettings pisSettings = PISCoreEngineSettings.getFromPreferences(this.getContext());
        if (pisSettings.get_appSettings() != null) {
            if ((pisSettings.get_appSettings().getEventEndDateExclusive() != null) && (pisSettings.get_appSettings().getEventStartDate() != null)) {
                Date dt = new Date();
                if ((dt.after(pisSettings.get_appSettings().getEventEndDateExclusive())) ||
                        (dt.before(pisSettings.get_appSettings().getEventStartDate()))) {
                    Log.i("PI (intern)", TAG + ":License invalid");
                    stop();
                } else {
                    notifyLocationReady();
                }
            } else {
                Log.i("PI (intern)", TAG + ":License invalid");
                stop();
            }
        } else {
            Log.i("PI (intern)", TAG + ":License invalid");
            stop();
        }

    }

    // -1 wenn alle Ordner vorhanden sind bzw. angelegt wurden, sonst 0
    private int getFolderStatus() {
        // Each folder is attempted only while all earlier ones succeeded, so the first failure
        // leaves status at 0 and skips the rest.
        int status = -1;
        if (this.getContext() != null) {
            // The databases folder sits under the parent of the private directory returned by
            // getDir, while the inbox, local server and both outbox folders sit under the external
            // files directory plus ROOT_DIR.
            String rootFolder = this.getContext().getExternalFilesDir(null) + StoragePaths.ROOT_DIR;
            if (!FileManager.getInstance(this.getContext()).ensureDirectory(this.getContext().getDir("databases", Context.MODE_PRIVATE).getParent() + StoragePaths.DATABASES_DIR))
                status = 0;
            if (status == -1) if (!FileManager.getInstance(this.getContext()).ensureDirectory(rootFolder + StoragePaths.INBOX_DIR)) {
                status = 0;
            }
            if (status == -1) if (!FileManager.getInstance(this.getContext()).ensureDirectory(rootFolder + StoragePaths.LOCAL_SERVER_DIR)) {
                status = 0;
            }
            if (status == -1) if (!FileManager.getInstance(this.getContext()).ensureDirectory(rootFolder + StoragePaths.OUTBOX_POSITION_DIR)) {
                status = 0;
            }
            if (status == -1) if (!FileManager.getInstance(this.getContext()).ensureDirectory(rootFolder + StoragePaths.OUTBOX_RANGING_DIR)) {
                status = 0;
            }
        } else {
            status = 0;
        }
        return status;
    }

    /**
     * Listeners learn whether location is available only when location settings exist and
     * PositionManager holds a Context; otherwise no callback is made at all.
     */
    private void notifyLocationReady() {
        if(this.getContext() != null) {
            PISCoreEngineSettings pisSettings = PISCoreEngineSettings.getFromPreferences(this.getContext());
            if(pisSettings != null && pisSettings.get_locationSettings() != null) {
                if(PositionManager.getInstance().hasContext()) {
                    boolean requireLocation = PositionManager.getInstance().isLocationAvailable();
                    if (listeners != null) {
                        Iterator<CoreEngineListener> it = listeners.iterator();
                        while (it.hasNext()) {
                            it.next().notifyLocationRequirementsReady(requireLocation);
                        }
                    } else {
                        Log.e("PI (intern)", TAG + ": no listener PISMyCoreEngineFactoryListener registered");
                    }
                }

            }
        }
    }

    /**
     * Status values produced in this class are -1 after a folder or settings failure, the code
     * handed to onError, and 1 after refreshEngines completes a restart.
     */
    public void notifyEngineReady(int status) {
        Log.d("PI (intern)", TAG + ": Core Engine Service ready:" + status);
        if (listeners != null) {
            Iterator<CoreEngineListener> it = listeners.iterator();
            while (it.hasNext()) {
                it.next().notifyMyCoreEngineReady(status);
            }
        } else {
            Log.e("PI (intern)", TAG + ": no listner PISMyCoreEngineFactoryListener registered");
        }
    }

    /**
     * Listeners added later miss any notifications that were already sent.
     */
    public void addListener(final CoreEngineListener pisMyCoreEngineFactoryListener) {
        if (listeners == null) {
            listeners = new HashSet<CoreEngineListener>();
        }
        if (!listeners.contains(pisMyCoreEngineFactoryListener)) {
            listeners.add(pisMyCoreEngineFactoryListener);
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * A null Context returns without any notification. When the folders are in place, the settings
     * factory gets this object as listener before initialize, so its result arrives through
     * onSettingsLoaded.
     */
    public void start(Context context, boolean supportLibVersionChange) {
        this.setRunning(false);
        if (context != null) {
            setContext(context);
            if (getFolderStatus() == -1) {
                    PISSettingsCoreEngineFactory.getInstance().setListener(this);
                    PISSettingsCoreEngineFactory.getInstance().initialize(context);
            } else {
                Log.i("PI (intern)", TAG + ":Folders are not created");
                this.notifyEngineReady(-1);
            }
        }
    }


    @Override
    public void onPackagesLoaded(ArrayList<PISPackageDetails> pckgeVersions) {
        // The PISByPassUpdateCycle integer resource selects the mode: any value other than 1 lets
        // the listeners decide about the packages, and 1 downloads them at once, but only when the
        // list is non-empty.
        if(this.getContext().getResources().getInteger(R.integer.PISByPassUpdateCycle) != 1) {
            this.notifyDataUpdateAvailable(pckgeVersions);
        } else {
            if(pckgeVersions != null && pckgeVersions.size() > 0) {
                requestDataUpdates(true);
            }
        }
    }

    /**
     * Does nothing when the data-update factory is not ready; the boolean goes unchanged to
     * downloadUpdates.
     */
    public void requestDataUpdates(boolean yesOrNo) {
        if (PISDataUpdatesCoreEngineFactory.getInstance().isReady()) {
            PISDataUpdatesCoreEngineFactory.getInstance().downloadUpdates(yesOrNo);
        }
    }

    /**
     * Each subsystem is released only if it reports itself ready, initialised or holding a
     * Context, while ControlManager is always told to stop listening; without a Context nothing
     * happens.
     */
    public void stop() {
        if(this.getContext() != null) {
            if(PISScanBeaconFactory.getInstance().isScanEnabled()) {
                PISScanBeaconFactory.getInstance().release();
            }
            if (PositionManager.getInstance().hasContext()) {
                PositionManager.getInstance().stop(this.getContext());
            }
            if (PISNotificationFactory.getInstance().isReady()) {
                PISNotificationFactory.getInstance().release(this.getContext());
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
            ControlManager.getInstance().stopListening();
            if(AzimuthSensor.getInstance().isAvailable()) {
                AzimuthSensor.getInstance().unregisterSensors();
            }
        }
    }

    @Override
    public void onProgress(int progress) {
        // In the listener-driven mode the progress value reaches listeners as the number of
        // downloaded packages; in bypass mode only a progress of exactly 1 triggers a full restart
        // and other values are ignored.
        if(this.getContext().getResources().getInteger(R.integer.PISByPassUpdateCycle) != 1) {
            notifyDataUpdateDownloaded(progress);
        } else {
            if(progress == 1) {
                this.refreshEngines(true);
            }
        }
    }

    /**
     * With false nothing happens. With true, stop runs before deploy and restartServices after it,
     * and listeners are then told status 1.
     */
    public void refreshEngines(boolean requireTotalRestart) {
        if (requireTotalRestart) {
            stop();
            if (PISDataUpdatesCoreEngineFactory.getInstance().isReady()) {
                PISDataUpdatesCoreEngineFactory.getInstance().deploy();
            }
            // Reinitialisieren
            restartServices();

            this.notifyEngineReady(1);
        }
    }

    /**
     * Re-initialises the same subsystems as startServices but attaches no listeners between them
     * and sets no notification listener; it still ends with the licence check.
     */
    public void restartServices() {
        if(this.getContext() != null) {
            PISScanBeaconFactory.getInstance().initialize(this.getContext());
            PositionManager.getInstance().start(this.getContext());
            AzimuthSensor.getInstance().start(this.getContext());
            PISNotificationFactory.getInstance().init(this.getContext());
            RangingCollector.getInstance().init(this.getContext());
            LocationCollector.getInstance().init(this.getContext());
            DeviceInfoCollector.getInstance().init(this.getContext());
            PISCollectTrackingFactory.getInstance().initialize(this.getContext());
            ControlManager.getInstance().startListening(this.getContext());

            if(AzimuthSensor.getInstance().isAvailable()) {
                AzimuthSensor.getInstance().registerSensors();
            }
            // Überprüft wenn Licence gültig ist
            checkLicense();
        }
    }

    @Override
    public void onSettingsLoaded(int error) {
        // Only codes 1 and -1 are acted on; any other value leaves the engine waiting without a
        // notification.
        if (error == 1) {
            // then load data updates
            PISDataUpdatesCoreEngineFactory.getInstance().setUpdateListener(this);
            PISDataUpdatesCoreEngineFactory.getInstance().initialize(this.getContext());
        } else if (error == -1) {
            Log.i("PI (intern)", TAG + ":errors to load settings");
            setRunning(false);
            this.notifyEngineReady(-1);
        }
    }

    public Context getContext() {
        return context;
    }

    @Override
    public void onError(int error) {
        // Services start only for code 1, yet listeners hear about readiness with whatever code
        // arrived.
        if(error == 1){
           this.startServices(ForegroundStateManager.getInstance().isVersionChanged());
        }
        setRunning(true);
        this.notifyEngineReady(error);
    }

    /**
     * Skipped without notice when the data-update factory is not ready.
     */
    public void updateData() {
        if (PISDataUpdatesCoreEngineFactory.getInstance().isReady()) {
            PISDataUpdatesCoreEngineFactory.getInstance().checkUpdate();
        }
    }
}
