/*
 * Keeps one interval set, a collection interval and an upload interval stored as floats, in its
 * own SharedPreferences file under the key names taken from DataCollectionIntervalSettings. save
 * writes both values together with a saved flag. load rebuilds an instance only when that flag is
 * present, and clearSettings empties the file so load returns null again. The JSON constructor
 * passes its arguments straight to the parent constructor.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.JsonReader;

public class TrackingBackgroundInterval extends DataCollectionIntervalSettings {

    // constants
    protected static String PREFS_KEY =
            "pisCoreEngineTrackingBackgroundIntervalDataCollectionConfigPreferencesKey";

    /**
     * Flag in this class's own file. Other classes use the same key text without clashing, because
     * their file names differ.
     */
    protected static String SAVED_KEY = "pisIsSettingsSavedKey";

    /**
     * Class constructor.
     */
    public TrackingBackgroundInterval() {
    }

    /**
     * Class constructor.
     */
    public TrackingBackgroundInterval(JsonReader jsonReader, String forSection)
    {
        // The reader and section label go unchanged to the parent constructor, which does the
        // parsing.
        super(jsonReader, forSection);
    }

    public static void clearSettings(Context context)
    {
        // The file name is the package name, a dot, then PREFS_KEY, the same name that load and
        // save build.
        SharedPreferences prefs = context.getSharedPreferences(
                context.getApplicationInfo().packageName + "." + TrackingBackgroundInterval.PREFS_KEY,
                Context.MODE_PRIVATE);

        if (prefs != null) {
            // Removes every key, the flag included, so a later load returns null.
            prefs.edit().clear().apply();
        }
    }

    // load settings from shared preferences
    public static TrackingBackgroundInterval load(Context context) {
        // context is used without a null check, so callers must pass a non-null one.
        SharedPreferences prefs = context.getSharedPreferences(
                context.getApplicationInfo().packageName + "." + TrackingBackgroundInterval.PREFS_KEY,
                Context.MODE_PRIVATE);

        // Without the flag, nothing is read and null is returned.
        if (prefs.getBoolean(TrackingBackgroundInterval.SAVED_KEY, false)) {
            TrackingBackgroundInterval interval = new TrackingBackgroundInterval();

            // A value missing from an otherwise saved file reads as -1.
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

    /**
     * Save current settings.
     */
    public void save(Context context) {
        SharedPreferences.Editor prefsEditor = context.getSharedPreferences(
                context.getApplicationInfo().packageName + "." + TrackingBackgroundInterval.PREFS_KEY,
                Context.MODE_PRIVATE).edit();

        // Both values and the flag go into one editor and are committed by one apply, so the flag
        // is written in the same step as the values.
        prefsEditor.putFloat(DataCollectionIntervalSettings.collectionIntervalKey, getCollectionInterval())
                .putFloat(DataCollectionIntervalSettings.uploadIntervalKey, getUploadInterval())
                .putBoolean(TrackingBackgroundInterval.SAVED_KEY, true).apply();
    }
}
