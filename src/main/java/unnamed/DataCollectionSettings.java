/*
 * Holds the four data-collection sections (device, ranging, tracking and user location) and moves
 * them between JSON and the app's SharedPreferences. Any section may be null. parse reads one JSON
 * object and hands each recognised key to the matching section's JsonReader constructor. load and
 * save pass every section to its own class, which keeps that section in a separate preferences
 * file. This class's own file holds only a flag that marks a finished save, and until that flag
 * exists load returns null.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.JsonReader;
import android.util.Log;

import java.io.IOException;

public class DataCollectionSettings {

    // members
    private DeviceDataCollectionSettings deviceSettings;
    /**
     * Each section stays null when its key is missing from the JSON or its class finds nothing
     * stored, so callers must check every getter result for null.
     */
    private RangingSettings rangingSettings;
    private TrackingSettings trackingSettings;
    private UserLocationSettings userLocationSettings;

    // static members
    protected static String logTag = DataCollectionSettings.class.getSimpleName();

    // constants
    protected static String PREFS_KEY = "pisCoreEngineDataCollectionConfigPreferencesKey";
    /**
     * Flag in this class's own preferences file. The other settings classes use the same key text,
     * but each writes it into a different file, so the flags never overwrite one another.
     */
    protected static String SAVED_KEY = "pisIsSettingsSavedKey";

    // json keys
    protected static String JSON_DEVICE = "device";
    /**
     * These section names are compared in parse after trimming and ignoring case, so a key written
     * as " Ranging " still selects the ranging section.
     */
    protected static String JSON_RANGING = "ranging";
    protected static String JSON_TRACKING = "tracking";
    protected static String JSON_USER_LOCATION = "userLocation";

    /**
     * Class constructor.
     */
    public DataCollectionSettings() {
        reset();
    }

    /**
     * Class constructor.
     */
    public DataCollectionSettings(JsonReader jsonReader) {
        // Sections start out null, so any section the JSON leaves out stays null after parsing.
        reset();

        if (jsonReader != null) {
            try
            {
                // An IOException part way through is logged and not rethrown. Sections parsed
                // before the failure keep their values, later ones stay null, and the caller still
                // gets an object.
                parse(jsonReader);
            }
            catch (IOException e)
            {
                Log.e("PI (intern)", DataCollectionSettings.logTag + ":problem to parse data collection's settings: " + e.getMessage());

            }
        }
    }

    /**
     * Load settings from shared preferences.
     */
    public static DataCollectionSettings load(Context context) {
        // A null context gives the same null result as a state that was never saved, so callers
        // cannot tell the two apart.
        if (context == null) {
            return null;
        }
        // The file name is the app's package name, a dot, then PREFS_KEY. save builds the same
        // name, so both methods use one file.
        SharedPreferences prefs = context.getSharedPreferences(context.getApplicationInfo().packageName + "." + DataCollectionSettings.PREFS_KEY, Context.MODE_PRIVATE);
        // save writes this flag only after every section has been written or cleared, so a missing
        // flag means there is no saved set to rebuild.
        if (!prefs.getBoolean(DataCollectionSettings.SAVED_KEY, false)) {
            return null;
        }

        DataCollectionSettings settings = new DataCollectionSettings();
        // Each section load reads its own file and may return null on its own, so the result can
        // mix present and null sections.
        settings.setDeviceSettings(DeviceDataCollectionSettings.load(context));
        settings.setRangingSettings(RangingSettings.load(context));
        settings.setTrackingSettings(TrackingSettings.load(context));
        settings.setUserLocationSettings(UserLocationSettings.load(context));

        return settings;
    }

    // reset settings
    public void reset() {
        setDeviceSettings((DeviceDataCollectionSettings) null);
        setRangingSettings((RangingSettings) null);
        setTrackingSettings((TrackingSettings) null);
        setUserLocationSettings((UserLocationSettings) null);
    }

    public void parse(JsonReader jsonReader) throws IOException
    {
        // The reader must be positioned on a JSON object. This method consumes that object up to
        // and including its closing brace.
        jsonReader.beginObject();

        while (jsonReader.hasNext()) {
            String name = jsonReader.nextName();
            // If a key appears twice, the later value replaces the section parsed from the earlier
            // one.
            if (name.trim().equalsIgnoreCase(DataCollectionSettings.JSON_DEVICE)) {
                // For the ranging, tracking and user-location sections, the constructor consumes
                // this key's whole object, which leaves the reader on the next name.
                setDeviceSettings(new DeviceDataCollectionSettings(jsonReader));
            } else if (name.trim().equalsIgnoreCase(DataCollectionSettings.JSON_RANGING)) {
                setRangingSettings(new RangingSettings(jsonReader));
            } else if (name.trim().equalsIgnoreCase(DataCollectionSettings.JSON_TRACKING)) {
                setTrackingSettings(new TrackingSettings(jsonReader));
            } else if (name.trim().equalsIgnoreCase(DataCollectionSettings.JSON_USER_LOCATION)) {
                setUserLocationSettings(new UserLocationSettings(jsonReader));
            } else {
                // An unknown key has its whole value skipped, nested content included, so the loop
                // stays aligned on names.
                jsonReader.skipValue();
            }
        }

        jsonReader.endObject();

    }

    public void setDeviceSettings(DeviceDataCollectionSettings deviceSettings)
    {
        this.deviceSettings = deviceSettings;
    }

    public void setRangingSettings(RangingSettings rangingSettings)
    {
        this.rangingSettings = rangingSettings;
    }

    public void setTrackingSettings(TrackingSettings trackingSettings)
    {
        this.trackingSettings = trackingSettings;
    }

    public void setUserLocationSettings(UserLocationSettings userLocationSettings)
    {
        this.userLocationSettings = userLocationSettings;
    }

    public DeviceDataCollectionSettings getDeviceSettings()
    {
        return this.deviceSettings;
    }

    /**
     * Save current settings.
     */
    public void save(Context context) {
        // context is used without a null check here, so callers must pass a non-null one.
        SharedPreferences prefs = context.getSharedPreferences(context.getApplicationInfo().packageName + "." + DataCollectionSettings.PREFS_KEY, Context.MODE_PRIVATE);
        // A null section has its stored copy cleared rather than left in place, so a later load
        // sees it as absent instead of reading old values.
        if (getRangingSettings() != null) {
            getRangingSettings().save(context);
        }
        else {
            RangingSettings.clearSettings(context);
        }

        if (getUserLocationSettings() != null) {
            getUserLocationSettings().save(context);
        }
        else {
            UserLocationSettings.clearSettings(context);
        }

        if (getTrackingSettings() != null) {
            getTrackingSettings().save(context);
        }
        else {
            TrackingSettings.clearSettings(context);
        }

        if (getDeviceSettings() != null) {
            getDeviceSettings().save(context);
        }
        else {
            DeviceDataCollectionSettings.clearSettings(context);
        }


        // The flag goes in last, after all four sections have been handled, and load accepts the
        // stored set only once it is there.
        prefs.edit().putBoolean(DataCollectionSettings.SAVED_KEY, true).apply();
    }

    public RangingSettings getRangingSettings()
    {
        return this.rangingSettings;
    }

    public TrackingSettings getTrackingSettings()
    {
        return this.trackingSettings;
    }

    public UserLocationSettings getUserLocationSettings()
    {
        return this.userLocationSettings;
    }

    @Override
    public String toString()
    {
        // Each section goes on its own line, and a null section prints as the text "null".
        return "PISDataCollectionSettings{" +
                "\n_deviceSettings=" + (deviceSettings != null ? deviceSettings.toString() : "null") +
                ",\n_rangingSettings=" + (rangingSettings != null ? rangingSettings.toString() : "null") +
                ",\n_trackingSettings=" + (trackingSettings != null ? trackingSettings.toString() : "null") +
                ",\n_userLocationSettings=" + (userLocationSettings != null ? userLocationSettings.toString() : "null") +
                '}';
    }
}
