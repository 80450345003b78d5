/*
 * Keeps one user-location interval set, a collection interval and an upload interval stored as
 * floats, in its own SharedPreferences file under key names from DataCollectionIntervalSettings.
 * save writes both values and a saved flag in one apply. load builds an instance only when that
 * flag is present. clearSettings removes every key in the file, so load returns null until the
 * next save. The JSON constructor hands parsing to the parent.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.JsonReader;

public class UserLocationForegroundInterval extends DataCollectionIntervalSettings
{
	// constants
	protected static String PREFS_KEY = "pisCoreEngineUserLocationForegroundIntervalDataCollectionConfigPreferencesKey";
	/**
	 * Same key text as the other classes' flags, kept apart because each class uses a different
	 * file.
	 */
	protected static String SAVED_KEY = "pisIsSettingsSavedKey";

    /**
     * Class constructor.
     */
    public UserLocationForegroundInterval()
    {
    }

    /**
     * Class constructor.
     */
    public UserLocationForegroundInterval(JsonReader jsonReader, String forSection)
    {
        // Parsing is done by the parent constructor, which gets the reader and section label
        // unchanged.
        super(jsonReader, forSection);
    }

    // load settings from shared preferences
    public static UserLocationForegroundInterval load(Context context) {
        // The context must be non-null, because it is used directly to open the file.
        SharedPreferences prefs = context.getSharedPreferences(
                context.getApplicationInfo().packageName + "." + UserLocationForegroundInterval.PREFS_KEY,
                Context.MODE_PRIVATE);

        // No flag means no saved set, so null is returned without reading the intervals.
        if (prefs.getBoolean(UserLocationForegroundInterval.SAVED_KEY, false)) {
            UserLocationForegroundInterval interval = new UserLocationForegroundInterval();

            // A value missing from a saved file reads back as -1.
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
        // Opens the file named by the package name, a dot and PREFS_KEY, which load and save
        // share.
        SharedPreferences prefs = context.getSharedPreferences(
                context.getApplicationInfo().packageName + "." + UserLocationForegroundInterval.PREFS_KEY,
                Context.MODE_PRIVATE);

        if (prefs != null) {
            // clear() drops every key, the flag included.
            prefs.edit().clear().apply();
        }
    }

    /**
     * Save current settings.
     */
    public void save(Context context) {
        SharedPreferences.Editor prefsEditor = context.getSharedPreferences(
                context.getApplicationInfo().packageName + "." + UserLocationForegroundInterval.PREFS_KEY,
                Context.MODE_PRIVATE).edit();

        // Both intervals and the flag go through one editor and one apply, so the flag is written
        // together with the values.
        prefsEditor.putFloat(DataCollectionIntervalSettings.collectionIntervalKey, getCollectionInterval())
                .putFloat(DataCollectionIntervalSettings.uploadIntervalKey, getUploadInterval())
                .putBoolean(UserLocationForegroundInterval.SAVED_KEY, true).apply();
    }
}
