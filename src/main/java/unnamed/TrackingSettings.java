/*
 * Tracking section of the data-collection settings: an upload URL plus optional background and
 * foreground interval sets. parse reads it from a JSON object, and load reads it from this class's
 * SharedPreferences file, where only the URL and a saved flag live. Each interval set is stored in
 * its own file by its own class. save and clearSettings keep the three files in step, and load
 * returns null unless this file holds the flag.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.JsonReader;
import android.util.Log;

import java.io.IOException;

public class TrackingSettings {

    // members
    private String _uploadUrl;
    /**
     * Either interval may be null. save then clears that interval's file instead of writing it.
     */
    private TrackingBackgroundInterval _backgroundInterval;
    private TrackingForegroundInterval _foregroundInterval;

    // static members
    private static String logTag = TrackingSettings.class.getSimpleName();

    // prefs keys
    protected static String PREFS_KEY = "pisCoreEngineTrackingDataCollectionConfigPreferencesKey";
    /**
     * Key text shared with the other classes' flags, stored in this class's own file.
     */
    protected static String SAVED_KEY = "pisIsSettingsSavedKey";
    protected static String UPLOAD_URL_KEY = "pisUploadUrlKey";

    // json keys
    protected static String JSON_UPLOAD_URL = "uploadUrl";
    protected static String JSON_BACKGROUND = "background";
    /**
     * parse matches these names after trimming and ignoring case.
     */
    protected static String JSON_FOREGROUND = "foreground";

    /**
     * Class constructor.
     */
    public TrackingSettings() {
        reset();
    }

    /**
     * Class constructor.
     */
    public TrackingSettings(JsonReader jsonReader)
    {
        // Fields start null, so anything the JSON leaves out stays null.
        reset();

        if (jsonReader != null)
        {
            try
            {
                // A failure part way through is logged only. Fields parsed before it keep their
                // values.
                parse(jsonReader);
            } catch (IOException e)
            {
                Log.e("PI (intern)", TrackingSettings.logTag + ":problem to parse Location' settings: " + e.getMessage());

            }
        }
    }

    /**
     * Load settings from shared preferences.
     */
    public static TrackingSettings load(Context context) {
        // A null context or a file with no saved flag both produce null.
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(
                    context.getApplicationInfo().packageName + "." + TrackingSettings.PREFS_KEY, Context.MODE_PRIVATE);


            if (prefs.getBoolean(TrackingSettings.SAVED_KEY, false))
            {
                TrackingSettings settings = new TrackingSettings();
                // A missing URL reads as null, the same as the reset value.
                settings.setUploadUrl(prefs.getString(TrackingSettings.UPLOAD_URL_KEY, null));
                // Each interval set is read from its own file and may be null even when this file
                // was saved.
                settings.setForegroundInterval(TrackingForegroundInterval.load(context));
                settings.setBackgroundInterval(TrackingBackgroundInterval.load(context));

                return settings;
            }
        }

        return null;
    }

    // reset settings
    public static void clearSettings(Context context)
    {
        // The two interval files are cleared first, then this file, so a later load finds nothing
        // for any of the three.
        TrackingBackgroundInterval.clearSettings(context);
        TrackingForegroundInterval.clearSettings(context);

        SharedPreferences prefs = context.getSharedPreferences(
                context.getApplicationInfo().packageName + "." + TrackingSettings.PREFS_KEY,
                Context.MODE_PRIVATE);

        if (prefs != null)
        {
            // clear() drops every key, the flag included.
            prefs.edit().clear().apply();
        }
    }

    // reset settings
    private void reset()
    {
            setBackgroundInterval((TrackingBackgroundInterval) null);
            setForegroundInterval((TrackingForegroundInterval) null);
            setUploadUrl((String) null);
    }

    public TrackingBackgroundInterval getBackgroundInterval() {
        return this._backgroundInterval;
    }

    public void parse(JsonReader jsonReader) throws IOException
    {
            // The reader must be positioned on an object, and the whole object is consumed here.
            jsonReader.beginObject();

            while (jsonReader.hasNext())
            {
                    String name = jsonReader.nextName();
                    // Each interval object goes, with its section label, to its own constructor.
                    // Unknown names have their values skipped, so the loop stays on names.
                    if (name.trim().equalsIgnoreCase(JSON_UPLOAD_URL))
                            setUploadUrl(jsonReader.nextString());
                    else if (name.trim().equalsIgnoreCase(JSON_BACKGROUND))
                            setBackgroundInterval(new TrackingBackgroundInterval(
                                    jsonReader,
                                    TrackingSettings.JSON_BACKGROUND));
                    else if (name.trim().equalsIgnoreCase(TrackingSettings.JSON_FOREGROUND))
                            setForegroundInterval(new TrackingForegroundInterval(
                                    jsonReader,
                                    TrackingSettings.JSON_FOREGROUND));
                    else
                            jsonReader.skipValue();
            }
            jsonReader.endObject();
    }

    public void setBackgroundInterval(TrackingBackgroundInterval backgroundInterval) {
        this._backgroundInterval = backgroundInterval;
    }

    public void setForegroundInterval(TrackingForegroundInterval foregroundInterval) {
        this._foregroundInterval = foregroundInterval;
    }

    public void setUploadUrl(String uploadUrl) {
        this._uploadUrl = uploadUrl;
    }

    public TrackingForegroundInterval getForegroundInterval() {
        return this._foregroundInterval;
    }

    public String getUploadUrl()
    {
        return this._uploadUrl;
    }

    /**
     * Save current settings.
     */
    public void save(Context context)
    {

        SharedPreferences.Editor prefsEditor = context.getSharedPreferences(
                context.getApplicationInfo().packageName + "." + TrackingSettings.PREFS_KEY,
                Context.MODE_PRIVATE).edit();


        // putString with a null URL removes the key, so load later reads null. The flag is
        // committed in the same apply.
        prefsEditor
                .putString(TrackingSettings.UPLOAD_URL_KEY, getUploadUrl())
                .putBoolean(TrackingSettings.SAVED_KEY, true).apply();

        // A null interval has its file cleared, so no old value is reloaded later.
        if (getBackgroundInterval() != null)
        {
                getBackgroundInterval().save(context);
        }
        else
        {
            TrackingBackgroundInterval.clearSettings(context);
        }

        if (getForegroundInterval() != null)
        {
                getForegroundInterval().save(context);
        }
        else
        {
                TrackingForegroundInterval.clearSettings(context);
        }
    }

    @Override
    public String toString() {
        // Relies on string concatenation, so a null interval or URL prints as the text "null".
        return "PISDataCollectionTrackingSettings{" +
                "\n_ackgroundInterval=" + _backgroundInterval +
                ",\nuploadUrl='" + _uploadUrl + '\'' +
                ",\nforegroundInterval=" + _foregroundInterval +
                '}';
    }
}
