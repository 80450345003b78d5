/*
 * Holds the indoor beacon scanning settings: a scan interval, three pause lengths (normal, map
 * displayed and background), scan mode, beacon limit, minimum RSSI count, position lifetime and an
 * area flag. Like the other settings classes, it starts from defaults and can be overlaid by a
 * JSON object. It is saved to and loaded from its own SharedPreferences file, where a saved flag
 * decides whether load returns an object or null. The JSON names differ from the preference key
 * names, so the two mappings must be kept in step separately.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.JsonReader;
import android.util.Log;

import java.io.IOException;

public class BeaconSettings {

    protected static String logTag = BeaconSettings.class.getSimpleName();
    protected static String prefsKey = "pisCoreEngineLocationIndoorConfigPreferencesKey";

    /**
     * Written as true by save; load returns null while it is absent.
     */
    protected static String savedKey = "pisIsSettingsSavedKey";
    protected static String bleScanIntervalKey = "pisBleScanIntervalKey";
    protected static String bleScanPauseCartoOnKey = "pisBleScanPauseCartoOnKey";
    protected static String bleScanPauseKey = "pisBleScanPauseKey";
    protected static String bleScanPauseBackgroundKey = "pisBleScanPauseBackgroundKey";
    protected static String bleScanModeKey = "pisBleScanModeKey";
    protected static String nbBeaconMaxKey = "pisNbBeaconMaxKey";
    protected static String lifeTimeKey = "pisLifeTimeKey";
    protected static String minimumNbRssiKey = "pisMinimumNbRSSIKey";
    protected static String beaconAreaEnabledKey = "pisBeaconAreaEnabledKey";

    /**
     * Compared as whole names after trimming and ignoring case, so "scan" matches "Scan", while
     * "Pause" and "PauseBackground" never match each other.
     */
    protected static String jsonBleScanInterval = "Scan";
    protected static String jsonBleScanPauseCartoOn = "PauseMapDisplayed";
    protected static String jsonBleScanPause = "Pause";
    protected static String jsonBleScanPauseBackground = "PauseBackground";
    protected static String jsonBleScanMode = "ScanMode";
    protected static String jsonNbBeaconMax = "maximumNumberOfBeacons";
    protected static String jsonLifeTime = "positionLifeTime";
    protected static String jsonMinimumNbRssi = "minimumNumberOfRssi";
    protected static String jsonBeaconAreaEnabled = "beaconAreaEnabled";

    private boolean beaconAreaEnabled;
    private float bleScanInterval;
    private float bleScanPauseCartoOn;
    private float bleScanPause;
    private float bleScanPauseBackground;
    private int bleScanMode;
    private int nbBeaconMax;
    private int minimumNbRssi;
    private float lifeTime;

    public BeaconSettings() {

        setDefaults();
    }

    /**
     * A null reader leaves the defaults. An IOException partway through is logged, not thrown;
     * members parsed so far stay set and the rest keep their defaults.
     */
    public BeaconSettings(final JsonReader reader) {

        setDefaults();

        if (reader != null) {

            try {

                parseJson(reader);

            } catch (IOException e) {
                Log.e("PI (intern)", logTag + ":problem to parse Indoors' settings: " + e.getMessage());
            }
        }
    }

    /**
     * Empties this class's preferences file, including the saved flag, so the next load returns
     * null.
     */
    public static void clearSettings(final Context context) {

        SharedPreferences prefs = context.getSharedPreferences(context.getApplicationInfo().packageName + "." + prefsKey, Context.MODE_PRIVATE);

        if (prefs != null) {
            prefs.edit().clear().apply();
        }
    }

    /**
     * Returns null unless save has run since the last clear. Fallbacks for missing keys differ
     * from setDefaults: scan mode 1 instead of 2, -1 for the float and RSSI values, and
     * Integer.MAX_VALUE for the beacon limit. They take effect only when a key is absent from a
     * file that has the saved flag.
     */
    public static BeaconSettings load(final Context context) {

        BeaconSettings settings = null;

        SharedPreferences prefs = context.getSharedPreferences(context.getApplicationInfo().packageName + "." + prefsKey, Context.MODE_PRIVATE);

        Boolean isSaved = prefs.getBoolean(savedKey, false);

        if (isSaved) {

            // The defaults this constructor applies are each overwritten by the reads below.
            settings = new BeaconSettings();

            settings.setBleScanMode(prefs.getInt(bleScanModeKey, 1));
            settings.setBleScanInterval(prefs.getFloat(bleScanIntervalKey, -1));
            settings.setBleScanPause(prefs.getFloat(bleScanPauseKey, -1));
            settings.setBleScanPauseCartoOn(prefs.getFloat(bleScanPauseCartoOnKey, -1));
            settings.setBleScanPauseBackground(prefs.getFloat(bleScanPauseBackgroundKey, -1));
            settings.setNbBeaconMax(prefs.getInt(nbBeaconMaxKey, Integer.MAX_VALUE));
            settings.setMinimumNbRssi(prefs.getInt(minimumNbRssiKey, -1));
            settings.setBeaconAreaEnabled(prefs.getBoolean(beaconAreaEnabledKey, false));
            settings.setLifeTime(prefs.getFloat(lifeTimeKey, -1));
        }

        return settings;
    }

    /**
     * Baseline for both constructors: scan interval 4; pause 4, or 1 with the map displayed and 4
     * in the background; scan mode 2; at least 1 RSSI; at most 9 beacons; area off; lifetime 15.
     */
    private void setDefaults() {

        setBleScanInterval(4);
        setBleScanPause(4);
        setBleScanPauseCartoOn(1);
        setBleScanPauseBackground(4);
        setBleScanMode(2);
        setMinimumNbRssi(1);
        setNbBeaconMax(9);
        setBeaconAreaEnabled(false);
        setLifeTime(15f);
    }

    public float getBleScanInterval() {
        return bleScanInterval;
    }

    public void setBleScanInterval(final float value) {
        bleScanInterval = value;
    }

    public void setBleScanMode(final int value) {
        bleScanMode = value;
    }

    /**
     * Reads one JSON object from its opening to its closing brace, leaving the reader just after
     * it. Unknown members are skipped with their whole value, and a repeated member overwrites the
     * earlier one. Numeric members go through nextInt or nextDouble, which also accept numeric
     * strings; a value of the wrong shape throws from the reader and ends the parse.
     */
    public void parseJson(JsonReader reader) throws IOException {

        reader.beginObject();

        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.trim().equalsIgnoreCase(jsonBleScanMode)) {

                // Must fit an int exactly; a fraction such as 2.5 makes nextInt throw, unlike the
                // float members below.
                this.setBleScanMode(reader.nextInt());

            } else if (name.trim().equalsIgnoreCase(jsonBleScanInterval)) {

                // The scan and pause values are read as numbers, so a fraction such as 2.5 is
                // accepted. They are narrowed to float.
                this.setBleScanInterval((float)reader.nextDouble());

            } else if (name.trim().equalsIgnoreCase(jsonBleScanPauseCartoOn)) {

                this.setBleScanPauseCartoOn((float)reader.nextDouble());

            } else if (name.trim().equalsIgnoreCase(jsonBleScanPause)) {

                this.setBleScanPause((float)reader.nextDouble());

            } else if (name.trim().equalsIgnoreCase(jsonLifeTime)) {

                // positionLifeTime is read as a double too, so it accepts fractions. It is
                // narrowed to float.
                this.setLifeTime((float)reader.nextDouble());

            } else if (name.trim().equalsIgnoreCase(jsonBleScanPauseBackground)) {

                this.setBleScanPauseBackground((float)reader.nextDouble());

            } else if (name.trim().equalsIgnoreCase(jsonNbBeaconMax)) {

                // Integer count: a value such as 9.5 is rejected by nextInt.
                this.setNbBeaconMax(reader.nextInt());
            }
            else if (name.trim().equalsIgnoreCase(jsonMinimumNbRssi)) {

                this.setMinimumNbRssi(reader.nextInt());
            }
            else if (name.trim().equalsIgnoreCase(jsonBeaconAreaEnabled)) {

                this.setBeaconAreaEnabled(reader.nextBoolean());
            }

            else {
                // ignore this one, get next
                reader.skipValue();
            }
        }
        reader.endObject();
    }

    public void setBeaconAreaEnabled(final boolean value) {
        beaconAreaEnabled = value;
    }

    public int getBleScanMode() {
        return bleScanMode;
    }

    public void setBleScanPause(final float value) {
        bleScanPause = value;
    }

    public void setMinimumNbRssi(final int value) {minimumNbRssi = value; }

    public float getBleScanPause() {
        return bleScanPause;
    }

    public void setBleScanPauseBackground(final float value) {
        bleScanPauseBackground = value;
    }

    public void setNbBeaconMax(final int value) {
        nbBeaconMax = value;
    }

    /**
     * Writes every field plus the saved flag in one apply, so a later load restores exactly these
     * values. Floats are stored as float, so nothing is narrowed further. apply() writes the file
     * in the background.
     */
    public void save(final Context context) {

        context.getSharedPreferences(context.getApplicationInfo().packageName + "." + prefsKey, Context.MODE_PRIVATE)
                .edit()
                .putInt(bleScanModeKey, getBleScanMode())
                .putFloat(bleScanIntervalKey, getBleScanInterval())
                .putFloat(bleScanPauseKey, getBleScanPause())
                .putFloat(bleScanPauseCartoOnKey, getBleScanPauseCartoOn())
                .putFloat(bleScanPauseBackgroundKey, getBleScanPauseBackground())
                .putInt(minimumNbRssiKey, getMinimumNbRssi())
                .putInt(nbBeaconMaxKey, getNbBeaconMax())
                .putBoolean(beaconAreaEnabledKey, isBeaconAreaEnabled())
                .putFloat(lifeTimeKey, getLifeTime())
                .putBoolean(savedKey, true)
                .apply();
    }

    public float getBleScanPauseBackground() {
        return bleScanPauseBackground;
    }

    public void setBleScanPauseCartoOn(final float value) {
        bleScanPauseCartoOn = value;
    }

    public float getBleScanPauseCartoOn() {
        return bleScanPauseCartoOn;
    }

    public void setLifeTime(final float value) {
        lifeTime = value;
    }

    public int getMinimumNbRssi() { return minimumNbRssi; }

    public int getNbBeaconMax() {
        return nbBeaconMax;
    }

    public boolean isBeaconAreaEnabled() {
        return beaconAreaEnabled;
    }

    public float getLifeTime() {
        return lifeTime;
    }

    @Override
    public String toString() {
        // Debug text only; its labels are neither the JSON names nor the preference keys.
        return "PISBeaconSettings{" +
                "\n    " +
                "_beaconAreaEnabled=" + beaconAreaEnabled +
                ",\n    " +
                "_bleScanInterval=" + bleScanInterval +
                ",\n    " +
                "_bleScanPauseCartoOn=" + bleScanPauseCartoOn +
                ",\n    " +
                "_bleScanPause=" + bleScanPause +
                ",\n    " +
                "_bleScanPauseBackground=" + bleScanPauseBackground +
                ",\n    " +
                "_bleScanMode=" + bleScanMode +
                ",\n    " +
                "_nbBeaconMax=" + nbBeaconMax +
                ",\n    " +
                "_minimumnbrssi=" + minimumNbRssi +
                ",\n    " +
                "_lifeTime=" + lifeTime +
                '}';
    }
}
