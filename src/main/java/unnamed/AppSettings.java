/*
 * Holds the app-level event settings: the event date window, event key, time zone id, map zone,
 * and the debug and services flags. It moves them between three forms: built-in defaults, a JSON
 * object read through a JsonReader, and a private SharedPreferences file. Every constructor
 * applies the defaults first, so fields absent from the JSON keep them. save writes all fields
 * plus a saved flag; the static load returns null until that flag exists, and clearSettings
 * empties the file so load returns null again. Dates are held as Date and converted to and from
 * "yyyy-MM-dd" text on each set and save.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.JsonReader;
import android.util.Log;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class AppSettings {

    /**
     * Used only as a prefix in log messages.
     */
    private static String logTag = AppSettings.class.getSimpleName();
    /**
     * Suffix of the preferences file name; load, save and clearSettings each join it to the
     * package name, so all three address the same file.
     */
    protected static String prefsKey = "pisCoreEngineAppConfigPreferencesKey";

    /**
     * save writes this as true; load treats its absence as "nothing stored" and returns null.
     */
    protected static String savedKey = "pisIsSettingsSavedKey";
    protected static String startDateKey = "pisEventStartDateKey";
    protected static String endDateKey = "pisEventEndDateKey";
    protected static String eventKeyKey = "pisEventKeyKey";
    protected static String gmtKey = "pisAppGMTKey";
    protected static String mapZoneKey = "pisMapZoneKey";
    protected static String debugModeKey = "pisDebugModeKey";
    protected static String servicesEnabledKey = "pisServicesEnabled";

    /**
     * JSON member names, matched in parseJson after trimming and ignoring case.
     */
    protected static String jsonEventStartDate = "eventStartDate";
    protected static String jsonEventEndDate = "eventEndDate";
    protected static String jsonEventKey = "eventKey";
    protected static String jsonGmt = "gmt";
    protected static String jsonMapZone = "mapZone";
    protected static String jsonDebugMode = "debugMode";
    protected static String jsonServicesEnabled = "servicesEnabled";

    private String appGMT;
    /**
     * Parsed as midnight of the given day in the default time zone, because each SimpleDateFormat
     * here is built without an explicit zone.
     */
    private Date eventStartDate;
    private Date eventEndDate;
    private String eventKey;
    private int mapZone;
    private boolean debugMode;
    private boolean servicesEnabled;

    public AppSettings() {

        setDefaults();
    }

    /**
     * A null reader gives a pure-defaults object. If parsing fails with an IOException, members
     * read before the failure keep their parsed values and the rest keep the defaults; the error
     * is logged, not rethrown.
     */
    public AppSettings(final JsonReader reader) {

        setDefaults();

        if (reader != null) {

            try {

                parseJson(reader);

            } catch (IOException e) {
                Log.e("PI (intern)", logTag + ":Error to parse App settings json file:" + e.getMessage());
            }
        }
    }

    /**
     * Returns null when save has never run or after clearSettings, so callers must handle null.
     * Fallbacks for keys missing from a saved file partly differ from setDefaults: the time zone
     * id falls back to the device's default zone and servicesEnabled to false, rather than
     * "Europe/Paris" and true.
     */
    public static AppSettings load(final Context context) {

        AppSettings settings = null;

        SharedPreferences prefs = context.getSharedPreferences(context.getApplicationInfo().packageName + "." + prefsKey, Context.MODE_PRIVATE);

        Boolean isSaved = prefs.getBoolean(savedKey, false);

        if (isSaved) {

            settings = new AppSettings();
            settings.setMapZone(prefs.getInt(mapZoneKey, 31));
            settings.setDebugMode(prefs.getBoolean(debugModeKey, false));
            settings.setEventStartDate(prefs.getString(startDateKey, "2015-12-31"));
            settings.setEventEndDate(prefs.getString(endDateKey, "2040-01-01"));
            // A null event key is written by save as a removal, since SharedPreferences treats
            // putString with null that way; this null fallback restores it as null.
            settings.setEventKey(prefs.getString(eventKeyKey, null));
            settings.setAppGMT(prefs.getString(gmtKey, TimeZone.getDefault().getID()));
            settings.setServicesEnabled(prefs.getBoolean(servicesEnabledKey, false));
        }

        return settings;
    }

    public static void clearSettings(final Context context) {

        SharedPreferences prefs = context.getSharedPreferences(context.getApplicationInfo().packageName + "." + prefsKey, Context.MODE_PRIVATE);

        if (prefs != null) {
            // apply() updates the in-memory preferences at once and writes the file in the
            // background, so a load right after already sees the cleared state.
            prefs.edit().clear().apply();
        }
    }

    /**
     * Baseline used by both constructors before any JSON is read; the date strings pass through
     * the same parsers as JSON and stored text.
     */
    private void setDefaults() {

        setMapZone(31);
        setDebugMode(false);
        setEventStartDate("2015-12-31");
        setEventEndDate("2040-01-01");
        setEventKey(null);
        setAppGMT("Europe/Paris");
        setServicesEnabled(true);
    }

    public String getAppGMT() {
        return appGMT;
    }

    public void setMapZone(final int value) {
        mapZone = value;
    }

    /**
     * Expects the reader at the start of an object and consumes it through its closing brace, so
     * an enclosing parser can continue after it. Names are trimmed and compared ignoring case, so
     * " EventKey " matches "eventKey". Unknown members are skipped whole, including nested objects
     * and arrays, and a repeated member overwrites the earlier value.
     */
    public void parseJson(JsonReader reader) throws IOException {

        reader.beginObject();

        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.trim().equalsIgnoreCase(jsonEventStartDate)) {
                setEventStartDate(reader.nextString());
            } else if (name.trim().equalsIgnoreCase(jsonEventEndDate)) {
                setEventEndDate(reader.nextString());
            } else if (name.trim().equalsIgnoreCase(jsonEventKey)) {
                setEventKey(reader.nextString());
            } else if (name.trim().equalsIgnoreCase(jsonGmt)) {
                setAppGMT(reader.nextString());
            } else if (name.trim().equalsIgnoreCase(jsonMapZone)) {
                // Must be a number that fits an int exactly; a fraction such as 31.5 makes nextInt
                // throw.
                setMapZone(reader.nextInt());
            } else if (name.trim().equalsIgnoreCase(jsonDebugMode)) {
                setDebugMode(reader.nextBoolean());
            } else if (name.trim().equalsIgnoreCase(jsonServicesEnabled)) {
                setServicesEnabled(reader.nextBoolean());
            } else {
                // ignore this one, get next
                reader.skipValue();
            }
        }
        reader.endObject();
    }

    public void setAppGMT(String appGMT) {
        this.appGMT = appGMT;
    }

    public void setDebugMode(final boolean value) {
        debugMode = value;
    }

    public String getEventKey() {
        return eventKey;
    }

    public void setEventKey(final String value) {
        eventKey = value;
    }

    public void setServicesEnabled(final boolean value) {
        servicesEnabled = value;
    }

    public Date getEventStartDate() {
        return eventStartDate;
    }

    /**
     * Writes every field and the saved flag through one editor, so load never sees the flag
     * without the values from the same call. Dates are stored as "yyyy-MM-dd", which drops any
     * time of day: a start of 2020-05-01 13:00 reloads as 2020-05-01 00:00. apply() writes the
     * file asynchronously.
     */
    public void save(final Context context) {

        context.getSharedPreferences(context.getApplicationInfo().packageName + "." + prefsKey, Context.MODE_PRIVATE)
                .edit()
                .putInt(mapZoneKey, getMapZone())
                .putBoolean(debugModeKey, isDebugMode())
                .putString(startDateKey, getEventStartDateString())
                .putString(endDateKey, getEventEndDateString())
                .putString(eventKeyKey, getEventKey())
                .putString(gmtKey, getAppGMT())
                .putBoolean(servicesEnabledKey, isServicesEnabled())
                .putBoolean(savedKey, true)
                .apply();
    }

    /**
     * The parser is lenient, so "2040-13-01" rolls over to 2041-01-01, and any trailing text after
     * a valid date is ignored. On a parse failure the error is logged and the date becomes 1000 ms
     * after the epoch, 100 ms later than the start date's 900 ms fallback.
     */
    public void setEventEndDate(final String value) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        try {
            eventEndDate = df.parse(value);
        } catch (ParseException e) {
            Log.e("PI (intern)", logTag + ": " + e.getMessage());
            eventEndDate = new Date();
            eventEndDate.setTime(1000L);
        }
    }

    public int getMapZone() {
        return mapZone;
    }

    public void setEventStartDate(final String value) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        try {
            eventStartDate = df.parse(value);
        } catch (ParseException e) {
            Log.e("PI (intern)", logTag + ": " + e.getMessage());
            eventStartDate = new Date();
            eventStartDate.setTime(900L);
        }
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    /**
     * Returns the instant 86,400,000 ms (24 hours) after the stored end date, so the last event
     * day counts as included under a strict "before" test. For example, the default end of
     * 2040-01-01 00:00 gives 2040-01-02 00:00. On a day when the local clock shifts, the result is
     * 24 hours later rather than the next local midnight.
     */
    public Date getEventEndDateExclusive() {
        Date result = eventEndDate;
        // A null end date is passed through as null.
        if (eventEndDate != null) {
            final long until = eventEndDate.getTime() + (long)86400000;
            result = new Date(until);
        }
        return result;
    }

    /**
     * Formats in the default time zone, the same zone the setters parse in, so the text parses
     * back to the same date.
     */
    public String getEventEndDateString() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        return df.format(eventEndDate);
    }

    public String getEventStartDateString() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        return df.format(eventStartDate);
    }

    public boolean isServicesEnabled() {
        return servicesEnabled;
    }

    @Override
    public String toString() {
        // Debug text only; dates appear in Date.toString form, not the stored "yyyy-MM-dd" form.
        return "PISAppSettings{" +
                "\n" +
                "_appGMT='" + appGMT + '\'' +
                ",\n" +
                "_eventStartDate=" + eventStartDate +
                ",\n" +
                "_eventEndDate=" + eventEndDate +
                ",\n" +
                "_eventKey='" + eventKey + '\'' +
                ",\n" +
                "_mapZone=" + mapZone +
                ",\n" +
                "_debugMode=" + debugMode +
                ",\n" +
                "_servicesEnabled=" + servicesEnabled +
                '}';
    }
}
