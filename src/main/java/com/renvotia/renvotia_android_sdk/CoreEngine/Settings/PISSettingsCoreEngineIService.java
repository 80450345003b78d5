package com.renvotia.renvotia_android_sdk.CoreEngine.Settings;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.renvotia.renvotia_android_sdk.CoreEngine.Settings.bo.PISCoreEngineSettings;

import java.io.IOException;
import java.io.InputStream;

import unnamed.AssetLoader;
import unnamed.FileTransfer;
import unnamed.ForegroundStateManager;
import unnamed.StoragePaths;

/**
 *<p>Service to extract the settings of {@link com.renvotia.renvotia_android_sdk.CoreEngine.Settings.bo.PISCoreEngineSettings}
 * from different source</p>
 *
 * <p>IntentService work in a separate thread while a basic Service uses the same
 * thread as the calling component</p>
 *
 */
public class PISSettingsCoreEngineIService extends IntentService {
    /**
     * TAG to identify the objects in logs
     */
    private static String TAG = PISSettingsCoreEngineIService.class.getSimpleName();

    /**
     * settings retrieve from the asset
     * Older version than the loaded settings
     */
    private PISCoreEngineSettings assetSettings = null;
    /**
     * settings currently used by the SDK
     */
    private PISCoreEngineSettings activeSettings = null;

    /**
     * <p>Binder is the interface used for all IPC</p>
     *
     * <p>This class is what our clients will ask to get a reference to this service</p>
     */
    public class LocalBinder extends Binder {
        /**
         * Returns this instance. Only clients bound in the same process, such as the factory, can
         * use it.
         */
        public PISSettingsCoreEngineIService getService() {
            // Return this instance of the service so clients can call public methods
            return PISSettingsCoreEngineIService.this;
        }
    }
    /**
     * binder used for dialog with the service
     */
    private final IBinder binder = new LocalBinder();

    /**
     * <p>
     *     Intent used to notify we have loaded settings
     * </p>
     */
    protected static final String REPLY_SETTINGS_LOADED = "com.renvotia.renvotia_android_sdk.CoreEngine.Settings.REPLY_SETTINGS_LOADED";

    /**
     * Intent filter to reload of the settings
     */
    protected static final String ACTION_LOAD_SETTINGS = "com.renvotia.renvotia_android_sdk.CoreEngine.Settings.ACTION_LOAD_SETTINGS";

    /**
     * To manage notification of completion
     */
    private SettingsLoadedNotifier notifier = null;
    /**
     * <p>Notify when the settings are ready to be used</p>
     *
     */
    public class SettingsLoadedNotifier {
        private LocalBroadcastManager broadcastManager;

        /**
         * Get an instance of the notifier for allocated resources
         * @param context application context
         */
        public SettingsLoadedNotifier(Context context) {
            // LocalBroadcastManager delivers only to receivers inside this process.
            broadcastManager = LocalBroadcastManager.getInstance(context);
        }

        /**
         * send the broadcast to notify
         */
        public void notifySettingsLoaded() {
            Intent intent = new Intent();

            // The factory's filter lists CATEGORY_DEFAULT. Any extra category added here would
            // stop the reply from matching it.
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setAction(PISSettingsCoreEngineIService.REPLY_SETTINGS_LOADED);
            Log.d("PI (intern)", TAG + ":Settings loaded");
            broadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * <p>Create the IntentService with the name of its worker thread.</p>
     *
     */
    public PISSettingsCoreEngineIService() {
        // The name is given to the worker thread that runs onHandleIntent. Intents are handled one
        // at a time, so concurrent load requests are processed in order.
        super("PISSettingsCoreEngineIService");
    }

    /**
     * <p>Actually load the Settings from the server
     * by reading the json inside to init the correct Settings object</p>
     *
     * @param urlServer  URL of server to get the settings file from. The URL should not contain the settings file, only his host path
     * @return PISCoreEngineSettings initialized from declared url
     */
    private PISCoreEngineSettings loadSettingsFromServer(String urlServer) {
        // Null when the context or URL is null, when no stream is returned, or when an IOException
        // is thrown. A malformed file still yields a non-null object, because the settings
        // constructor logs parse errors itself and leaves unread sections null.
        PISCoreEngineSettings settings = null;

        if (getApplicationContext() != null && urlServer != null) {
            InputStream jsonInStream = null;

            try {
                //make sure the transfer helper is initialized with the context
                FileTransfer.getInstance(getApplicationContext());
                //get the stream from the server
                jsonInStream = FileTransfer.openUrlStream(urlServer + "/" + StoragePaths.SETTINGS_FILE);

                if (jsonInStream != null) {
                    //read all the settings in settings form the input strem
                    settings = new PISCoreEngineSettings(jsonInStream);
                }
            }catch (IOException e) {
                Log.e("PI (intern)", TAG + ": error extract settings from server, " + e.getMessage());
            }
        }
        return settings;
    }

    /**
     * Ask to load the settings
     *
     * @param context Context from which this method is called
     */
    public static void requestLoad(Context context) {
        Log.i("PI (intern)", TAG + ":try to load settings:");

        // With a null context nothing is started and no reply is ever broadcast.
        if (context != null) {
            Intent intent = new Intent(context, PISSettingsCoreEngineIService.class);
            intent.setAction(ACTION_LOAD_SETTINGS);
            // The load goes through startService rather than the binder, so it always runs on the
            // worker thread.
            context.startService(intent);
        }
    }

    /**
     * take the settings from all the sources depending on whether the app version is new or not.
     * And set the correct values for the active settings
     */
    private void applySettings() {
        boolean hasVersionEvolved = ForegroundStateManager.getInstance().isVersionChanged();
        assetSettings = loadSettingsFromAsset();
        PISCoreEngineSettings settingsFromPreferences = PISCoreEngineSettings.getFromPreferences(getApplicationContext());
        PISCoreEngineSettings newSettings = null;

        // When nothing is saved yet or the app version changed, the server URL comes from the
        // asset. Otherwise it comes from the saved settings.
        if (PISCoreEngineSettings.getFromPreferences(getApplicationContext()) == null
                || hasVersionEvolved) {
            //version changed or no settings in preferences yet:
            //use the settings from the asset

            if (assetSettings != null && assetSettings.get_updateSettings() != null
                    && assetSettings.get_updateSettings().getBundleUpdateUrl() != null
                    && !assetSettings.get_updateSettings().getBundleUpdateUrl().isEmpty()
                    && !assetSettings.get_updateSettings().getBundleUpdateUrl().trim().equalsIgnoreCase("")) {
                //get the settings from the server declared in the assets
                newSettings = loadSettingsFromServer(assetSettings.get_updateSettings().getBundleUpdateUrl());
            }
            else{
                // A null, empty or whitespace-only URL such as "  " skips the server request.
                newSettings = null;
            }

        } else {
            //same version, so we can rely on settings from preferences
            if (settingsFromPreferences != null && settingsFromPreferences.get_updateSettings() != null
                    && settingsFromPreferences.get_updateSettings().getBundleUpdateUrl() != null
                    && !settingsFromPreferences.get_updateSettings().getBundleUpdateUrl().isEmpty()
                    && !settingsFromPreferences.get_updateSettings().getBundleUpdateUrl().trim().equalsIgnoreCase("")) {
                //get the settings from the server declared in the previous settings
                newSettings = loadSettingsFromServer(settingsFromPreferences.get_updateSettings().getBundleUpdateUrl());

            }
            else{
                newSettings = null;
            }
        }

        //setup active settings
        if(newSettings != null){

            // A server result always wins. The copy shares its section objects with newSettings.
            activeSettings = new PISCoreEngineSettings(newSettings);
        }
        else if (hasVersionEvolved) {
            //use the asset settings
            if(assetSettings != null){
                // After a version change with no server settings, the bundled asset replaces
                // whatever was saved before.
                activeSettings = new PISCoreEngineSettings(assetSettings);
            }
            else {
                activeSettings = null;
            }
        }
        else {
            //use settings from preferences
            if(settingsFromPreferences != null){
                activeSettings = new PISCoreEngineSettings(settingsFromPreferences);
            }
            else {
                // Reached when the version is unchanged and nothing was saved. The asset settings
                // are not used in this branch.
                activeSettings = null;
            }
        }

        //save into the sharedPreferences
        if (activeSettings != null) {
            // Saved before the broadcast. apply() updates the in-memory preferences at once, so
            // the factory's read on receipt sees these values. When activeSettings is null nothing
            // is written, and any previously saved settings stay in place.
            activeSettings.save(getApplicationContext());
        }

        // Sent on every path, success or not, so each handled load request produces exactly one
        // reply.
        notifier.notifySettingsLoaded();
    }


    /**
     * <p>Actually load the Settings from the asset
     * by reading the json inside to init the correct Settings object</p>
     *
     * @return PISCoreEngineSettings initialized from the asset
     */
    private PISCoreEngineSettings loadSettingsFromAsset() {
        PISCoreEngineSettings settings = null;

        if (getApplicationContext() != null) {
            InputStream jsonInStream = null;

            try {
                //get the strem from the asset
                jsonInStream = AssetLoader.getInstance(getApplicationContext()).openAsset(StoragePaths.SETTINGS_FILE);

                if (jsonInStream != null) {
                    //read all the settings in settings form the input strem
                    settings = new PISCoreEngineSettings(jsonInStream);
                }
            }catch (IOException e) {
                Log.e("PI (intern)", TAG + ": error extract settings from asset, " + e.getMessage());
            }
        }
        // Null when the context is null, when no stream is returned, or when an IOException is
        // thrown. Parse errors alone still give a non-null object with null sections.
        return settings;
    }

    /**
     * on binding return our binder with the service
     * @param intent intent used to bind
     * @return binder of the service
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Returns the LocalBinder so the factory can reach this instance directly.
        return binder;
    }

    /**
     * creation of the service, for instance initialize the variable
     */
    @Override
    public void onCreate() {
        // Created before super.onCreate(), which starts the worker thread, so the notifier is set
        // before applySettings can run.
        notifier = new SettingsLoadedNotifier(this);
        super.onCreate();
    }

    /**
     * <p>Method that actually do the work to extract the settings from different source</p>
     *
     * @param intent intent containing the work to do
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // Only intents built by requestLoad are expected here. An intent without an action
            // would throw. Other actions are ignored and get no reply.
            if (action.equals(ACTION_LOAD_SETTINGS)) {
                Log.d("PI (intern)", TAG + ":Action load settings");
                applySettings();
            }
        }
    }

}
