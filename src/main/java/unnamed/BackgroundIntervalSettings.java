/*
 * Background collection and upload intervals kept in their own preferences file. The values,
 * defaults and JSON parsing come from DataCollectionIntervalSettings; this class adds load, save
 * and clearSettings for that file, and load returns null until save has written the saved flag.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.JsonReader;

public class BackgroundIntervalSettings extends DataCollectionIntervalSettings {

    protected static String prefsKey = "pisCoreEngineDeviceBackgroundIntervalDataCollectionConfigPreferencesKey";

    /**
     * Same key text as in the other settings classes, but each class uses its own file, so the
     * flags never collide.
     */
    protected static String savedKey = "pisIsSettingsSavedKey";

    /**
     * The implicit super() call applies the base defaults of 2 and 900.
     */
    public BackgroundIntervalSettings() {

    }

    public BackgroundIntervalSettings(final JsonReader reader, final String jsonName) {
        super(reader, jsonName);
    }

    public static BackgroundIntervalSettings load(final Context context) {

        BackgroundIntervalSettings settings = null;

        SharedPreferences prefs = context.getSharedPreferences(context.getApplicationInfo().packageName + "." + prefsKey, Context.MODE_PRIVATE);

        Boolean isSaved = prefs.getBoolean(savedKey, false);

        if (isSaved) {

            settings = new BackgroundIntervalSettings();
            // The -1 fallback applies only when a key is missing from a file that already has the
            // saved flag; save always writes both keys.
            settings.setCollectionInterval(prefs.getFloat(collectionIntervalKey, -1));
            settings.setUploadInterval(prefs.getFloat(uploadIntervalKey, -1));
        }

        return settings;
    }

    public static void clearSettings(final Context context) {

        SharedPreferences prefs = context.getSharedPreferences(context.getApplicationInfo().packageName + "." + prefsKey, Context.MODE_PRIVATE);

        if (prefs != null) {
            prefs.edit().clear().apply();
        }
    }

    public void save(final Context context) {

        context.getSharedPreferences(context.getApplicationInfo().packageName + "." + prefsKey, Context.MODE_PRIVATE)
                .edit()
                .putFloat(collectionIntervalKey, getCollectionInterval())
                .putFloat(uploadIntervalKey, getUploadInterval())
                .putBoolean(savedKey, true)
                .apply();
    }
}
