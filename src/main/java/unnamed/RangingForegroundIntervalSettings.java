/*
 * Another set of collection and upload intervals, stored in a preferences file separate from the
 * other interval classes. Values, defaults and JSON parsing are inherited from
 * DataCollectionIntervalSettings. load returns null until save has written the saved flag, and
 * clearSettings removes that flag.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.JsonReader;

public class RangingForegroundIntervalSettings extends DataCollectionIntervalSettings {

    protected static String prefsKey = "pisCoreEngineRangingForegroundIntervalDataCollectionConfigPreferencesKey";

    protected static String savedKey = "pisIsSettingsSavedKey";

    /**
     * The implicit super() call applies the base defaults of 2 and 900.
     */
    public RangingForegroundIntervalSettings() {

    }

    public RangingForegroundIntervalSettings(final JsonReader reader, final String jsonName) {
        super(reader, jsonName);
    }

    public static void clearSettings(final Context context) {

        SharedPreferences prefs = context.getSharedPreferences(context.getApplicationInfo().packageName + "." + prefsKey, Context.MODE_PRIVATE);

        if (prefs != null) {
            prefs.edit().clear().apply();
        }
    }

    public static RangingForegroundIntervalSettings load(final Context context) {

        RangingForegroundIntervalSettings settings = null;

        SharedPreferences prefs = context.getSharedPreferences(context.getApplicationInfo().packageName + "." + prefsKey, Context.MODE_PRIVATE);

        Boolean isSaved = prefs.getBoolean(savedKey, false);

        if (isSaved) {

            settings = new RangingForegroundIntervalSettings();
            // These keys resolve to the static fields declared in DataCollectionIntervalSettings,
            // the same strings save writes below, so stored values round-trip. The -1 fallback
            // applies only when a key is missing.
            settings.setCollectionInterval(prefs.getFloat(RangingBackgroundIntervalSettings.collectionIntervalKey, -1));
            settings.setUploadInterval(prefs.getFloat(RangingBackgroundIntervalSettings.uploadIntervalKey, -1));
        }

        return settings;
    }

    /**
     * Values and the saved flag go out in one apply, written to disk in the background.
     */
    public void save(final Context context) {

        context.getSharedPreferences(context.getApplicationInfo().packageName + "." + prefsKey, Context.MODE_PRIVATE)
                .edit()
                .putFloat(collectionIntervalKey, getCollectionInterval())
                .putFloat(uploadIntervalKey, getUploadInterval())
                .putBoolean(savedKey, true)
                .apply();
    }
}
