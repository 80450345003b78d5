/*
 * Groups the device data collection settings: an upload URL plus optional foreground and
 * background interval settings, each kept in its own preferences file. Parsing builds the nested
 * objects from the same JsonReader. save writes the URL here, then saves each nested object or
 * clears its file when it is null. load rebuilds the tree from the three files, and clearSettings
 * empties all three. With no JSON, the URL and both nested settings stay null, so callers must
 * check each for null.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.JsonReader;
import android.util.Log;

import java.io.IOException;

public class DeviceDataCollectionSettings {

    private static String logTag = DeviceDataCollectionSettings.class.getSimpleName();
    protected static String prefsKey = "pisCoreEngineDeviceDataCollectionConfigPreferencesKey";

    protected static String savedKey = "pisIsSettingsSavedKey";
    protected static String uploadUrlKey = "pisUploadUrlKey";

    protected static String jsonUploadUrl = "uploadUrl";
    protected static String jsonBackground = "background";
    protected static String jsonForeground = "foreground";

    private String uploadUrl;
    /**
     * Null when the JSON had no "background" member or nothing was stored for it.
     */
    private BackgroundIntervalSettings background;
    private ForegroundIntervalSettings foreground;

    public DeviceDataCollectionSettings() {

        setDefaults();
    }

    /**
     * A null reader leaves all three fields null. An IOException in this object's own members is
     * logged and leaves earlier members set; failures inside a nested object are caught and logged
     * by that object's constructor instead.
     */
    public DeviceDataCollectionSettings(final JsonReader reader) {

        setDefaults();

        if (reader != null) {

            try {

                parseJson(reader);

            } catch (IOException e) {
                Log.e("PI (intern)", logTag + ":problem to parse Location' settings: " + e.getMessage());
            }
        }
    }

    /**
     * Returns null for a null context or when save has never run. The nested settings load
     * independently, and each may be null when its own file was never saved or has been cleared.
     */
    public static DeviceDataCollectionSettings load(final Context context) {

        DeviceDataCollectionSettings settings = null;
        if (context != null) {

            SharedPreferences prefs = context.getSharedPreferences(context.getApplicationInfo().packageName + "." + prefsKey, Context.MODE_PRIVATE);

            Boolean isSaved = prefs.getBoolean(savedKey, false);

            if (isSaved) {
                settings = new DeviceDataCollectionSettings();
                settings.setUploadUrl(prefs.getString(uploadUrlKey, null));
                settings.setForeground(ForegroundIntervalSettings.load(context));
                settings.setBackground(BackgroundIntervalSettings.load(context));
            }
        }

        return settings;
    }

    /**
     * Clears the two nested files, then this one; each clear is its own asynchronous apply.
     */
    public static void clearSettings(final Context context) {

        BackgroundIntervalSettings.clearSettings(context);
        ForegroundIntervalSettings.clearSettings(context);

        SharedPreferences prefs = context.getSharedPreferences(context.getApplicationInfo().packageName + "." + prefsKey, Context.MODE_PRIVATE);

        if (prefs != null) {
            prefs.edit().clear().apply();
        }

    }

    private void setDefaults() {

        setBackground((BackgroundIntervalSettings) null);
        setForeground((ForegroundIntervalSettings) null);
        setUploadUrl((String) null);
    }

    public BackgroundIntervalSettings getBackground() {
        return background;
    }

    /**
     * Reads one object. "background" and "foreground" must be JSON objects: the nested constructor
     * consumes the whole nested object from the shared reader, so this loop resumes at the next
     * member. Each occurrence builds a fresh nested object from defaults, so a repeated member
     * replaces the earlier one rather than merging with it.
     */
    public void parseJson(JsonReader reader) throws IOException {

        reader.beginObject();

        while (reader.hasNext()) {

            String name = reader.nextName();
            if (name.trim().equalsIgnoreCase(jsonUploadUrl)) {

                this.setUploadUrl(reader.nextString());
            } else if (name.trim().equalsIgnoreCase(jsonBackground)) {
                this.setBackground(new BackgroundIntervalSettings(reader, jsonBackground));
            } else if (name.trim().equalsIgnoreCase(jsonForeground)) {
                this.setForeground(new ForegroundIntervalSettings(reader, jsonForeground));
            } else {
                // ignore this one, get next
                reader.skipValue();
            }
        }
        reader.endObject();
    }

    public void setBackground(final BackgroundIntervalSettings config) {
        this.background = config;
    }

    public void setForeground(final ForegroundIntervalSettings config) {
        this.foreground = config;
    }

    public void setUploadUrl(final String value) {
        this.uploadUrl = value;
    }

    public ForegroundIntervalSettings getForeground() {
        return foreground;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    /**
     * The URL and saved flag are applied before the nested saves. Each write is a separate apply,
     * so the three files are updated independently. A null URL is removed from the file rather
     * than stored, and load returns it as null.
     */
    public void save(final Context context) {

        context.getSharedPreferences(context.getApplicationInfo().packageName + "." + prefsKey, Context.MODE_PRIVATE)
                .edit()
                .putString(uploadUrlKey, getUploadUrl())
                .putBoolean(savedKey, true)
                .apply();

        // Clearing when null keeps storage matching memory; otherwise a nested file from an
        // earlier save would come back on the next load.
        if (getBackground() != null) {
            getBackground().save(context);
        }
        else {
            BackgroundIntervalSettings.clearSettings(context);
        }

        if (getForeground() != null) {
            getForeground().save(context);
        }
        else {
            ForegroundIntervalSettings.clearSettings(context);
        }
    }

    @Override
    public String toString() {
        return "PISDataCollectionDeviceSettings{" +
                "\n" +
                "uploadUrl='" + uploadUrl + '\'' +
                ",\n" +
                "backgroundInterval=" + background +
                ",\n" +
                "foregroundInterval=" + foreground +
                '}';
    }
}
