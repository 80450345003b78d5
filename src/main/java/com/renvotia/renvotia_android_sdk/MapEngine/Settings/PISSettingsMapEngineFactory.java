/*
 * A process-wide singleton that starts a settings load in PISSettingsMapEngineIService and reports
 * the outcome to one MapDataListener. initialize registers a local broadcast receiver once, binds
 * the service if it is not yet bound, and asks the service to load; the service answers with the
 * REPLY_SETTINGS_LOADED broadcast. The receiver then reads both settings objects through their own
 * static loaders, keeps them in this instance and reports 1 or -1. A listener set after the reply
 * has arrived misses that notification.
 */
package com.renvotia.renvotia_android_sdk.MapEngine.Settings;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.renvotia.renvotia_android_sdk.CoreEngine.Settings.bo.PISCoreEngineSettings;

import unnamed.MapDataListener;
import unnamed.MapEngineSettings;

public class PISSettingsMapEngineFactory {

    private static String logTag = PISSettingsMapEngineFactory.class.getSimpleName();
    private static PISSettingsMapEngineFactory instance = new PISSettingsMapEngineFactory();

    private Context context;
    /**
     * Reset by initialize and set to true only after a reply broadcast, whether loading succeeded
     * or not.
     */
    private boolean settingsLoaded = false;
    private PISCoreEngineSettings settings = null;
    private MapEngineSettings cachedSettings = null;
    private PISSettingsMapEngineIServiceReceiver receiver;
    private PISSettingsMapEngineIService service;
    private boolean serviceBound = false;

    /**
     * Tracks binding so that repeated initialize calls bind only once; the service reference comes
     * from the SettingsBinder returned by the service's onBind.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder b) {

            PISSettingsMapEngineIService.SettingsBinder binder = (PISSettingsMapEngineIService.SettingsBinder) b;
            service = binder.getService();
            serviceBound = true;

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    MapDataListener listener = null;

    private PISSettingsMapEngineFactory() {
    }

    public static PISSettingsMapEngineFactory getInstance() {
        return instance;
    }

    /**
     * errorCode is 1 when both settings objects were read and -1 otherwise; with no listener set,
     * the result is dropped.
     */
    private void notifyResult(int errorCode) {
        if (getListener() != null) {
            getListener().notifySettingDataChanged(errorCode);
        }
    }

    private static IntentFilter createIntentFilter() {

        IntentFilter filter = null;

        filter = new IntentFilter();

        // The action must match the one the service sends in broadcastSettingsLoaded, and the
        // default category matches the category that broadcast carries.
        filter.addCategory(Intent.CATEGORY_DEFAULT);

        filter.addAction("com.renvotia.renvotia_android_sdk.MapEngine.Settings.REPLY_SETTINGS_LOADED");

        return filter;
    }

    public void initialize(Context context) {
        // Cleared first so that isSettingsLoaded reports false until the next reply arrives.
        settingsLoaded = false;

        // With a null context, the call does nothing beyond this reset.
        if (context != null) {
            setContext(context);

            // Registered only once, so later initialize calls do not add a second receiver that
            // would notify twice.
            if (receiver == null) {
                receiver = new PISSettingsMapEngineIServiceReceiver();
                LocalBroadcastManager
                        .getInstance(
                                getContext()).registerReceiver(receiver,
                                PISSettingsMapEngineFactory
                                        .createIntentFilter());
            }

            if (!serviceBound) {

                Intent intent = new Intent(getContext(),
                        PISSettingsMapEngineIService.class);

                getContext().bindService(intent, serviceConnection,
                        Context.BIND_AUTO_CREATE);
            }

            // The load is started by startService on every call with a non-null context, apart
            // from the binding, so each initialize triggers a fresh load.
            PISSettingsMapEngineIService
                    .requestLoad(getContext());
        }
    }

    public void setListener(MapDataListener listener) {
        this.listener = listener;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public boolean isSettingsLoaded() {
        return settingsLoaded;
    }

    public PISCoreEngineSettings getSettings() {
        return settings;
    }

    public MapEngineSettings getCachedSettings() {
        return cachedSettings;
    }

    public MapDataListener getListener() {
        return listener;
    }

    public class PISSettingsMapEngineIServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.renvotia.renvotia_android_sdk.MapEngine.Settings.REPLY_SETTINGS_LOADED"
                    .equals(intent.getAction())) {

                // Both objects are read through their own loaders here rather than taken from the
                // service's fields.
                MapEngineSettings cached = MapEngineSettings.load(context);

                PISCoreEngineSettings settings = PISCoreEngineSettings
                        .getFromPreferences(context);

                // The fields are replaced only when both are present; on failure the previously
                // held values remain.
                if (cached != null && settings != null) {
                    Log.d("PI (intern)", logTag
                            + " Settings loaded in factory:\n"
                            + cached.toString() + "\n:\n"
                            + settings.toString());

                    PISSettingsMapEngineFactory.this.cachedSettings = cached;
                    PISSettingsMapEngineFactory.this.settings = settings;
                    notifyResult(1);
                } else {
                    notifyResult(-1);
                }
                // Set after the listener call, so isSettingsLoaded still returns its earlier value
                // inside notifySettingDataChanged.
                settingsLoaded = true;
            }
        }
    }

}
