/*
 * Holds the process-wide theme pathway list and the per-pathway display choices. register stores a
 * context, registers a local broadcast receiver once and asks PISThemePathwayIService to load; the
 * service sets the list here and broadcasts THEMEPATHWAYS_LOADED. The receiver then marks the list
 * ready, writes it back to ThematicPathways.json, applies default display values if markPending
 * was called, and notifies the listener. Active-pathway queries return nothing until that ready
 * flag is set, and display choices live in a SharedPreferences file keyed by pathway id.
 */
package com.renvotia.renvotia_android_sdk.MapEngine.ThemePathway;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.renvotia.renvotia_android_sdk.CoreEngine.Settings.bo.PISCoreEngineSettings;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;

import unnamed.DateTimeUtils;
import unnamed.ThematicPathway;
import unnamed.ThematicPathwaysLoadedListener;

public class PISThemePathwaySingleton {
    private static final String TAG = PISThemePathwaySingleton.class.getSimpleName();

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static PISThemePathwaySingleton INSTANCE = new PISThemePathwaySingleton();
    protected static String PREFERENCES_KEY = "pisThemePathwaysLegendPreferencesKey";

    /**
     * Set by register and used only to read app settings for the current date; before register
     * runs, the device clock's time is used.
     */
    private Context context = null;
    private PISThemePathwaysIServiceReceiver receiver;
    private ThematicPathwaysLoadedListener listener = null;
    /**
     * Cleared by fetchPathways and set by the receiver after a load, so queries made during a
     * reload see no pathways.
     */
    private boolean pathwaysReady = false;
    private boolean pendingDisplay = false;

    private ArrayList<ThematicPathway> pathwayList = new ArrayList<ThematicPathway>();


    public static PISThemePathwaySingleton getInstance()
    {
        return INSTANCE;
    }

    private void setReceiver(PISThemePathwaysIServiceReceiver receiver)
    {
        this.receiver = receiver;
    }

    /**
     * Returns the stored value, or defaultDisplay the first time an id is seen, in which case that
     * default is also stored. Example: for id 7 the keys are 7_isSavedKey and 7_isDisplayedKey;
     * once 7_isSavedKey is true, later defaults are ignored.
     */
    public static boolean getDisplayed(Context context, int idPathway, boolean defaultDisplay){
        boolean res = defaultDisplay;
        SharedPreferences prefs = context.getSharedPreferences(
                context.getApplicationInfo().packageName + "." + PREFERENCES_KEY,
                Context.MODE_PRIVATE);
        String existSettingKey = idPathway + "_isSavedKey";
        String pathDisplayedKey = idPathway + "_isDisplayedKey";

        Log.i(TAG, "set_ThemePathwayDisplayed to "+existSettingKey+" "+pathDisplayedKey+" at "+String.valueOf(defaultDisplay));

        if (prefs.getBoolean(existSettingKey, false))
        {
            res = prefs.getBoolean(pathDisplayedKey, defaultDisplay);
        } else {
            /* first time: store the default value */
            SharedPreferences.Editor  editor = prefs.edit();
            editor.putBoolean(pathDisplayedKey, defaultDisplay).putBoolean(existSettingKey, true).apply();
        }

        return res;
    }


    /**
     * Overwrites the value and marks the id as saved, so later getDisplayed calls return it
     * instead of their default.
     */
    public static void setDisplayed(Context context, int idPathway, boolean isDisplayed){
        SharedPreferences prefs = context.getSharedPreferences(
                context.getApplicationInfo().packageName + "." + PREFERENCES_KEY,
                Context.MODE_PRIVATE);
        String existSettingKey = idPathway + "_isSavedKey";
        String pathDisplayedKey = idPathway + "_isDisplayedKey";

        Log.i(TAG, "set_ThemePathwayDisplayed to "+existSettingKey+" "+pathDisplayedKey+" at "+String.valueOf(isDisplayed));

        SharedPreferences.Editor  editor = prefs.edit();
        editor.putBoolean(pathDisplayedKey, isDisplayed).putBoolean(existSettingKey, true).apply();

    }

    /**
     * Writes the current list as a JSON array to the same file the service reads, so the next
     * local load starts from the last received list. Example: two pathways give [A,B] with A and B
     * from toJson; an empty list gives [].
     */
    private void saveToFile(Context context) {
        if(context != null && INSTANCE.pathwayList != null) {
            String basePath = context.getExternalFilesDir(null) + "/renvotia";
            File out = new File(basePath+"/ThematicPathways.json");

            OutputStream output = null;
            try {
                // The old file is deleted first; if createNewFile then returns false, nothing is
                // written and nothing is logged.
                if (out.exists()) {
                    out.delete();
                }
                if (out.createNewFile()) {

                    output = new BufferedOutputStream(new FileOutputStream(out));
                    output.write("[".getBytes());
                    if (INSTANCE.pathwayList.size() > 0) {
                        for (int i = 0; i < INSTANCE.pathwayList.size(); i++) {
                            if (i < INSTANCE.pathwayList.size() - 1) {
                                output.write((INSTANCE.pathwayList.get(i).toJson() + ",").getBytes());
                            } else {
                                output.write((INSTANCE.pathwayList.get(i).toJson()).getBytes());
                            }
                        }
                    }
                    output.write("]".getBytes());
                    output.close();

                    Log.d(TAG, "PIS (intern) Thematic Pathways saved");

                }
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG, "PIS (intern) Error to save Thematic Pathways");
            } finally {
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    private PISThemePathwaysIServiceReceiver getReceiver()
    {
        return receiver;
    }

    public void setListener(ThematicPathwaysLoadedListener listener)
    {
        this.listener = listener;
    }

    public void setPathways(ArrayList<ThematicPathway> pathwayList)
    {
        this.pathwayList = pathwayList;
    }
    public void setPathwaysReady(boolean ready)
    {
        this.pathwaysReady = ready;
    }

    /**
     * Each call replaces the context, clears pendingDisplay and starts a new load, while the
     * receiver is created and registered only on the first call. The result is true on every
     * return.
     */
    public boolean register(Context context)
    {
        pendingDisplay = false;

        this.context = context;
        if(receiver == null) {
            INSTANCE.setReceiver(new PISThemePathwaysIServiceReceiver());
            LocalBroadcastManager.getInstance(context).registerReceiver(INSTANCE.getReceiver(), PISThemePathwayIService.createActionFilter());
        }
        fetchPathways(context);

        return true;
    }

    public boolean isPathwaysReady(){
        return pathwaysReady;
    }

    /**
     * Readiness is cleared either way; with a null context no load starts and false is returned.
     */
    public boolean fetchPathways(Context context) {
        pathwaysReady = false;
        if (null != context) {
            PISThemePathwayIService.requestPathways(context);
            return true;
        }
        return false;
    }

    /**
     * Start and end are exclusive bounds, and a pathway missing either bound is ignored. Returns
     * false while the list is not ready or is empty.
     */
    public boolean hasActivePathway()
    {
        if (!isPathwaysReady() || null == pathwayList || pathwayList.size() <= 0) {
            return false;
        }

        Date current = new Date();

        if (null != context ) {
            PISCoreEngineSettings settings = PISCoreEngineSettings.getFromPreferences(context);
            if (null != settings && null != settings.get_appSettings()) {
                current = DateTimeUtils.currentDateIn(settings.get_appSettings().getAppGMT());
            }
        }

        for (int i = 0; i < pathwayList.size(); i++) {
            if (null != pathwayList.get(i).getStartDate() && null != pathwayList.get(i).getEndDate()
                    && pathwayList.get(i).getStartDate().before(current)
                    && pathwayList.get(i).getEndDate().after(current)) {

                return true;
            }
        }
        return false;
    }

    /**
     * Unlike getDisplayed, this overwrites any stored choice with each pathway's default. Returns
     * false and changes nothing while the list is not ready.
     */
    public boolean applyDisplayed(Context context) {
        if (isPathwaysReady()) {
            /* store the default display value of every pathway */
            for (int i = 0; i < pathwayList.size(); i++) {
                setDisplayed(context, pathwayList.get(i).getId(), pathwayList.get(i).getDefaultDisplay());
            }
            return true;
        }
        return false;
    }

    /**
     * Applied at the next load completion; register clears it, so it must be called after register
     * to take effect.
     */
    public void markPending()
    {
        pendingDisplay = true;
    }

    public ArrayList<ThematicPathway> getPathways()
    {
        return pathwayList;
    }



   /**
    * Same test as hasActivePathway but collects every matching pathway; returns an empty list, not
    * null, while not ready.
    */
   public ArrayList<ThematicPathway> getActivePathways() {

       ArrayList<ThematicPathway> results = new ArrayList<ThematicPathway>();
       if(!isPathwaysReady() || pathwayList == null || pathwayList.size() <= 0 ){

           return results;
       }

       Date current = new Date();

       if(context != null){
           PISCoreEngineSettings settings = PISCoreEngineSettings.getFromPreferences(context);
           if(settings != null && settings.get_appSettings() != null) {
               current = DateTimeUtils.currentDateIn(settings.get_appSettings().getAppGMT());
           }
       }

       for (ThematicPathway pathway : pathwayList) {

           if (pathway.getStartDate() == null || pathway.getEndDate() == null) {
               continue;
           }
           if (pathway.getStartDate().before(current) && pathway.getEndDate().after(current)) {

               results.add(pathway);
           }
       }

       return results;
   }



    /**
     * As an inner class it reaches the singleton's pending flag and listener; it ignores every
     * action other than THEMEPATHWAYS_LOADED.
     */
    public class PISThemePathwaysIServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            if ("com.renvotia.CoreEngine.GeoCoreNotification.THEMEPATHWAYS_LOADED".equals(intent.getAction())) {

                Log.d(TAG, "PIS (intern) number of Thematic Pathways:"+INSTANCE.pathwayList.size());
                PISThemePathwaySingleton.getInstance().setPathwaysReady(true);
                // Runs before the pending defaults and the listener, so the file is written even
                // when no listener is set.
                saveToFile(context);
                if(PISThemePathwaySingleton.this.pendingDisplay) {
                    PISThemePathwaySingleton.this.applyDisplayed(context);
                }
                if(PISThemePathwaySingleton.this.listener != null) {
                    PISThemePathwaySingleton.this.listener.notifySettingsThematicPathwaysLoaded();
                }
            }
        }

        @Override
        public IBinder peekService(Context myContext, Intent service)
        {
            return super.peekService(myContext, service);
        }

    }
}
