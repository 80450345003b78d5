/*
 * An IntentService that chooses which settings to use, stores them, and announces completion by
 * local broadcast. Each ACTION_LOAD_SETTINGS intent from requestLoad runs applySettings on the
 * service's worker thread. It reads the bundled asset file and the stored settings, takes a bundle
 * update URL from one of them, tries to fetch both settings types from that server, and otherwise
 * falls back to asset or stored copies. A pair is saved only when both parts exist; afterwards
 * SettingsLoadedNotifier sends the REPLY_SETTINGS_LOADED broadcast that
 * PISSettingsMapEngineFactory listens for.
 */
package com.renvotia.renvotia_android_sdk.MapEngine.Settings;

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
import unnamed.MapEngineSettings;
import unnamed.StoragePaths;

public class PISSettingsMapEngineIService extends IntentService {

    private static String logTag = PISSettingsMapEngineIService.class.getSimpleName();

    /**
     * Result of the last applySettings run; it is written to storage only when its
     * MapEngineSettings partner is also non-null.
     */
    private PISCoreEngineSettings loadedSettings = null;
    /**
     * Parsed from the bundled asset on each run and used as the fallback after a version change.
     */
    private PISCoreEngineSettings assetSettings = null;

    private MapEngineSettings loadedSettingsCache = null;
    private MapEngineSettings assetSettingsCache = null;

    private final IBinder binder = new SettingsBinder();
    private SettingsLoadedNotifier notifier = null;

    public class SettingsBinder extends Binder {
        public PISSettingsMapEngineIService getService() {
            return PISSettingsMapEngineIService.this;
        }
    }

    /**
     * Uses LocalBroadcastManager so the reply stays inside the app process.
     */
    public class SettingsLoadedNotifier {

        private LocalBroadcastManager broadcastManager;

        public SettingsLoadedNotifier(Context context) {
            broadcastManager = LocalBroadcastManager.getInstance(context);
        }

        public void broadcastSettingsLoaded() {

            Intent intent = new Intent();
            // The category and action must match the factory's IntentFilter, or its receiver never
            // fires.
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setAction("com.renvotia.renvotia_android_sdk.MapEngine.Settings.REPLY_SETTINGS_LOADED");

            Log.d("PI (intern)", (logTag + ":Settings loaded"));

            broadcastManager.sendBroadcast(intent);

        }
    }

    public PISSettingsMapEngineIService() {
        super("PISSettingsMapEngineIService");
    }

    /**
     * Returns null on a null context or URL, when no stream opens, or when anything in the try
     * throws IOException, which is logged rather than rethrown.
     */
    private PISCoreEngineSettings loadSettingsFromServer(String urlPath) {

        PISCoreEngineSettings settings = null;

        if (getApplicationContext() != null && urlPath != null) {

            try {

                FileTransfer
                        .getInstance(getApplicationContext());

                // The request goes to StoragePaths.SETTINGS_FILE directly under the given base
                // URL, joined with a single slash; loadCacheFromServer requests the same path.
                InputStream iStream = FileTransfer.openUrlStream(urlPath + "/" + StoragePaths.SETTINGS_FILE);

                if (iStream != null) {
                    settings = new PISCoreEngineSettings(iStream);
                }
            } catch (IOException e) {
                Log.e("PI (intern)", logTag
                        + ": error extract settings from server, "
                        + e.getMessage());
            }
        }

        return settings;
    }

    /**
     * Starts the service with the load action; repeated calls queue up and each runs applySettings
     * in turn.
     */
    public static void requestLoad(Context context) {

        Log.i("PI (intern)", logTag + ":try to load settings:");
        if (context != null) {

            Intent intent = new Intent(context,
                    PISSettingsMapEngineIService.class);

            intent.setAction("com.renvotia.renvotia_android_sdk.MapEngine.Settings.ACTION_LOAD_SETTINGS");
            context.startService(intent);
        }
    }

    private MapEngineSettings loadCacheFromServer(String urlPathm) {
        MapEngineSettings result = null;

        if (getApplicationContext() != null && urlPathm != null) {

            try {

                FileTransfer
                        .getInstance(getApplicationContext());

                InputStream iStream = FileTransfer.openUrlStream(urlPathm + "/" + StoragePaths.SETTINGS_FILE);

                if (iStream != null) {
                    // The same remote file is parsed here as MapEngineSettings, so one load makes
                    // two separate requests for it.
                    result = new MapEngineSettings(iStream);
                }
            } catch (IOException e) {
                Log.e("PI (intern)", logTag
                        + ": error extract settings from server, "
                        + e.getMessage());
            }
        }

        return result;
    }

    private void applySettings() {

        // After a version change, the URL is taken from the asset, and asset copies win over
        // stored ones when the server fetch fails.
        boolean isNewVersion = ForegroundStateManager
                .getInstance().isVersionChanged();
        assetSettings = loadAssetSettings();
        assetSettingsCache = loadAssetCache();
        PISCoreEngineSettings sysSettings = PISCoreEngineSettings
                .getFromPreferences(getApplicationContext());
        MapEngineSettings sysSettingsCached = MapEngineSettings
                .load(getApplicationContext());
        PISCoreEngineSettings tmpSettings = null;
        MapEngineSettings tmpCached = null;

        // With no stored core settings, or after a version change, the update URL comes from the
        // asset copy, otherwise from the stored copy; a URL that is null, empty or whitespace-only
        // skips the server and leaves both temporaries null.
        if (PISCoreEngineSettings
                .getFromPreferences(getApplicationContext()) == null
                || isNewVersion) {

            // Default
            if (assetSettings != null
                    && assetSettingsCache != null
                    && assetSettings.get_updateSettings() != null
                    && assetSettings.get_updateSettings().getBundleUpdateUrl() != null
                    && !assetSettings.get_updateSettings()
                    .getBundleUpdateUrl()
                    .isEmpty()
                    && !assetSettings.get_updateSettings()
                    .getBundleUpdateUrl().trim().equalsIgnoreCase("")) {

                // Both fetches use the same base URL, and either may come back null on its own.
                tmpSettings = loadSettingsFromServer(assetSettings
                        .get_updateSettings().getBundleUpdateUrl());
                tmpCached = loadCacheFromServer(assetSettings
                        .get_updateSettings().getBundleUpdateUrl());
            }

        } else {

            // Stored values are used only when both stored objects exist and carry a non-blank
            // update URL.
            if (sysSettings != null && sysSettingsCached != null
                    && sysSettings.get_updateSettings() != null
                    && sysSettings.get_updateSettings().getBundleUpdateUrl() != null
                    && !sysSettings.get_updateSettings()
                    .getBundleUpdateUrl().isEmpty()
                    && !sysSettings.get_updateSettings()
                    .getBundleUpdateUrl().trim().equalsIgnoreCase("")) {

                tmpSettings = loadSettingsFromServer(sysSettings
                        .get_updateSettings().getBundleUpdateUrl());
                tmpCached = loadCacheFromServer(sysSettings
                        .get_updateSettings().getBundleUpdateUrl());
            }
        }

        // Basic logics for the settings:
        // 1) Use the settings from the server, if both could be loaded
        // 2) Use the settings from the asset, if the version has changed
        // 3) Use the settings from preferences otherwise.
        if (tmpSettings != null && tmpCached != null) {
            // A partial success, such as core settings parsed but MapEngineSettings null, does not
            // count and falls through to the next case.
            loadedSettings = new PISCoreEngineSettings(tmpSettings);
            loadedSettingsCache = new MapEngineSettings(tmpCached);
        } else if (isNewVersion) {
            // After a version change with a failed server fetch, missing asset data leaves nothing
            // to save, even if stored settings exist.
            if (assetSettingsCache != null && assetSettings != null) {
                loadedSettings = new PISCoreEngineSettings(assetSettings);
                loadedSettingsCache = new MapEngineSettings(
                        assetSettingsCache);
            } else {
                loadedSettings = null;
                loadedSettingsCache = null;
            }
        } else {
            // Example: no version change, server unreachable, both stored objects present, so the
            // stored pair is chosen and saved again.
            if (sysSettings != null && sysSettingsCached != null) {
                loadedSettings = new PISCoreEngineSettings(sysSettings);
                loadedSettingsCache = new MapEngineSettings(
                        sysSettingsCached);
            } else {
                loadedSettings = null;
                loadedSettingsCache = null;
            }
        }

        // Nothing is written when either part is missing, so the existing stored settings stay as
        // they were.
        if (loadedSettings != null && loadedSettingsCache != null) {
            loadedSettings.save(getApplicationContext());
            loadedSettingsCache.save2(getApplicationContext());
        }

        // Sent even when nothing was saved; the factory then judges success by reading storage
        // itself.
        notifier.broadcastSettingsLoaded();
    }

    /**
     * Returns null when the asset cannot be opened or read; errors are only logged.
     */
    private PISCoreEngineSettings loadAssetSettings() {
        PISCoreEngineSettings settings = null;

        if (getApplicationContext() != null) {

            try {
                InputStream iStream = AssetLoader.getInstance(
                        getApplicationContext()).openAsset(
                        StoragePaths.SETTINGS_FILE);

                if (iStream != null) {
                    settings = new PISCoreEngineSettings(iStream);
                }

            } catch (IOException e) {
                Log.e("PI (intern)", logTag
                        + ": error extract settings from asset, "
                        + e.getMessage());
            }
        }

        return settings;
    }

    private MapEngineSettings loadAssetCache() {
        MapEngineSettings settings = null;

        if (getApplicationContext() != null) {

            try {
                // Opens the same asset file as loadAssetSettings and parses it as the other
                // settings type.
                InputStream iStream = AssetLoader.getInstance(
                        getApplicationContext()).openAsset(
                        StoragePaths.SETTINGS_FILE);

                if (iStream != null) {
                    settings = new MapEngineSettings(iStream);
                }

            } catch (IOException e) {
                Log.e("PI (intern)", logTag
                        + ": error extract settings from asset, "
                        + e.getMessage());
            }
        }

        return settings;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {

        // Created before any intent is handled, because applySettings calls the notifier on every
        // run.
        notifier = new SettingsLoadedNotifier(this);

        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents with other actions are ignored; this runs on the IntentService worker thread, so
        // the network fetches stay off the main thread.
        if (intent != null
                && intent.getAction().equals(
                "com.renvotia.renvotia_android_sdk.MapEngine.Settings.ACTION_LOAD_SETTINGS")) {

            Log.d("PI (intern)",
                    (logTag + ":Action load settings"));
            applySettings();
        }
    }
}
