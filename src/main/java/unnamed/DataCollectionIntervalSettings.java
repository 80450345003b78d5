/*
 * Base for the interval settings classes: holds a collection interval and an upload interval,
 * starts them at defaults, and can overlay them from a JSON object. It has no storage of its own.
 * Each subclass adds load, save and clearSettings against its own preferences file, using the two
 * key names defined here.
 */
package unnamed;

import android.util.JsonReader;
import android.util.Log;

import java.io.IOException;

public class DataCollectionIntervalSettings {

    private static String logTag = DataCollectionIntervalSettings.class.getSimpleName();
    /**
     * Inherited by every subclass, so all their files use the same key names; the files differ,
     * not the keys.
     */
    protected static String collectionIntervalKey = "pisCollectionIntervalKey";
    protected static String uploadIntervalKey = "pisUploadIntervalKey";

    protected static String jsonCollectionInterval = "collectionInterval";
    protected static String jsonUploadInterval = "uploadInterval";

    private float collectionInterval;
    private float uploadInterval;

    public DataCollectionIntervalSettings() {
        setDefaults();
    }

    /**
     * jsonName only labels the error log, and that log omits the exception's message. Values
     * parsed before an IOException remain; the rest keep their defaults.
     */
    public DataCollectionIntervalSettings(final JsonReader reader, final String jsonName) {
        setDefaults();

        if (reader != null) {

            try {

                parseJson(reader);

            } catch (IOException e) {
                Log.e("PI (intern)", logTag + ": error parse json:" + jsonName);
            }
        }
    }

    /**
     * Applied before any JSON is read, so absent members stay at 2 and 900.
     */
    private void setDefaults() {

        setCollectionInterval(2);
        setUploadInterval(900);
    }

    public float getCollectionInterval() {
        return collectionInterval;
    }

    public void setCollectionInterval(final float value) {
        collectionInterval = value;
    }

    /**
     * Values are read as numbers, so fractions are accepted. They are stored as float, which holds
     * integers exactly only up to 16,777,216 (2^24).
     */
    public void parseJson(JsonReader reader) throws IOException {

        // Consumes exactly one object, so an enclosing parser sharing this reader continues at its
        // own next member.
        reader.beginObject();

        while (reader.hasNext()) {

            String name = reader.nextName();
            if (name.trim().equalsIgnoreCase(jsonUploadInterval)) {
                this.setUploadInterval((float)reader.nextDouble());
            } else if (name.trim().equalsIgnoreCase(jsonCollectionInterval)) {
                this.setCollectionInterval((float)reader.nextDouble());
            } else {
                // ignore this one, get next
                reader.skipValue();
            }
        }
        reader.endObject();
    }

    public float getUploadInterval() {
        return uploadInterval;
    }

    public void setUploadInterval(final float value) {
        uploadInterval = value;
    }

    @Override
    public String toString() {
        return "PISDataCollectionIntervalSettings{" +
                "\n" +
                "_collectionInterval=" + collectionInterval +
                ",\n" +
                "_uploadInterval=" + uploadInterval +
                '}';
    }
}
