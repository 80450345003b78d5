package com.renvotia.renvotia_android_sdk.CoreEngine.Settings.bo;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.JsonReader;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import unnamed.AppSettings;
import unnamed.DataCollectionSettings;
import unnamed.DeviceDataCollectionSettings;
import unnamed.LogSettings;
import unnamed.UpdateSettings;

/**
 *
 * <p>Object to store all the settings of the SDK</p>
 *
 * <p>This object can read its setting from a JSON file and read and write them to the {@link android.content.SharedPreferences}</p>
 *
 */
public class PISCoreEngineSettings {
    /**
     * Tag used to identify the object in logs
     */
    private static String TAG = PISCoreEngineSettings.class.getSimpleName();
    /**
     * Key to use to access the settings preferences
     *
     */
    protected static String PREFS_KEY_NAME = "pisCoreEngineConfigPreferencesKey";
    /**
     * Key to identify that the settings has been already saved once in Preferences
     *
     */
    protected static String SETTINGS_SAVED_KEY = "pisIsSettingsSavedKey";
    /**
     * Name of section of location settings in JSON file
     */
    protected static String LOCATION_SECTION = "location";
    /**
     * Name of section of application settings in JSON file
     */
    protected static String APP_SECTION = "app";
    /**
    * Name of section of data collection settings in JSON file
    */
    protected static String DATA_COLLECTION_SECTION = "datacollection";
    /**
     * Name of section of update settings in JSON file
     */
    protected static String UPDATE_SECTION = "update";
    /**
     * Name of section of log settings in JSON file
     */
    protected static String LOG_SECTION = "log";

    /**
     * encapsulate all the setting about the location of the user
     */
    private PISLocationSettings _locationSettings;
    /**
     * encapsulate all the setting about the application itself
     */
    private AppSettings _appSettings;
    /**
     * encapsulate all the setting about the update
     */
    private UpdateSettings _updateSettings;
    /**
     * encapsulate all the setting about the collection of data
     */
    private DataCollectionSettings _dataCollectionSettings;
    /**
     * encapsulate all the setting about the logs
     */
    private LogSettings _logSettings;

    /**
     * Default empty constructor,
     * sets all the settings to null
     */
    public PISCoreEngineSettings() {
        // Every section starts null, so callers must handle null sections.
        resetFields();
    }

    /**
     * <p>Copy constructor</p>
     *
     * <p>In case the Engine Settings source is null, use default settings</p>
     *
     * @param source Engine Settings from which the object will be initialized
     */
    public PISCoreEngineSettings(PISCoreEngineSettings source) {
        resetFields();
        // This is a shallow copy. Section objects are shared, so a change made through either copy
        // shows in both. A null source leaves all sections null.
        if (source != null) {
            //copy the reference of every sub-setting
            this.set_locationSettings(source.get_locationSettings());
            this.set_dataCollectionSettings(source.get_dataCollectionSettings());
            this.set_updateSettings(source.get_updateSettings());
            this.set_appSettings(source.get_appSettings());
            this.set_logSettings(source.get_logSettings());
        }
    }


    /**
     * <p>Constructor initializing the settings from a given InputStream.</p>
     *
     * <p>The stream is closed after use.</p>
     *
     * @param inputStream stream on which the engines settings JSON is located
     * @throws IOException when the stream cannot be opened or closed.
     */
    public PISCoreEngineSettings(InputStream inputStream) throws IOException {
        resetFields();
        // A null stream gives settings with every section null and throws nothing.
        if (inputStream != null) {
            //Open the stream of the json of the settings
            JsonReader jsonSettings = new JsonReader(new InputStreamReader(inputStream, "UTF-8"));

            try {
                // Parse errors are logged, not thrown. Sections read before the error stay set and
                // the rest stay null. Only an IOException from close() reaches the caller.
                readSettingsParam(jsonSettings);
            } catch (IOException e) {
                Log.e("PI (intern)", TAG +":Core Engine Settings parsed: " + e.getMessage());
            } finally {
                //close the stream
                jsonSettings.close();
            }
        }
    }

    /**
     * Assign default values to all the fields
     */
    private void resetFields() {
        set_locationSettings(null);
        set_appSettings(null);
        set_updateSettings(null);
        set_dataCollectionSettings(null);
        set_logSettings(null);
    }


    /**
     * Tries to extract all settings from the preferences.
     *
     * @param ctx application' context
     * @return the settings if settings has been saved before, null otherwise
     */
    public static PISCoreEngineSettings getFromPreferences(Context ctx) {
        PISCoreEngineSettings settings = null;
        // The file name is the package name plus this key, for example
        // "com.example.app.pisCoreEngineConfigPreferencesKey". save() and reset() build the same
        // name. ctx must not be null.
        SharedPreferences prefs = ctx.getSharedPreferences(ctx.getApplicationInfo().packageName + "." + PREFS_KEY_NAME, Context.MODE_PRIVATE);
        //get boolean to know whether the settings has been already saved to the preference
        boolean restoredText = prefs.getBoolean(SETTINGS_SAVED_KEY, false);

        // Only save() writes this flag, so the result is null until settings have been saved once,
        // and again after reset().
        if (restoredText) {
            // Each section loads from its own preference store. Only the saved flag lives in this
            // file.
            settings = new PISCoreEngineSettings();
            //call each section of the settings to initialize from the shared preference
            settings.set_locationSettings(PISLocationSettings.getFromPreferences(ctx));
            settings.set_updateSettings(UpdateSettings.loadFromPreferences(ctx));
            settings.set_appSettings(AppSettings.load(ctx));
            settings.set_dataCollectionSettings(DataCollectionSettings.load(ctx));
            settings.set_logSettings(LogSettings.loadFromPreferences(ctx));
        }

        return settings;
    }

    /**
     * Clear all the preferences key
     *
     * @param ctx Context from which this method is called
     */
    public static void reset(Context ctx) {
        // Clears every section store and then this file, including the saved flag, so
        // getFromPreferences returns null afterwards.
        PISLocationSettings.reset(ctx);
        AppSettings.clearSettings(ctx);
        DeviceDataCollectionSettings.clearSettings(ctx);
        UpdateSettings.clearPreferences(ctx);
        LogSettings.clearPreferences(ctx);

        SharedPreferences prefs = ctx.getSharedPreferences(
                ctx.getApplicationInfo().packageName + "." + PREFS_KEY_NAME, Context.MODE_PRIVATE);
        if (prefs != null)
            prefs.edit().clear().apply();
    }

    /**
     *
     * @return setting about the application
     */
    public AppSettings get_appSettings() {
        return _appSettings;
    }

    /**
     *
     * @return settings about the collection of data
     */
    public DataCollectionSettings get_dataCollectionSettings() {
        return _dataCollectionSettings;
    }

    /**
     *
     * @return settings about the location of the device
     */
    public PISLocationSettings get_locationSettings() {
        return _locationSettings;
    }

    /**
     *
     * @return settings about the logs
     */
    public LogSettings get_logSettings() {
        return _logSettings;
    }

    /**
     *
     * @return settings about the update of different components
     */
    public UpdateSettings get_updateSettings() {
        return _updateSettings;
    }

    /**
     * Reads the settings from a given JSON file
     *
     * @param jsonReader settings in JsonReader object, which should have been initialized from a JSON file
     * @throws IOException if something goes wrong while reading the settings.
     */
    public void readSettingsParam(JsonReader jsonReader) throws IOException {

        //open the object
        jsonReader.beginObject();
        //for each section, call the right constructor
        while (jsonReader.hasNext()) {
            // Section names match ignoring case and surrounding spaces, so " App " is read as
            // "app". Unknown sections are skipped, and a repeated section replaces the earlier
            // one.
            String section = jsonReader.nextName();

            // Each section constructor receives the reader positioned on that section's value and
            // must consume all of it, or the next nextName() call fails.
            if (section.trim().equalsIgnoreCase(APP_SECTION))
                set_appSettings(new AppSettings(jsonReader));
            else if(section.trim().equalsIgnoreCase(UPDATE_SECTION))
                set_updateSettings(new UpdateSettings(jsonReader));
            else if(section.trim().equalsIgnoreCase(DATA_COLLECTION_SECTION))
                set_dataCollectionSettings(new DataCollectionSettings(jsonReader));
            else if(section.trim().equalsIgnoreCase(LOCATION_SECTION))
                set_locationSettings(new PISLocationSettings(jsonReader));
            else if (section.trim().equalsIgnoreCase(LOG_SECTION))
                set_logSettings(new LogSettings(jsonReader));
            else
                jsonReader.skipValue();
        }

        //close the object
        jsonReader.endObject();
    }

    /**
     * Persists the settings in Shared Preferences
     *
     * @param ctx Context from which this method is called
     */
    public void save(Context ctx) {
        // We need an Editor object to make preference changes.
        SharedPreferences prefs = ctx.getSharedPreferences(ctx.getApplicationInfo().packageName+"."+PREFS_KEY_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        //set key to know that the settings has been saved to the memory
        editor.putBoolean(SETTINGS_SAVED_KEY, true);
        // The flag is set even when every section is null, so getFromPreferences then returns a
        // non-null object. Each null section below has its store cleared, so a later load cannot
        // pick up values saved by earlier settings.
        editor.apply();

        //save all the sections
        if (get_locationSettings() != null)
            get_locationSettings().save(ctx);
        else
            PISLocationSettings.reset(ctx);

        if (get_appSettings() != null)
            get_appSettings().save(ctx);
        else
            AppSettings.clearSettings(ctx);

        if (get_dataCollectionSettings() != null)
            get_dataCollectionSettings().save(ctx);
        else
            DeviceDataCollectionSettings.clearSettings(ctx);

        if (get_updateSettings() != null)
            get_updateSettings().saveToPreferences(ctx);
        else
            UpdateSettings.clearPreferences(ctx);

        if (get_logSettings() != null)
            get_logSettings().saveToPreferences(ctx);
        else
            LogSettings.clearPreferences(ctx);
    }

    //setter
    /**
     * Wipe the current application settings and set the ones passed as parameter to the object
     * @param _appSettings new application settings
     */
    public void set_appSettings(AppSettings _appSettings) {
        this._appSettings = _appSettings;
    }

    /**
     * Wipe the current settings about the collection of data and set the ones passed as parameter to the object
     * @param _dataCollectionSettings new settings about the collection of data
     */
    public void set_dataCollectionSettings(DataCollectionSettings _dataCollectionSettings) {
        this._dataCollectionSettings = _dataCollectionSettings;
    }

    /**
     * Wipe the current settings about the location and set the ones passed as parameter to the object
     * @param _locationSettings new settings about the location
     */
    public void set_locationSettings(PISLocationSettings _locationSettings) {
        this._locationSettings = _locationSettings;
    }

    /**
     * Wipe the current settings about the logs and set the ones passed as parameter to the object
     * @param _logSettings new settings about the logs
     */
    public void set_logSettings(LogSettings _logSettings) {
        this._logSettings = _logSettings;
    }

    /**
     * Wipe the current settings about the update and set the ones passed as parameter to the object
     * @param _updateSettings new settings about the update of different components
     */
    public void set_updateSettings(UpdateSettings _updateSettings) {
        this._updateSettings = _updateSettings;
    }

    /**
     *
     * @return a string containing all the field with there name
     */
    @Override
    public String  toString() {
        // Null sections print as "null" through string concatenation.
        return "\nPISCoreEngineSettings{" +
                "_locationSettings=" + _locationSettings +
                ",\n  _appSettings=" + _appSettings +
                ",\n  _updateSettings=" + _updateSettings +
                ",\n  _dataCollectionSettings=" + _dataCollectionSettings +
                ",\n  _logSettings=" + _logSettings +
                '}';
    }

}
