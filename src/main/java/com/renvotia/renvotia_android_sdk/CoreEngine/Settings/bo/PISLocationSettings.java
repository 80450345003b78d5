package com.renvotia.renvotia_android_sdk.CoreEngine.Settings.bo;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.JsonReader;
import android.util.Log;

import java.io.IOException;

import unnamed.BeaconSettings;
import unnamed.GpsSettings;

/**
 * Settings about the location of the device
 *
 */
public class PISLocationSettings {
    /**
     * tag used to identify the object in logs
     */
    private static String TAG = PISLocationSettings.class.getSimpleName();
    /**
     * Key to use to access the location settings preferences
     */
    protected static String PREFS_KEY_NAME = "pisCoreEngineLocationConfigPreferencesKey";
    /**
     * Key to identify that the location settings has been already saved once in Preferences
     */
    protected static String SETTINGS_SAVED_KEY = "pisIsSettingsSavedKey";

    /**
     * preference name to get the number of cycle of the location detection to wait before declaring switching between floors
     */
    protected static String PREF_NB_CYCLE_TRANS_UP_DOWN = "pisNBCycleTransUpDownKey";
    /**
     * preference name to get the number of cycle of the location detection to wait before declaring switching between indoor and outdoor
     */
    protected static String PREF_NB_CYCLE_TRANS_IN_OUT = "pisNBCycleTransInOutKey";
    /**
     * preference name to know if the provider of number of steps is enabled
     */
    protected static String PREF_STEP_PROVIDER_ENABLED = "pisStepProviderEnabledKey";
    /**
     * preference name to know if the services are enabled
     */
    protected static String PREF_SERVICES_ENABLED = "pisServicesEnabledKey";
    /**
     * preference name for number of control cycles
     */
    protected static String PREF_MAX_CTRL_CYCLES = "pisMaxCtrlCyclesKey";

    //values for the json file, some differ from the preferences names
    /**
     * attribute value for the number of cycle of the location detection to wait before declaring switching between floors
     */
    protected static String JSON_NB_CYCLE_TRANS_UP_DOWN = "nbCycleTransUpDown";
    /**
     * attribute value for the number of cycle of the location detection to wait before declaring switching between indoor and outdoor
     */
    protected static String JSON_NUMBER_OF_CYCLES = "numberOfCycles";
    /**
     * attribute value for the number control cycles
     */
    protected static String JSON_MAX_CTRL_CYCLES = "maxCtrlCycles";
    /**
     * attribute value for the Number of steps provider
     */
    protected static String JSON_STEP_PROVIDER_ENABLED = "StepProviderEnabled";
    /**
     * attribute value for the the services are enabled
     */
    protected static String JSON_SERVICES_ENABLED = "servicesEnabled";
    /**
     * attribute value for the beacon provider settings
     */
    protected static String JSON_BEACON = "beacon";
    /**
     * attribute value for the outdoor settings
     */
    protected static String JSON_GPS = "GPS";

    /**
     * objects containing all the setting of the indoor positioning (beacon section)
     */
    private BeaconSettings indoorSettings;
    /**
     * objects containing all the setting of the outdoor positioning (GPS section)
     */
    private GpsSettings outdoorSettings;

    /**
     * number of cycle of the location detection to wait before declaring switching between floors
     */
    private int nbCycleTransUpDown;
    /**
     * number of cycle of the location detection to wait before declaring switching between indoor and outdoor
     */
    private int nbCycleTransInOut;
    /**
     * number control cycles
     */
    private int maxCtrlCycles;
    /**
     * Number of steps provider
     */
    private boolean stepProviderEnabled;
    /**
     * true if the location services are enabled
     */
    private boolean servicesEnabled;

    /**
     * Default empty constructor,
     * sets all the settings to their default values
     */
    public PISLocationSettings() {
        // Defaults come from resetDefaults(): both cycle counts 2, one control cycle, both flags
        // false, and no beacon or GPS settings.
        resetDefaults();
    }

    /**
     * Constructor which takes a json stream and setup the values inside
     * @param jsonStream reader positioned on the location section
     */
    public PISLocationSettings(JsonReader jsonStream) {
        // A null reader leaves the defaults. On an IOException the values read before it are kept
        // and the rest keep their defaults. The error is logged, not thrown, and the caller's
        // reader may be left inside the location object.
        resetDefaults();
        //read the values from jsonStream
        if (jsonStream != null) {
            try {
                readSettingsParam(jsonStream);
            } catch (IOException e) {
                Log.e("PI (intern)",TAG + ":problem to parse Location' settings: " + e.getMessage());
            }
        }
    }

    /**
     * <p>Copy constructor</p>
     *
     * <p>In case the Engine Settings source is null, use default setting</p>
     *
     * @param source Engine Settings from which the object will be initialized
     */
    public PISLocationSettings(PISLocationSettings source) {
        resetDefaults();
        // Beacon and GPS objects are shared with source, not duplicated. The ints and booleans are
        // copied. A null source gives the defaults.
        if (source != null) {
            //copy the reference of every sub-setting
            this.set_indoorSettings(source.get_indoorSettings());
            this.set_outdoorSettings(source.get_outdoorSettings());

            //copy of the simple values
            this.set_nb_cycle_trans_in_out(source.get_nb_cycle_trans_in_out());
            this.set_nb_cycle_trans_up_down(source.get_nb_cycle_trans_up_down());
            this.set_StepProviderEnabled(source.is_StepProviderEnabled());
            this.set_servicesEnabled(source.is_servicesEnabled());
            this.set_max_ctrl_cycles(source.get_max_ctrl_cycles());
        }
    }

    /**
     * These defaults differ from the fallbacks in getFromPreferences, which use 1 for each cycle
     * count.
     */
    private void resetDefaults() {
        //default values
        set_nb_cycle_trans_in_out(2);
        set_nb_cycle_trans_up_down(2);
        set_StepProviderEnabled(false);
        set_indoorSettings(null);
        set_outdoorSettings(null);
        set_servicesEnabled(false);
        set_max_ctrl_cycles(1);
    }

    /**
     * getter
     * @return object containing all the setting of the indoor positioning
     */
    public BeaconSettings get_indoorSettings() {
        return indoorSettings;
    }

    /**
     * return number of maximum cycles of control
     * @return number of maximum cycles of control
     */
    public int get_max_ctrl_cycles() {
        return maxCtrlCycles;
    }

    /**
     * getter
     * @return number of cycle of the location detection to wait before declaring switching between indoor and outdoor
     */
    public int get_nb_cycle_trans_in_out() {
        return nbCycleTransInOut;
    }

    /**
     * getter
     * @return number of cycle of the location detection to wait before declaring switching between floors
     */
    public int get_nb_cycle_trans_up_down() {
        return nbCycleTransUpDown;
    }

    /**
     * getter
     * @return objects containing all the setting of the outdoor positioning
     */
    public GpsSettings get_outdoorSettings() {
        return outdoorSettings;
    }

    /**
     * getter
     *
     * @return true if the step provider is enabled. False otherwise
     */
    public boolean is_StepProviderEnabled() {
        return stepProviderEnabled;
    }

    /**
     * getter
     *
     * @return true if all providers are enabled, false otherwise
     */
    public boolean is_servicesEnabled() {
        return servicesEnabled;
    }

    /**
     * Reads the location settings from the given JSON reader
     *
     * @param jsonSettings reader positioned on the location section
     * @throws IOException if something goes wrong while reading the settings
     */
    public void readSettingsParam(JsonReader jsonSettings) throws IOException {
        //open the location section
        jsonSettings.beginObject();

        // Keys match ignoring case and surrounding spaces, so "stepproviderenabled" matches
        // "StepProviderEnabled". Unknown keys are skipped, and a repeated key overwrites the
        // earlier value.
        while (jsonSettings.hasNext()) {
            String name = jsonSettings.nextName();
            // JSON names differ from the preference names. "numberOfCycles" fills the
            // indoor/outdoor count that is stored under PREF_NB_CYCLE_TRANS_IN_OUT. nextInt()
            // accepts a number or numeric string that fits an int exactly. A value such as 2.5
            // throws an unchecked exception, which the IOException handlers do not catch.
            if (name.trim().equalsIgnoreCase(JSON_NB_CYCLE_TRANS_UP_DOWN))
                set_nb_cycle_trans_up_down(jsonSettings.nextInt());
            else if (name.trim().equalsIgnoreCase(JSON_MAX_CTRL_CYCLES))
                set_max_ctrl_cycles(jsonSettings.nextInt());
            else if (name.trim().equalsIgnoreCase(JSON_NUMBER_OF_CYCLES))
                set_nb_cycle_trans_in_out(jsonSettings.nextInt());
            else if (name.trim().equalsIgnoreCase(JSON_STEP_PROVIDER_ENABLED))
                set_StepProviderEnabled(jsonSettings.nextBoolean());
            else if (name.trim().equalsIgnoreCase(JSON_BEACON))
                set_indoorSettings(new BeaconSettings(jsonSettings));
            else if (name.trim().equalsIgnoreCase(JSON_GPS))
                set_outdoorSettings(new GpsSettings(jsonSettings));
            else if (name.trim().equalsIgnoreCase(JSON_SERVICES_ENABLED))
                set_servicesEnabled(jsonSettings.nextBoolean());
            else
                jsonSettings.skipValue();
        }

        //close the location object
        jsonSettings.endObject();
    }

    /**
     * <p>Persists the settings in Shared Preferences</p>
     *
     * <p>Each object section is saved in its own preference file</p>
     *
     * @param ctx Context from which this method is called
     */
    public void save(Context ctx) {
        //preference object in the location section
        SharedPreferences prefs = ctx.getSharedPreferences(ctx.getApplicationInfo().packageName + "." + PREFS_KEY_NAME, Context.MODE_PRIVATE);

        // One editor holds all five values plus the saved flag, so they are applied together.
        // apply() updates memory immediately and writes to disk later.
        prefs.edit().putInt(PREF_NB_CYCLE_TRANS_UP_DOWN, get_nb_cycle_trans_up_down())
                    .putInt(PREF_NB_CYCLE_TRANS_IN_OUT, get_nb_cycle_trans_in_out())
                    .putInt(PREF_MAX_CTRL_CYCLES, get_max_ctrl_cycles())
                    .putBoolean(PREF_STEP_PROVIDER_ENABLED, is_StepProviderEnabled())
                    .putBoolean(PREF_SERVICES_ENABLED, is_servicesEnabled())
                    .putBoolean(SETTINGS_SAVED_KEY, true)
                    .apply();

        //save all sub object
        if (indoorSettings != null)
            get_indoorSettings().save(ctx);
        else
            BeaconSettings.clearSettings(ctx);

        // A null sub-object clears its store, so stale beacon or GPS values are not loaded back.
        if (outdoorSettings != null)
            get_outdoorSettings().saveToPreferences(ctx);
        else
            GpsSettings.clearPreferences(ctx);
    }

    /**
     * @return the settings if settings has been saved before, null otherwise
     */
    public static PISLocationSettings getFromPreferences(Context ctx) {
        PISLocationSettings settings = null;
        //Get the Shared Preferences
        SharedPreferences prefs = ctx.getSharedPreferences(ctx.getApplicationInfo().packageName+"."+PREFS_KEY_NAME, Context.MODE_PRIVATE);

       //get boolean to know whether the settings has been already saved to the preference
        boolean restoredText = prefs.getBoolean(SETTINGS_SAVED_KEY, false);

        // False before the first save() and after reset(). The key string equals the one in
        // PISCoreEngineSettings, but it lives in a different file, so the two flags are
        // independent.
        if (restoredText) {
            settings = new PISLocationSettings();
            // Missing keys fall back to 1, not the constructor default of 2. save() always writes
            // every key, so the fallback matters only for a file written some other way.
            settings.set_nb_cycle_trans_up_down(prefs.getInt(PREF_NB_CYCLE_TRANS_UP_DOWN, 1));
            settings.set_nb_cycle_trans_in_out(prefs.getInt(PREF_NB_CYCLE_TRANS_IN_OUT, 1));
            settings.set_max_ctrl_cycles(prefs.getInt(PREF_MAX_CTRL_CYCLES, 1));
            settings.set_StepProviderEnabled(prefs.getBoolean(PREF_STEP_PROVIDER_ENABLED, false));

            //get data from the preference of each section
            settings.set_indoorSettings(BeaconSettings.load(ctx));
            // Beacon and GPS values come from their own stores, not from this file.
            settings.set_outdoorSettings(GpsSettings.loadFromPreferences(ctx));
            settings.set_servicesEnabled(prefs.getBoolean(PREF_SERVICES_ENABLED, false));
        }
        return settings;
    }

    /**
     * Clear all the preferences key
     * @param ctx  Context from which this method is called
     */
    public static void reset(Context ctx) {
        // Sub-stores are cleared first, then this file including the saved flag, so
        // getFromPreferences returns null afterwards.
        SharedPreferences prefs = ctx.getSharedPreferences(ctx.getApplicationInfo().packageName+"."+PREFS_KEY_NAME, Context.MODE_PRIVATE);
        BeaconSettings.clearSettings(ctx);
        GpsSettings.clearPreferences(ctx);
        if(prefs != null)
            prefs.edit().clear().apply();
    }

    /**
     * set new indoor positioning settings
     * @param _indoorSettings  new indoor positioning settings
     */
    public void set_indoorSettings(BeaconSettings _indoorSettings) {
        this.indoorSettings = _indoorSettings;
    }

    /**
     * set new maximum number of cycles
     * @param _max_ctrl_cycles  new number of control cycles
     */
    public void set_max_ctrl_cycles(int _max_ctrl_cycles) {
        // Neither this setter nor the others check ranges. Zero or negative counts from JSON or
        // preferences are stored as given.
        this.maxCtrlCycles = _max_ctrl_cycles;
    }

    /**
     * set new number of cycle before switching between indoor and outdoor
     * @param num new number of cycle before switching between indoor and outdoor
     */
    public void set_nb_cycle_trans_in_out(int num) {
        nbCycleTransInOut = num;
    }

    /**
     * set new number of cycle before checking floor
     * @param num new number of cycle before checking floor
     */
    public void set_nb_cycle_trans_up_down(int num) {
        nbCycleTransUpDown = num;
    }

    /**
     * set new outdoor positioning settings
     * @param outdoorSettings new outdoor positioning settings
     */
    public void set_outdoorSettings(GpsSettings outdoorSettings) {
        this.outdoorSettings = outdoorSettings;
    }

    /**
     * set if we want the step provider enabled
     * @param stepProviderEnabled true to enable the step provider
     */
    public void set_StepProviderEnabled(boolean stepProviderEnabled) {
        this.stepProviderEnabled = stepProviderEnabled;
    }

    /**
     * set is we want all services enabled
     * @param servicesEnabled true to enable all services
     */
    public void set_servicesEnabled(boolean servicesEnabled) {
        this.servicesEnabled = servicesEnabled;
    }

    /**
     *
     * @return a string containing all the information of the settings
     */
    @Override
    public String toString() {
        // Beacon and GPS sections print "null" when absent. The other fields always have a value.
        return "PISLocationSettings{" +
                "\n_indoorSettings=" + ((indoorSettings != null)?indoorSettings.toString() :"null") +
                ",\n_nb_cycle_trans_up_down=" + nbCycleTransUpDown +
                ",\n_max_ctrl_cycles=" + maxCtrlCycles +
                ",\n_nb_cycle_trans_in_out=" + nbCycleTransInOut +
                ",\n_StepProviderEnabled=" + stepProviderEnabled +
                ",\n_servicesEnabled=" + servicesEnabled +
                ",\n_outdoorSettings=" + ((outdoorSettings != null)?outdoorSettings.toString() :"null") +
                '}';
    }
}
