/*
 * Holds one position sample with optional metadata and turns it into a semicolon-separated line.
 * reset marks every field unset, as null or NaN. toCsv writes an empty column for each unset
 * field, so each line has thirteen columns in a fixed order.
 */
package unnamed;

import java.util.Date;

public class LocationRecord {

    private Date timestamp;
    /**
     * Overwritten with the current time on every toCsv call, so it records the most recent export.
     */
    private Date exportedAt;
    private String placeName;
    private double latitude;
    private double longitude;
    private String source;
    private String label;
    private float accuracy;
    private float speed;
    private double altitude;
    private double altitudeAccuracy;
    private float bearing;
    private String comment;

    public LocationRecord() {
        reset();
    }
    /**
     * Longitude comes before latitude here. For example, (t, 2.35, 48.85, name) stores longitude
     * 2.35 and latitude 48.85.
     */
    public LocationRecord(Date timestamp, double lng, double lat,String placeName) {
        reset();
        this.timestamp = timestamp;
        this.longitude = lng;
        this.latitude = lat;
        this.placeName = placeName;

    }

    /**
     * NaN, not 0, marks unset numbers, because 0.0 is a valid coordinate, altitude or speed.
     */
    private void reset() {
        this.timestamp = null;
        this.exportedAt = null;
        this.placeName = null;
        this.latitude = Double.NaN;
        this.longitude = Double.NaN;
        this.source = null;
        this.label = null;
        this.accuracy = Float.NaN;
        this.speed = Float.NaN;
        this.altitude = Double.NaN;
        this.altitudeAccuracy = Double.NaN;
        this.bearing = Float.NaN;
        this.comment = null;
    }

    public String toCsv(){

        // Set just before formatting, so the second column is never empty.
        exportedAt = new Date();
        String out = "";
        // Dates are written as whole seconds since the epoch using integer division, so 1500 ms
        // becomes 1. Text fields are written verbatim.
        out = ((this.timestamp)!=null?this.timestamp.getTime()/1000:"")+";"+
                ((this.exportedAt)!=null?exportedAt.getTime()/1000:"")+";"+
                ((this.placeName)!=null?this.placeName:"")+";"+
                ((!Double.isNaN(this.latitude))?this.latitude:"")+";"+
                ((!Double.isNaN(this.longitude))?this.longitude:"")+";"+
                ((this.source)!=null?this.source:"")+";"+
                ((this.label)!=null?this.label:"")+";"+
                ((!Float.isNaN(this.accuracy))?this.accuracy:"")+";"+
                ((!Float.isNaN(this.speed))?this.speed:"")+";"+
                ((!Double.isNaN(this.altitude))?this.altitude:"")+";"+
                ((!Double.isNaN(this.altitudeAccuracy))?this.altitudeAccuracy:"")+";"+
                ((!Float.isNaN(this.bearing))?this.bearing:"")+";"+
                ((this.comment)!=null?this.comment:"");
        return out;

    }

    /**
     * Passing NaN here or to the other numeric setters makes the field unset again, and it is
     * written as an empty column.
     */
    public void setAltitudeAccuracy(double altitudeAccuracy) {
        this.altitudeAccuracy = altitudeAccuracy;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public void setBearing(float bearing) {
        this.bearing = bearing;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }


    public void setComment(String comment) {
        this.comment = comment;
    }
}
