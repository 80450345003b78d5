/*
 * User-location section of the data-collection settings: an upload URL plus optional background
 * and foreground interval sets. parse reads it from a JSON object, and load reads it from this
 * class's SharedPreferences file, which holds only the URL and a saved flag. Each interval set
 * lives in its own file, written and read by its own class. save and clearSettings keep all three
 * files in step, and load returns null unless the flag is present.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.JsonReader;
import android.util.Log;

import java.io.IOException;

public class UserLocationSettings
{
    // members
    private String _uploadUrl;
    /**
     * May be null, and save then clears this interval's file.
     */
    private UserLocationBackgroundInterval _backgroundInterval;
    private UserLocationForegroundInterval _foregroundInterval;

    // static members
    private static String logTag = UserLocationSettings.class.getSimpleName();

    // prefs keys
    protected static String PREFS_KEY = "pisCoreEngineUserLocationDataCollectionConfigPreferencesKey";
    /**
     * Flag key with the same text as in the other classes, but stored in this class's own file.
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
    public UserLocationSettings()
    {
        reset();
    }

    /**
     * Class constructor.
     */
    public UserLocationSettings(JsonReader jsonReader)
    {
        // Fields start null, so any value the JSON omits stays null.
        reset();

        if (jsonReader != null)
        {
            try
            {
                // An IOException is logged only. Fields parsed before the failure keep their
                // values.
                parse(jsonReader);
            } catch (IOException e)
            {
                Log.e("PI (intern)", UserLocationSettings.logTag + ":problem to parse Location' settings: " + e.getMessage());

            }
        }
    }

    /**
     * Load settings from shared preferences.
     */
    public static UserLocationSettings load(Context context)
    {
            // Both a null context and a missing flag lead to a null result.
            if (context != null) {
                SharedPreferences prefs = context.getSharedPreferences(
                        context.getApplicationInfo().packageName + "." + UserLocationSettings.PREFS_KEY,
                        Context.MODE_PRIVATE);


                if (prefs.getBoolean(UserLocationSettings.SAVED_KEY, false)) {
                    UserLocationSettings settings = new UserLocationSettings();
                    // A missing URL reads as null, matching the reset value.
                    settings.setUploadUrl(prefs.getString(UserLocationSettings.UPLOAD_URL_KEY, null));
                    // Each interval set comes from its own file and may be null even when this
                    // file holds a save.
                    settings.setForegroundInterval(UserLocationForegroundInterval.load(context));
                    settings.setBackgroundInterval(UserLocationBackgroundInterval.load(context));

                    return settings;
                }
            }

            return null;
    }

    public static void clearSettings(Context context)
    {
           SharedPreferences prefs = context.getSharedPreferences(
                    context.getApplicationInfo().packageName + "." + UserLocationSettings.PREFS_KEY,
                    Context.MODE_PRIVATE);

           // The interval files are separate from this one, so clearing them after fetching prefs
           // affects nothing that prefs holds.
           UserLocationBackgroundInterval.clearSettings(context);
           UserLocationForegroundInterval.clearSettings(context);

           if (prefs != null) {
               // clear() removes the URL and the flag, so load returns null afterwards.
               prefs.edit().clear().apply();
           }
    }

    private void reset()
    {
        setBackgroundInterval((UserLocationBackgroundInterval) null);
        setForegroundInterval((UserLocationForegroundInterval) null);
        setUploadUrl((String) null);
    }

    public UserLocationBackgroundInterval getBackgroundInterval()
    {
        return this._backgroundInterval;
    }

    public void parse(JsonReader jsonReader) throws IOException
    {
        // The reader must be on an object, and this call consumes all of it.
        jsonReader.beginObject();

        while (jsonReader.hasNext())
        {
                String name = jsonReader.nextName();
                // Each interval object goes, with a section label, to its own constructor. Unknown
                // names have their values skipped, so the loop stays aligned.
                if (name.trim().equalsIgnoreCase(UserLocationSettings.JSON_UPLOAD_URL))
                        setUploadUrl(jsonReader.nextString());
                else if (name.trim().equalsIgnoreCase(UserLocationSettings.JSON_BACKGROUND))
                        setBackgroundInterval(new UserLocationBackgroundInterval(
                                jsonReader,
                                RangingSettings.JSON_BACKGROUND));
                else if (name.trim().equalsIgnoreCase(UserLocationSettings.JSON_FOREGROUND))
                        setForegroundInterval(new UserLocationForegroundInterval(
                                jsonReader,
                                RangingSettings.JSON_FOREGROUND));
                else
                        jsonReader.skipValue();
        }
        jsonReader.endObject();

    }

    public void setBackgroundInterval(UserLocationBackgroundInterval backgroundInterval)
    {
        this._backgroundInterval = backgroundInterval;
    }

    public void setForegroundInterval(UserLocationForegroundInterval foregroundInterval)
    {
        this._foregroundInterval = foregroundInterval;
    }

    public void setUploadUrl(String uploadUrl)
    {
        this._uploadUrl = uploadUrl;
    }

    public UserLocationForegroundInterval getForegroundInterval()
    {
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
                context.getApplicationInfo().packageName + "." + UserLocationSettings.PREFS_KEY,
                Context.MODE_PRIVATE).edit();

        // A null URL passed to putString removes its key. The flag is committed in the same apply.
        prefsEditor
                .putString(UserLocationSettings.UPLOAD_URL_KEY, getUploadUrl())
                .putBoolean(UserLocationSettings.SAVED_KEY, true).apply();

        // A null interval has its file cleared, so no old interval is reloaded later.
        if (getBackgroundInterval() != null)
        {
                getBackgroundInterval().save(context);
        }
        else
        {
                UserLocationBackgroundInterval.clearSettings(context);
        }

        if (getForegroundInterval() != null)
        {
                getForegroundInterval().save(context);
        }
        else
        {
                UserLocationForegroundInterval.clearSettings(context);
        }
    }

    @Override
    public String toString()
    {
        // String concatenation prints null fields as the text "null".
        return "PISDataCollectionUserLocationSettings{" +
                "\n_backgroundInterval=" + _backgroundInterval +
                ",\n_uploadUrl='" + _uploadUrl + '\'' +
                ",\n_foregroundInterval=" + _foregroundInterval +
                '}';
    }
}
