package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The map bundle to load: its configuration file, licence URL, secret code and version, kept in
 * its own SharedPreferences file.
 */
public class MapConfig {
    protected static String PREFERENCES_KEY = "pisMapConfigPreferencesKey";
    protected static String SAVED_KEY = "pisIsMapConfigSavedKey";
    protected static String CONFIG_FILE_KEY = "pisConfigFileKey";
    protected static String LICENSE_URL_KEY = "pisLicenseUrlKey";
    protected static String SECRET_CODE_KEY = "pisSecretCodeKey";
    protected static String VERSION_KEY = "pisVersionKey";

    /**
     * Absolute path of the bundle's configuration file; empty when no bundle is installed.
     */
    public String configFile = "";
    public String licenseUrl = "";
    public long secretCode = 0L;
    public String version = "";

    private static SharedPreferences preferences(Context c) {
        return c.getSharedPreferences(c.getApplicationInfo().packageName + "." + PREFERENCES_KEY, Context.MODE_PRIVATE);
    }

    /**
     * Null until save has run once (or after clear).
     */
    public static MapConfig load(Context c) {
        SharedPreferences prefs = preferences(c);
        if (!prefs.getBoolean(SAVED_KEY, false)) {
            return null;
        }
        MapConfig config = new MapConfig();
        config.configFile = prefs.getString(CONFIG_FILE_KEY, "");
        config.licenseUrl = prefs.getString(LICENSE_URL_KEY, "");
        config.secretCode = prefs.getLong(SECRET_CODE_KEY, 0L);
        config.version = prefs.getString(VERSION_KEY, "");
        return config;
    }

    public void save(Context c) {
        preferences(c).edit()
                .putString(CONFIG_FILE_KEY, configFile)
                .putString(LICENSE_URL_KEY, licenseUrl)
                .putLong(SECRET_CODE_KEY, secretCode)
                .putString(VERSION_KEY, version)
                .putBoolean(SAVED_KEY, true)
                .apply();
    }

    public static void clear(Context c) {
        preferences(c).edit().clear().apply();
    }
}
