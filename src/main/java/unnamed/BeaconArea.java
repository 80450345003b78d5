/*
 * Holds one beacon area as a plain mutable record: a latitude, a longitude, a buffer value and a
 * beacon id, plus public static strings that name a key for each value. A new instance starts
 * unset, with NaN coordinates and buffer and an id of -1.
 */
package unnamed;

public class BeaconArea {

    private static String tag = BeaconArea.class.getSimpleName();
    private double latitude;
    private double longitude;
    private double buffer;
    private int beaconId;
    public static String BEACON_AREA="beaconarea";
    public static String ID_KEY="id_beaconarea";
    public static String LATITUDE_KEY="latitude";
    public static String LONGITUDE_KEY="longitude";
    public static String BUFFER_KEY="buffer";



    public BeaconArea() {
        this.reset();
    }

    /**
     * NaN and -1 mark the unset state; test the doubles with Double.isNaN, since NaN never
     * compares equal to itself.
     */
    private void reset() {
        setBeaconId(-1);
        this.setBuffer(Double.NaN);
        this.setLatitude(Double.NaN);
        this.setLongitude(Double.NaN);
    }

    public double getBuffer() {
        return buffer;
    }

    public void setBuffer(double buffer) {
        this.buffer = buffer;
    }

    public void setBeaconId(int beaconId) {
        this.beaconId = beaconId;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
