/*
 * Ranging section of the data-collection settings: a filter type, an upload URL and optional
 * background and foreground interval sets. parse fills it from a JSON object, and load fills it
 * from this class's SharedPreferences file. save writes the filter type and URL here and passes
 * each interval set to its own class and file. clearSettings empties this file and both interval
 * files together. A saved flag in this file decides whether load returns an object or null.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.JsonReader;
import android.util.Log;

import java.io.IOException;

public class RangingSettings {

    // members
    private String uploadUrl;
    /**
     * Defaults to 0, both after reset and when load finds no stored value.
     */
    private int filterType;
    /**
     * Either interval set may be null, and save then clears that set's stored file.
     */
    private RangingBackgroundIntervalSettings backgroundInterval;
    private RangingForegroundIntervalSettings foregroundInterval;

    // static members
    private static String logTag = RangingSettings.class.getSimpleName();

    // prefs keys
    protected static String PREFS_KEY = "pisCoreEngineRangingDataCollectionConfigPreferencesKey";
    /**
     * Same key text as the other settings classes, but written into this class's own file.
     */
    protected static String SAVED_KEY = "pisIsSettingsSavedKey";
    protected static String FILTER_TYPE_KEY = "pisFilterTypeKey";
    protected static String UPLOAD_URL_KEY = "pisUploadUrlKey";

    // json keys
    protected static String JSON_FILTER_TYPE = "filterType";
    /**
     * parse compares these JSON names after trimming and ignoring case.
     */
    protected static String JSON_UPLOAD_URL = "uploadUrl";
    protected static String JSON_BACKGROUND = "background";
    protected static String JSON_FOREGROUND = "foreground";

    /**
     * Class constructor.
     */
    public RangingSettings() {
        reset();
    }

    /**
     * Class constructor.
     */
    public RangingSettings(JsonReader jsonReader) {
        // Starts from defaults (filter type 0, null URL, null intervals), so fields the JSON
        // leaves out keep those values.
        reset();

        if (jsonReader != null)
        {
            try
            {
                // An IOException is logged and not rethrown. Fields set before the failure keep
                // their parsed values.
                parse(jsonReader);
            }
            catch (IOException e)
            {
                Log.e("PI (intern)", RangingSettings.logTag + ":problem to parse Location' settings: " + e.getMessage());

            }
        }
    }

    /**
     * Load settings from shared preferences.
     */
    public static RangingSettings load(Context context)  {
        // Returns null when the context is null or when this file holds no saved flag.
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(
                    context.getApplicationInfo().packageName + "." + RangingSettings.PREFS_KEY,
                    Context.MODE_PRIVATE);

            if (prefs.getBoolean(RangingSettings.SAVED_KEY, false)) {
                RangingSettings settings = new RangingSettings();

                // A missing filter type reads as 0 and a missing URL as null, which match the
                // reset defaults.
                settings.setFilterType(prefs.getInt(RangingSettings.FILTER_TYPE_KEY, 0));
                settings.setUploadUrl(prefs.getString(RangingSettings.UPLOAD_URL_KEY, null));
                // Each interval set is read from its own file and may be null even when this file
                // holds a save.
                settings.setForegroundInterval(RangingForegroundIntervalSettings.load(context));
                settings.setBackgroundInterval(RangingBackgroundIntervalSettings.load(context));

                return settings;
            }
        }

        return null;
    }

    // reset settings
    public static void clearSettings(Context context) {
        // Both interval files are emptied along with this one, so a later load finds nothing for
        // any of the three.
        RangingBackgroundIntervalSettings.clearSettings(context);
        RangingForegroundIntervalSettings.clearSettings(context);

        SharedPreferences prefs = context.getSharedPreferences(
                context.getApplicationInfo().packageName + "." + RangingSettings.PREFS_KEY,
                Context.MODE_PRIVATE);

        if (prefs != null) {
            // clear() removes every key in the file, the saved flag included, so load returns null
            // afterwards.
            prefs.edit().clear().apply();
        }
    }



    private void reset() {
        setBackgroundInterval((RangingBackgroundIntervalSettings) null);
        setForegroundInterval((RangingForegroundIntervalSettings) null);
        setFilterType(0);
        setUploadUrl((String) null);
    }

    public RangingBackgroundIntervalSettings getBackgroundInterval() {
        return this.backgroundInterval;
    }

    public void setFilterType(int filterType)
    {
        this.filterType = filterType;
    }



    public void parse(JsonReader jsonReader) throws IOException
    {
            // The reader must be positioned on an object, and the whole object is consumed here.
            jsonReader.beginObject();

            while (jsonReader.hasNext())
            {
                    String name = jsonReader.nextName();
                    // filterType is read with nextInt, which accepts a number or a numeric string
                    // but rejects a value such as 1.5 with a NumberFormatException. Each interval
                    // object goes, with its section label, to its interval constructor. Unknown
                    // names have their values skipped.
                    if (name.trim().equalsIgnoreCase(RangingSettings.JSON_FILTER_TYPE))
                            setFilterType(jsonReader.nextInt());
                    else if (name.trim().equalsIgnoreCase(RangingSettings.JSON_UPLOAD_URL))
                            setUploadUrl(jsonReader.nextString());
                    else if (name.trim().equalsIgnoreCase(RangingSettings.JSON_BACKGROUND))
                            setBackgroundInterval(new RangingBackgroundIntervalSettings(
                                    jsonReader,
                                    RangingSettings.JSON_BACKGROUND));
                    else if (name.trim().equalsIgnoreCase(RangingSettings.JSON_FOREGROUND))
                            setForegroundInterval(new RangingForegroundIntervalSettings(
                                    jsonReader,
                                    RangingSettings.JSON_FOREGROUND));
                    else
                            jsonReader.skipValue();
            }
            jsonReader.endObject();

    }

    public void setBackgroundInterval(RangingBackgroundIntervalSettings backgroundInterval)
    {
        this.backgroundInterval = backgroundInterval;
    }

    public void setForegroundInterval(RangingForegroundIntervalSettings foregroundInterval)
    {
        this.foregroundInterval = foregroundInterval;
    }

    public void setUploadUrl(String uploadUrl)
    {
        this.uploadUrl = uploadUrl;
    }

    public int getFilterType()
    {
        return this.filterType;
    }

    public RangingForegroundIntervalSettings getForegroundInterval()
    {
        return this.foregroundInterval;
    }

    /**
     * Save current settings.
     */
    public void save(Context context) {
        SharedPreferences.Editor prefsEditor = context.getSharedPreferences(
                context.getApplicationInfo().packageName + "." + RangingSettings.PREFS_KEY,
                Context.MODE_PRIVATE).edit();

        // The filter type, URL and flag are put through one editor and committed by a single
        // apply. A null URL given to putString removes the key, so load later reads null again.
        prefsEditor.putInt(RangingSettings.FILTER_TYPE_KEY, getFilterType())
                .putString(RangingSettings.UPLOAD_URL_KEY, getUploadUrl())
                .putBoolean(RangingSettings.SAVED_KEY, true).apply();

        // A null interval has its file cleared, so no old interval is reloaded later.
        if (getBackgroundInterval() != null) {
            getBackgroundInterval().save(context);
        }
        else {
            RangingBackgroundIntervalSettings.clearSettings(context);
        }

        if (getForegroundInterval() != null) {
            getForegroundInterval().save(context);
        }
        else {
            RangingForegroundIntervalSettings.clearSettings(context);
        }
    }

    public String getUploadUrl()
    {
        return this.uploadUrl;
    }

    @Override
    public String toString()
    {
        // A null interval set prints as the text "null". The URL is quoted so empty and null
        // values can be told apart.
        return "PISDataCollectionRangingSettings{" +
            "\n_backgroundInterval=" + (backgroundInterval != null ? backgroundInterval.toString() : "null") +
            ",\n_filterType=" + filterType +
            ",\n_uploadUrl='" + uploadUrl + '\'' +
            ",\n_foregroundInterval=" + (foregroundInterval != null ? foregroundInterval.toString() : "null") +
            '}';
    }
}
