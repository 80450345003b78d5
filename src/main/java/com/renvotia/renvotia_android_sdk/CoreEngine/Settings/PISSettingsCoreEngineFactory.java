package com.renvotia.renvotia_android_sdk.CoreEngine.Settings;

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

import unnamed.DataUpdateListener;

/**
 *
 * Factory for {@link PISCoreEngineSettings}
 * It loads a {@link PISCoreEngineSettings} and notify whether it had been successfully initialized
 *
 */
public class PISSettingsCoreEngineFactory {
    /** Tag used in log */
    private static String TAG = PISSettingsCoreEngineFactory.class.getSimpleName();

    /******************************************************************************
    * SINGLETON PATTERN IMPLEMENTATION *
    ******************************************************************************/
    private static PISSettingsCoreEngineFactory instance = new PISSettingsCoreEngineFactory();

    /**
     * Get the single instance of the factory
     * @return single instance of the factory
     */
    public static PISSettingsCoreEngineFactory getInstance() {
        // Created eagerly when the class loads, so every caller shares the same receiver, service
        // binding, listener and context.
        return instance;
    }

    /**
     * inner class PISSettingsCoreEngineIServiceReceiver to receive result of a calling to load the settings
     */
    public class PISSettingsCoreEngineIServiceReceiver extends BroadcastReceiver{
        /**
         * LocalBroadcastManager delivers this on the main thread. The reply carries no data. The
         * result is read back from the preferences the service wrote before broadcasting.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (PISSettingsCoreEngineIService.REPLY_SETTINGS_LOADED.equals(intent.getAction())) {
                // Null when the saved flag was never set, meaning no load has produced settings to
                // save. The listener then gets -1.
                settings = PISCoreEngineSettings.getFromPreferences(context);
                if(settings != null){
                    Log.d("PI (intern)", TAG + " Settings loaded in factory:\n" + settings.toString());
                    //notify listener
                    notifyResult(1);
                }
                else
                    notifyResult(-1);

                // Set after the listener is notified, so isSettingsLoaded() still returns false
                // inside onDataUpdate. True means an attempt finished, not that it succeeded.
                settingsLoaded = true;
            }
        }
    }

    /**
     * service which will retrieve the settings
     */
    private PISSettingsCoreEngineIService service;
    /**
     * true if we already tried to load settings
     */
    private boolean settingsLoaded = false;
    /**
     * settings initialized
     */
    private PISCoreEngineSettings settings = null;
    /**
     * true when we succeed to bind our service
     */
    private boolean serviceBound = false;
    /**
     * callback to manage connection
     */
    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // The cast holds only because the service's onBind returns its LocalBinder and the
            // bind happens within the same process.
            PISSettingsCoreEngineIService.LocalBinder binder = (PISSettingsCoreEngineIService.LocalBinder) service;
            PISSettingsCoreEngineFactory.this.service = binder.getService();
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Cleared so the next initialize() binds again. The last service reference is kept.
            serviceBound = false;
        }
    };
    /**
     * receiver to handle broadcast message
     */
    private PISSettingsCoreEngineIServiceReceiver receiver;
    /**
     * listener to inform when the settings is loaded
     */
    DataUpdateListener listener = null;
    /**
     * application context
     */
    private Context context;

    /**
     * private constructor for singleton
     */
    private PISSettingsCoreEngineFactory() {
        // prevent outside construction
    }

    //private helper methods
    /**
     * helper method to notify the result to the listener if there is one
     * @param result result of the initialization
     */
    private void notifyResult(int result){
        // With no listener the result is dropped, and only isSettingsLoaded() reflects it.
        if (getListener() != null)
            getListener().onSettingsLoaded(result);
    }

    /**
     * build the filters for the intent to use
     *
     * @return intent filter correctly filled
     */
    private static IntentFilter buildIntentFilter() {
        IntentFilter filter = new IntentFilter();

        // An intent matches only if every category it carries is in the filter. The notifier adds
        // CATEGORY_DEFAULT, so it has to stay here.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addAction(PISSettingsCoreEngineIService.REPLY_SETTINGS_LOADED);

        return filter;
    }


    /**
     * initialize the service
     *
     * @param context application context
     */
    public void initialize(Context context) {
        //clean
        settingsLoaded = false;

        //settings need the context
        if (context != null) {
            //set the context for the rest of the instance
            setContext(context);

            // Registered once per instance, so repeated initialize() calls do not make the
            // listener fire more than once per reply. It is registered before requestLoad so that
            // a fast reply is not missed.
            if (receiver == null) {
                //create the receiver and the local receiver if not created before.
                receiver =  new PISSettingsCoreEngineIServiceReceiver();

                LocalBroadcastManager.getInstance(getContext()).registerReceiver(
                        receiver,
                        buildIntentFilter());

            }
            // serviceBound becomes true only in onServiceConnected, which arrives asynchronously,
            // so it is still false right after this call.
            if (!serviceBound) {
                //if the service is not yet started we need to bind it.
                Intent intentService = new Intent(getContext(), PISSettingsCoreEngineIService.class);
                getContext().bindService(intentService,
                        connection, Context.BIND_AUTO_CREATE);
            }
            //load the settings
            PISSettingsCoreEngineIService.requestLoad(getContext());
            //settings are loaded by the receiver
        }
    }

    /**
     * set the listener to inform when the settings is loaded
     * @param listener listener to inform
     */
    public void setListener(DataUpdateListener listener) {
        // Set this before initialize() to receive the result. A later call replaces the only
        // listener. With a null context, initialize() sends no request, so no result ever arrives.
        this.listener = listener;
    }

    /**
     * get the application context
     * @return  application context
     */
    public Context getContext() {
        return context;
    }

    /**
     * set the application context
     * @param context application context
     */
    public void setContext(Context context) {
        // The singleton keeps this reference for as long as the process lives.
        this.context = context;
    }

    /**
     *
     * @return true if we already tried to load settings
     */
    public boolean isSettingsLoaded() {
        return settingsLoaded;
    }

    /**
     *
     * @return settings initialized
     */
    public PISCoreEngineSettings getSettings() {
        return settings;
    }

    /**
     *
     * @return  listener to inform when the settings is loaded
     */
    public DataUpdateListener getListener() {
        return listener;
    }
}
