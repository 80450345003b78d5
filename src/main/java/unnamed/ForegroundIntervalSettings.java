/*
 * Foreground collection and upload intervals kept in a preferences file of their own. The values,
 * defaults and JSON parsing come from DataCollectionIntervalSettings. load returns null until save
 * has set the saved flag, and clearSettings removes that flag again.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.JsonReader;

public class ForegroundIntervalSettings extends DataCollectionIntervalSettings{

    protected static String prefsKey = "pisCoreEngineDeviceForegroundIntervalDataCollectionConfigPreferencesKey";

    protected static String savedKey = "pisIsSettingsSavedKey";

    /**
     * The implicit super() call applies the base defaults of 2 and 900.
     */
    public ForegroundIntervalSettings() {

    }

    public ForegroundIntervalSettings(final JsonReader reader, final String jsonName) {
        super(reader, jsonName);
    }

    public static void clearSettings(final Context context) {

        SharedPreferences prefs = context.getSharedPreferences(context.getApplicationInfo().packageName + "." + prefsKey, Context.MODE_PRIVATE);

        if (prefs != null) {
            prefs.edit().clear().apply();
        }
    }

    public static ForegroundIntervalSettings load(final Context context) {

        ForegroundIntervalSettings settings = null;

        SharedPreferences prefs = context.getSharedPreferences(context.getApplicationInfo().packageName + "." + prefsKey, Context.MODE_PRIVATE);

        Boolean isSaved = prefs.getBoolean(savedKey, false);

        if (isSaved) {

            settings = new ForegroundIntervalSettings();
            // These keys are the static fields declared in DataCollectionIntervalSettings, reached
            // through another subclass. They are the same strings save writes, so values
            // round-trip. The -1 fallback applies only when a key is missing from a file that has
            // the saved flag.
            settings.setCollectionInterval(prefs.getFloat(RangingBackgroundIntervalSettings.collectionIntervalKey, -1));
            settings.setUploadInterval(prefs.getFloat(RangingBackgroundIntervalSettings.uploadIntervalKey, -1));
        }

        return settings;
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
