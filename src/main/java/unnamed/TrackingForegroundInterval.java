/*
 * Keeps one interval set, a collection interval and an upload interval stored as floats, in its
 * own SharedPreferences file under key names shared with DataCollectionIntervalSettings. save
 * writes both values and a saved flag in one apply. load returns an instance only when the flag is
 * present and returns null otherwise. clearSettings empties the file, which makes load return null
 * until the next save. JSON parsing is left to the parent constructor.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.JsonReader;

public class TrackingForegroundInterval extends DataCollectionIntervalSettings {

    // prefs keys
    protected static String PREFS_KEY =
            "pisCoreEngineTrackingForegroundIntervalDataCollectionConfigPreferencesKey";
    /**
     * Same key text as the saved flags of the other classes, but kept in this class's own file, so
     * none of them overwrite each other.
     */
    protected static String SAVED_KEY = "pisIsSettingsSavedKey";

    /**
     * Class constructor.
     */
    public TrackingForegroundInterval() {
    }

    /**
     * Class constructor.
     */
    public TrackingForegroundInterval(JsonReader jsonReader, String forSection)
    {
        // The reader and section label pass unchanged to the parent constructor.
        super(jsonReader, forSection);
    }

    // load settings from shared preferences
    public static TrackingForegroundInterval load(Context context) {
        // context is not checked for null, so callers must supply a non-null one.
        SharedPreferences prefs = context.getSharedPreferences(
                context.getApplicationInfo().packageName + "." + TrackingForegroundInterval.PREFS_KEY,
                Context.MODE_PRIVATE);


        // If the flag is absent, nothing else is read and null is returned.
        if (prefs.getBoolean(TrackingForegroundInterval.SAVED_KEY, false)) {
            TrackingForegroundInterval interval = new TrackingForegroundInterval();

            // A key that is missing from a saved file reads back as -1.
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

    // resets settings
    public static void clearSettings(Context context)
    {
        // Opens the same file that load and save use, named by the package name, a dot and
        // PREFS_KEY.
        SharedPreferences prefs = context.getSharedPreferences(
                context.getApplicationInfo().packageName + "." + TrackingForegroundInterval.PREFS_KEY,
                Context.MODE_PRIVATE);

        if (prefs != null) {
            // clear() removes every key, the flag included, so load returns null afterwards.
            prefs.edit().clear().apply();
        }
    }

    /**
     * Save current settings.
     */
    public void save(Context context) {
        SharedPreferences.Editor prefsEditor = context.getSharedPreferences(
                context.getApplicationInfo().packageName + "." + TrackingForegroundInterval.PREFS_KEY,
                Context.MODE_PRIVATE).edit();

        // Both intervals and the flag are committed by a single apply, so the flag is written in
        // the same step as the values.
        prefsEditor.putFloat(DataCollectionIntervalSettings.collectionIntervalKey, getCollectionInterval())
                .putFloat(DataCollectionIntervalSettings.uploadIntervalKey, getUploadInterval())
                .putBoolean(TrackingForegroundInterval.SAVED_KEY, true).apply();
    }
}
