/*
 * Represents a location fix: a 3D point extended with geographic coordinates, accuracy, floor
 * data, a type tag, and a timestamp and lifetime used to judge staleness. Every constructor calls
 * resetCoordinates, so any field not given explicitly starts at NaN, -1 or TYPE_NOT_DEFINED, and
 * the timestamp is the current time in seconds. get_distance prefers planar x/y and otherwise
 * falls back to geographic coordinates, handing the other fix to UtmConverter.convertUtmToGeo when
 * its geo values are missing. Fixes cross Android process boundaries as Parcels, so writeToParcel
 * and the Parcel constructor must keep the same field order.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public class LocationFix extends Point3D implements Parcelable {
    /**
     * Values for the type field. TYPE_NOT_DEFINED is also the aliasFloor default set by
     * resetCoordinates.
     */
    public static String TYPE_NOT_DEFINED = "NOT DEFINED";
    public static String TYPE_IBEACON = "IBEACON";
    public static String TYPE_STEP = "STEP";
    public static String TYPE_GPS = "GPS";

    private double geoX;
    private double geoY;
    private double geoZ;
    private double accuracy;
    private int floor;
    private String aliasFloor;
    private int c1;
    private int c2;
    private int mapmatch;
    private String type;
    private double timeStamp;
    private double lifeTime;

    public LocationFix() {
        super();
        resetCoordinates();
    }

    public LocationFix(double uX, double uY) {
        super(uX, uY);
        resetCoordinates();
    }

    public LocationFix(double uX, double uY, double uZ) {
        super(uX, uY, uZ);
        resetCoordinates();
    }

    public LocationFix(double uX, double uY, double uZ, double accuracy, int floor, String aliasFloor) {
        super(uX, uY, uZ);
        resetCoordinates();
        this.set_accuracy(accuracy);
        this.set_floor(floor);
        this.set_aliasfloor(aliasFloor);
    }

    public LocationFix(Point3D point) {
        super(point);
        resetCoordinates();
    }

    /**
     * Resets the defaults first. If loc is null, this class's fields keep those defaults;
     * otherwise every field, including x/y/z, is copied from loc.
     */
    public LocationFix(LocationFix loc) {
        super(loc);
        this.resetCoordinates();

        if (loc != null) {
            this.set_3Dpt(loc.get_x(), loc.get_y(), loc.get_z());
            this.set_geox(loc.get_geox());
            this.set_geoy(loc.get_geoy());
            this.set_geoz(loc.get_geoz());
            this.set_accuracy(loc.get_accuracy());
            this.set_floor(loc.get_floor());
            this.set_c1(loc.get_c1());
            this.set_c2(loc.get_c2());
            this.set_mapmatch(loc.get_mapmatch());
            this.set_aliasfloor(loc.get_aliasfloor());
            this.set_type(loc.get_type());
            this.set_lifeTime(loc.get_lifeTime());
            this.set_timeStamp(loc.get_timeStamp());
        }
    }

    /**
     * Reads values in exactly the order writeToParcel writes them. Any reordering or added field
     * must change both methods together, or values land in the wrong fields.
     */
    public LocationFix(Parcel in) {
        super();
        resetCoordinates();

        this.set_x(in.readDouble());
        this.set_y(in.readDouble());
        this.set_z(in.readDouble());

        this.set_geox(in.readDouble());
        this.set_geoy(in.readDouble());
        this.set_geoz(in.readDouble());

        this.set_accuracy(in.readDouble());
        this.set_floor(in.readInt());
        this.set_aliasfloor(in.readString());
        this.set_c1(in.readInt());
        this.set_c2(in.readInt());
        this.set_mapmatch(in.readInt());
        this.set_type(in.readString());
        this.set_lifeTime(in.readDouble());
        this.set_timeStamp(in.readDouble());
    }

    /**
     * NaN marks unknown coordinates and accuracy, and -1 marks unknown integer fields. The
     * timestamp is whole seconds: 12,345,600 ms becomes 12345.6 and rounds to 12346. A lifetime of
     * 15 means the fix counts as outdated once more than 15 seconds have passed.
     */
    private void resetCoordinates() {
        this.set_geox(Double.NaN);
        this.set_geoy(Double.NaN);
        this.set_geoz(Double.NaN);
        this.set_accuracy(Double.NaN);
        this.set_floor(-1);
        this.set_aliasfloor(TYPE_NOT_DEFINED);
        this.set_c1(-1);
        this.set_c2(-1);
        this.set_mapmatch(-1);
        this.set_type(TYPE_NOT_DEFINED);
        this.set_timeStamp(Math.round(System.currentTimeMillis() / 1000.0));
        this.set_lifeTime(15);
    }

    public double get_accuracy() {
        return accuracy;
    }

    public String get_aliasfloor() {
        return aliasFloor;
    }

    public int get_c1() {
        return c1;
    }

    public int get_c2() {
        return c2;
    }

    /**
     * Returns 1000 when neither the planar path nor the geographic path has complete coordinates.
     * The planar case uses straight-line distance, so x/y differences of 3 and 4 give 5.
     */
    public double get_distance(LocationFix loc, double uZoneUtm) {
        double dDistance = 1000;
        //Calculate distance using Pythagoras
        if (!Double.isNaN(loc.get_x()) && !Double.isNaN(loc.get_y()) && !Double.isNaN(this.get_x()) && !Double.isNaN(this.get_y())) {
            dDistance = Math.sqrt(Math.pow((loc.get_x() - this.get_x()), 2) + Math.pow((loc.get_y() - this.get_y()), 2));
        } else {
            // Conversion is attempted only when loc lacks geo values, and the geo check below runs
            // again afterwards. This fix's own geo values are never converted here.
            if (Double.isNaN(loc.get_geox()) || Double.isNaN(loc.get_geoy())) {
                UtmConverter.convertUtmToGeo(uZoneUtm, loc);
            }

            /* Using Spherical Law of Cosines */
            if (!Double.isNaN(loc.get_geox()) && !Double.isNaN(loc.get_geoy()) && !Double.isNaN(this.get_geox()) && !Double.isNaN(this.get_geoy())) {
                double lat1 = Math.toRadians(this.get_geoy());
                double lat2 = Math.toRadians(loc.get_geoy());
                double lon1 = Math.toRadians(this.get_geox());
                double lon2 = Math.toRadians(loc.get_geox());

                double R = 6367445; //Earth radius (m)
                // The great-circle angle between the two lat/lon points, in radians, is multiplied
                // by the radius, so the result is in metres.
                dDistance = R * Math.acos(Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * Math.cos(lon2 - lon1));
            }
        }

        return dDistance;
    }

    public int get_floor() {
        return floor;
    }

    public double get_geox() {
        return geoX;
    }

    public double get_geoy() {
        return geoY;
    }

    public double get_geoz() {
        return geoZ;
    }

    public double get_lifeTime() {
        return lifeTime;
    }

    public int get_mapmatch() {
        return mapmatch;
    }

    public double get_timeStamp() {
        return timeStamp;
    }

    public String get_type() {
        return type;
    }

    @Override
    public boolean isEmpty() {
        // A fix is empty only if the base point reports empty and its geoX/geoY are not both
        // finite. Geographic data alone is enough to make it non-empty.
        boolean bIsEmpty = false;
        bIsEmpty = super.isEmpty();
        if (bIsEmpty) {
            // valid geographic coordinates make the fix non-empty
            if (!Double.isNaN(this.geoX) && !Double.isNaN(this.geoY) && !Double.isInfinite(this.geoX) && !Double.isInfinite(this.geoY)) {
                bIsEmpty = false;
            }
        }

        return bIsEmpty;
    }

    /**
     * The fix is outdated when the lifetime or timestamp is NaN, or when the elapsed seconds
     * strictly exceed the lifetime. With timestamp 100 and lifetime 15, it is still fresh at 115
     * and outdated at 116.
     */
    public boolean is_outdate() {
        return (Double.isNaN(this.get_lifeTime()) || Double.isNaN(this.get_timeStamp()) || Math.round(System.currentTimeMillis() / 1000.0) - this.get_timeStamp() > this.get_lifeTime());
    }

    public void set_accuracy(double uAccuracy) {
        this.accuracy = uAccuracy;
    }

    public void set_aliasfloor(String aliasfloor) {
        this.aliasFloor = aliasfloor;
    }

    public void set_c1(int uC1) {
        this.c1 = uC1;
    }

    public void set_c2(int uC2) {
        this.c2 = uC2;
    }

    public void set_floor(int uFloor) {
        this.floor = uFloor;
    }

    public void set_geox(double uGeox) {
        this.geoX = uGeox;
    }

    public void set_geoy(double uGeoy) {
        this.geoY = uGeoy;
    }

    public void set_geoz(double uGeoz) {
        this.geoZ = uGeoz;
    }

    public void set_lifeTime(double uLifeTime) {
        this.lifeTime = uLifeTime;
    }

    public void set_mapmatch(int uMapmatch) {
        this.mapmatch = uMapmatch;
    }

    public void set_timeStamp(double uTimestamp) {
        this.timeStamp = uTimestamp;
    }

    public void set_type(String curType) {
        this.type = curType;
    }

    @Override
    public String toString() {
        String sMyStr = super.toString();

        // geoY is printed as latitude and geoX as longitude, and the floor shown is aliasFloor
        // rather than the numeric floor.
        return sMyStr + " Lat:" + this.geoY + " Long:" + this.geoX + " acc:" + this.accuracy + " floor:" + this.aliasFloor + " type:" + this.type;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the wire format read back by the Parcel constructor.
        dest.writeDouble(this.get_x());
        dest.writeDouble(this.get_y());
        dest.writeDouble(this.get_z());

        dest.writeDouble(this.get_geox());
        dest.writeDouble(this.get_geoy());
        dest.writeDouble(this.get_geoz());

        dest.writeDouble(this.accuracy);
        dest.writeInt(this.floor);
        dest.writeString(this.aliasFloor);
        dest.writeInt(this.c1);
        dest.writeInt(this.c2);
        dest.writeInt(this.mapmatch);
        dest.writeString(this.get_type());
        dest.writeDouble(this.get_lifeTime());
        dest.writeDouble(this.get_timeStamp());
    }

    /**
     * Android looks up this static CREATOR field to rebuild LocationFix instances from a Parcel.
     * It delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<LocationFix> CREATOR = new Parcelable.Creator<LocationFix>() {
        public LocationFix createFromParcel(Parcel in) {
            return new LocationFix(in);
        }

        public LocationFix[] newArray(int size) {
            return new LocationFix[size];
        }
    };
}
