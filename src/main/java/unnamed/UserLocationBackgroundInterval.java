/*
 * Keeps one user-location interval set, a collection interval and an upload interval stored as
 * floats, in its own SharedPreferences file under key names from DataCollectionIntervalSettings.
 * save writes both values together with a saved flag. load rebuilds an instance only when that
 * flag is present and otherwise returns null. clearSettings empties the file, so load returns null
 * until the next save. Parsing from JSON is passed through to the parent constructor.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.JsonReader;

public class UserLocationBackgroundInterval extends DataCollectionIntervalSettings
{
	// constants
	protected static String PREFS_KEY = "pisCoreEngineUserLocationBackgroundIntervalDataCollectionConfigPreferencesKey";
	/**
	 * Flag key shared in text with other classes, but written into this class's own file.
	 */
	protected static String SAVED_KEY = "pisIsSettingsSavedKey";

    /**
     * Class constructor.
     */
    public UserLocationBackgroundInterval()
    {
    }

    /**
     * Class constructor.
     */
    public UserLocationBackgroundInterval(JsonReader jsonReader, String forSection)
    {
        // The reader and section label go unchanged to the parent, which does the parsing.
        super(jsonReader, forSection);
    }

    // load settings from shared preferences
    public static UserLocationBackgroundInterval load(Context context) {
        // context is used without a null check, so it must not be null.
        SharedPreferences prefs = context.getSharedPreferences(
                context.getApplicationInfo().packageName + "." + UserLocationBackgroundInterval.PREFS_KEY,
                Context.MODE_PRIVATE);

        // When the flag is missing, null is returned and no values are read.
        if (prefs.getBoolean(UserLocationBackgroundInterval.SAVED_KEY, false))
        {
            UserLocationBackgroundInterval interval = new UserLocationBackgroundInterval();

            // A missing key inside a saved file reads as -1.
            interval.setCollectionInterval(
                    prefs.getFloat(
                            DataCollectionIntervalSettings.collectionIntervalKey,
                            -1));
            interval.setUploadInterval(
                    prefs.getFloat(
                            DataCollectionIntervalSettings.uploadIntervalKey,
                            -1));

            return interval;
        }

        return null;
    }

    public static void clearSettings(Context context)
    {
        // Same file name as load and save: the package name, a dot, then PREFS_KEY.
        SharedPreferences prefs = context.getSharedPreferences(
                context.getApplicationInfo().packageName + "." + UserLocationBackgroundInterval.PREFS_KEY,
                Context.MODE_PRIVATE);

        if (prefs != null) {
            // clear() removes every key, the saved flag too, so load returns null afterwards.
            prefs.edit().clear().apply();
        }
    }

    /**
     * Save current settings.
     */
    public void save(Context context) {
        SharedPreferences.Editor prefsEditor = context.getSharedPreferences(
                context.getApplicationInfo().packageName + "." + UserLocationBackgroundInterval.PREFS_KEY,
                Context.MODE_PRIVATE).edit();

        // Both values and the flag are committed by one apply, so the flag is written in the same
        // step as the values.
        prefsEditor.putFloat(DataCollectionIntervalSettings.collectionIntervalKey, getCollectionInterval())
                .putFloat(DataCollectionIntervalSettings.uploadIntervalKey, getUploadInterval())
                .putBoolean(UserLocationBackgroundInterval.SAVED_KEY, true).apply();
    }
}
