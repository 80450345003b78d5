/*
 * Collects device facts in one process-wide instance: battery charge, plug state, battery
 * presence, the Android ID and the advertising ID. initialize must run first; it stores the
 * context, reads the sticky battery intent once, creates the receiver, reads ANDROID_ID
 * synchronously and fetches the advertising ID on a new thread. isReady turns true only once the
 * context, receiver, Android ID and advertising ID are all non-null, so callers should check it
 * before reading the IDs.
 */
package com.renvotia.renvotia_android_sdk.Common.PhoneInfoTools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class PISInfoPhoneFactory
{
    private static final String TAG = PISInfoPhoneFactory.class.getSimpleName();
    private static PISInfoPhoneFactory instance = new PISInfoPhoneFactory();

    private float batteryLevel;
    private boolean pluggedIn;
    private boolean batteryPresent;
    private Context context;
    private String androidId = null;
    /**
     * volatile because the background thread started in initialize writes it while other threads
     * read it.
     */
    private volatile String advertisingId = null;

    public class PowerConnectionReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            int chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

            // Guarded against a missing or zero scale; level 80 over scale 100 stores 0.8, a
            // fraction rather than a percent.
            if(scale > 0)
                batteryLevel = ((float)level/(float)scale);
        }
    }

    public boolean isReady() {
        return (getContext() != null && powerReceiver != null && getAndroidId() != null && getAdvertisingId() != null);
    }
    
    public static PISInfoPhoneFactory getInstance()
    {
        return instance;
    }
    
    private PISInfoPhoneFactory()
    {
    }
    
    public void initialize(Context context)
    {
        if(context != null) {
            this.context = context;

            IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // A null receiver makes this return the last sticky battery broadcast without
            // registering anything, so pluggedIn and batteryPresent are snapshots taken at
            // initialize time.
            Intent batteryStatus = this.context.registerReceiver(null, ifilter);
            if(batteryStatus != null) {
                // Any positive plug type counts as plugged in; a missing extra reads -1 and gives
                // false.
                pluggedIn = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) > 0;
                batteryPresent = batteryStatus.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false);
            }

            if(this.powerReceiver == null)
                this.powerReceiver = new PowerConnectionReceiver();

            androidId = android.provider.Settings.Secure.getString(this.context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AdvertisingIdClient.Info adInfo = null;
                        // Kept off the calling thread because getAdvertisingIdInfo blocks and may
                        // not run on the main thread.
                        adInfo = AdvertisingIdClient.getAdvertisingIdInfo(PISInfoPhoneFactory.this.context);

                        if (adInfo != null) {
                            advertisingId = adInfo.getId();
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "PIS (intern) error get AAID:" + e.getMessage());
                        e.fillInStackTrace();
                        // An empty string after a failure still lets isReady become true; a null
                        // adInfo instead leaves the ID null and isReady false.
                        advertisingId = "";
                    }
                }
            }).start();
        }
    }
    
    /**
     * Re-reads the sticky battery intent on each call once a context is set; with level 45 and
     * scale 100 it returns 0.45. Before initialize it returns the stored value, 0 unless the
     * receiver has set one.
     */
    public float getBatteryLevel()
    {
        // Call this function to get now the level of the battery charge
        if(context != null) {
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            Intent batteryStatus = context.registerReceiver(null, intentFilter);

            int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            batteryLevel = (((float) level) / ((float) scale));
        }

        android.util.Log.d("PI (intern)", TAG + ":battery level:" + batteryLevel);
        return batteryLevel;
    }

    public String getAdvertisingId()
    {
        // This is the Google Play Services AAID used for Advertising usage
        return advertisingId;
    }
    
    public boolean isBatteryPresent()
    {
        return batteryPresent;
    }
    
    public String getAndroidId()
    {
        return androidId;
    }
    
    public boolean isPluggedIn()
    {
        return pluggedIn;
    }

    public Context getContext() {
        return context;
    }

    private PowerConnectionReceiver powerReceiver = null;
}
