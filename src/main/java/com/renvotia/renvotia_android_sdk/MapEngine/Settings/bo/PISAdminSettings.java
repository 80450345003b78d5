/*
 * Holds three admin menu flags, all false by default, and moves them between a JSON object read
 * through a JsonReader, a private SharedPreferences file and another instance. Every constructor
 * first calls resetToDefaults, so any flag the source does not supply stays false. save writes the
 * three flags plus a saved marker. getFromPreferences builds an object only when that marker is
 * true. The static reset writes false to all four keys, so getFromPreferences returns null again
 * until the next save.
 */
package com.renvotia.renvotia_android_sdk.MapEngine.Settings.bo;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.JsonReader;
import android.util.Log;

import java.io.IOException;

public class PISAdminSettings {

    private static String TAG=PISAdminSettings.class.getSimpleName();
    /**
     * Suffix of the preferences file name; every method that opens the file builds the name as the
     * application package name, a dot and this value.
     */
    protected static String  PIS_MAP_ENGINE_ADMIN_PARAM="pisMapEngineAdminConfigPreferencesKey";
    /**
     * Marker key that save writes as true and reset writes as false; it alone decides whether
     * getFromPreferences returns an object.
     */
    protected static String PIS_IS_SAVED_ADMIN_SETTINGS_KEY="pisIsSettingsSavedKey";
    protected static String PIS_MENU_DISPLAY_ACCURACY_TOOL_ENABLED_KEY="pisMenuDisplayAccuracyToolEnabledKey";
    protected static String PIS_MENU_DISPLAY_BEACON_ENABLED_KEY="pisMenuDisplayBeaconEnabledKey";
    protected static String PIS_MENU_MONITOR_CLOSE_BEACON_ENABLED_KEY="pisMenuMonitorCloseBeaconEnabledKey";
    /**
     * JSON field names, compared after trim and ignoring case, so " MenuDisplayBeaconEnabled " and
     * "menudisplaybeaconenabled" both set the beacon flag.
     */
    protected static String MENU_DISPLAY_ACCURACY_TOOL_ENABLED_PARAM="menuDisplayAccuracyToolEnabled";
    protected static String MENU_DISPLAY_BEACON_ENABLED_PARAM="menuDisplayBeaconEnabled";
    protected static String MENU_MONITOR_CLOSE_BEACON_ENABLED_PARAM="menuMonitorCloseBeaconEnabled";

    private boolean _menuDisplayAccuracyToolEnabled;
    private boolean _menuDisplayBeaconEnabled;
    private boolean _menuMonitorCloseBeaconEnabled;


    public PISAdminSettings(){

        resetToDefaults();
    }

    /**
     * Parses the flags from the reader's next JSON object, and a null reader gives the defaults.
     * An IOException is logged and not rethrown, so flags read before the failure keep their
     * parsed values and the rest stay false.
     */
    public PISAdminSettings(JsonReader jsonReader){

        resetToDefaults();

        if(jsonReader!=null){

            try {

                readSettingsParam(jsonReader);
            }catch(IOException e){
                Log.e("PI (intern)", TAG + ":Error to parse Admin settings json file:" + e.getMessage());

        }
    }

    }

    /**
     * Copies the three flags from copy_me; a null source leaves all three false.
     */
    public PISAdminSettings(PISAdminSettings copy_me){

        resetToDefaults();
        if(copy_me!=null) {

            set_menuDisplayAccuracyToolEnabled(copy_me.is_menuDisplayAccuracyToolEnabled());
            set_menuDisplayBeaconEnabled(copy_me.is_menuDisplayBeaconEnabled());
            set_menuMonitorCloseBeaconEnabled(copy_me.is_menuMonitorCloseBeaconEnabled());
        }

    }

    private void resetToDefaults() {

        set_menuDisplayAccuracyToolEnabled(false);
        set_menuDisplayBeaconEnabled(false);
        set_menuMonitorCloseBeaconEnabled(false);

    }

    public static PISAdminSettings getFromPreferences(Context applicationContext){

        PISAdminSettings retval=null;

        SharedPreferences sharedPreferences=applicationContext.getSharedPreferences(applicationContext.getApplicationInfo().packageName + "." + PIS_MAP_ENGINE_ADMIN_PARAM, Context.MODE_PRIVATE);

        // Without the marker the stored flags are ignored and null is returned, so callers can
        // tell "never saved" apart from "saved with every flag false".
        if (sharedPreferences.getBoolean(PIS_IS_SAVED_ADMIN_SETTINGS_KEY, false)) {

            retval =new PISAdminSettings();

            retval.set_menuDisplayAccuracyToolEnabled(sharedPreferences.getBoolean(PIS_MENU_DISPLAY_ACCURACY_TOOL_ENABLED_KEY, false));
            retval.set_menuDisplayBeaconEnabled(sharedPreferences.getBoolean(PIS_MENU_DISPLAY_BEACON_ENABLED_KEY, false));
            retval.set_menuMonitorCloseBeaconEnabled(sharedPreferences.getBoolean(PIS_MENU_MONITOR_CLOSE_BEACON_ENABLED_KEY, false));
        }

        return retval;
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so a
     * getFromPreferences call that follows in the same process already returns null.
     */
    public static void reset(Context applicationContext) {

        SharedPreferences sharedPreferences=applicationContext.getSharedPreferences(applicationContext.getApplicationInfo().packageName + "." + PIS_MAP_ENGINE_ADMIN_PARAM, Context.MODE_PRIVATE);

        sharedPreferences.edit().putBoolean(PIS_MENU_DISPLAY_ACCURACY_TOOL_ENABLED_KEY, false)
                .putBoolean(PIS_MENU_DISPLAY_BEACON_ENABLED_KEY, false)
                .putBoolean(PIS_MENU_MONITOR_CLOSE_BEACON_ENABLED_KEY, false)
                .putBoolean(PIS_IS_SAVED_ADMIN_SETTINGS_KEY, false)
                .apply();
    }


    public boolean is_menuDisplayAccuracyToolEnabled() {
        return _menuDisplayAccuracyToolEnabled;
    }

    public boolean is_menuDisplayBeaconEnabled() {
        return _menuDisplayBeaconEnabled;
    }

    public boolean is_menuMonitorCloseBeaconEnabled() {
        return _menuMonitorCloseBeaconEnabled;
    }

    /**
     * The reader must be at an opening brace, or beginObject throws. Each matching boolean sets
     * its flag, and the last occurrence wins when a name repeats. Fields that are absent keep
     * their current values.
     */
    public  void readSettingsParam(JsonReader jsonReader) throws IOException{

        jsonReader.beginObject();

        while (jsonReader.hasNext()) {

            String name=jsonReader.nextName();

            if (name.trim().equalsIgnoreCase(MENU_DISPLAY_ACCURACY_TOOL_ENABLED_PARAM)) {
                this.set_menuDisplayAccuracyToolEnabled(jsonReader.nextBoolean());
            } else if (name.trim().equalsIgnoreCase(MENU_DISPLAY_BEACON_ENABLED_PARAM)) {
                this.set_menuDisplayBeaconEnabled(jsonReader.nextBoolean());
            } else if (name.trim().equalsIgnoreCase(MENU_MONITOR_CLOSE_BEACON_ENABLED_PARAM)) {
                this.set_menuMonitorCloseBeaconEnabled(jsonReader.nextBoolean());
            } else {
                // Unknown names still consume their value, including nested objects or arrays, so
                // the next nextName call lands on a name.
                jsonReader.skipValue();
            }
        }
        // Consumes the closing brace, so a caller reading an enclosing document can go on with its
        // next field.
        jsonReader.endObject();
    }

    public void save(Context applicationContext) {

        SharedPreferences sharedPreferences=applicationContext.getSharedPreferences(applicationContext.getApplicationInfo().packageName + "." + PIS_MAP_ENGINE_ADMIN_PARAM, Context.MODE_PRIVATE);

        // The three flags and the marker go into one edit and are applied together.
        sharedPreferences.edit().putBoolean(PIS_MENU_DISPLAY_ACCURACY_TOOL_ENABLED_KEY, is_menuDisplayAccuracyToolEnabled())
                .putBoolean(PIS_MENU_DISPLAY_BEACON_ENABLED_KEY, is_menuDisplayBeaconEnabled())
                .putBoolean(PIS_MENU_MONITOR_CLOSE_BEACON_ENABLED_KEY, is_menuMonitorCloseBeaconEnabled())
                .putBoolean(PIS_IS_SAVED_ADMIN_SETTINGS_KEY, true).apply();

    }

    public void set_menuDisplayAccuracyToolEnabled(boolean _menuDisplayAccuracyToolEnabled) {
        this._menuDisplayAccuracyToolEnabled = _menuDisplayAccuracyToolEnabled;
    }

    public void set_menuDisplayBeaconEnabled(boolean _menuDisplayBeaconEnabled) {
        this._menuDisplayBeaconEnabled = _menuDisplayBeaconEnabled;
    }

    public void set_menuMonitorCloseBeaconEnabled(boolean _menuMonitorCloseBeaconEnabled) {
        this._menuMonitorCloseBeaconEnabled = _menuMonitorCloseBeaconEnabled;
    }

    @Override
    public String toString() {
        return "PISAdminSettings{\n" +
                "   _menuDisplayAccuracyToolEnabled=" + _menuDisplayAccuracyToolEnabled +
                "\n    _menuDisplayBeaconEnabled=" + _menuDisplayBeaconEnabled +
                "\n   _menuMonitorCloseBeaconEnabled=" + _menuMonitorCloseBeaconEnabled +
                "}\n";
    }
}
