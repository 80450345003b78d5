/*
 * Holds one position as projected and geographic coordinates, plus floor, altitude, accuracy,
 * bearing, type and a timestamp, as a Parcelable value. Each constructor starts from resetFields,
 * which marks the numbers as NaN and stamps the current time. It then copies from a LocationFix,
 * another instance or a Parcel. isEmpty combines coordinate validity with the presence of a floor.
 */
package com.renvotia.renvotia_android_sdk.External.Models.bo;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import unnamed.LocationFix;

public class PISPositionExt implements Parcelable
{
    private static String TAG = PISPositionExt.class.getSimpleName();

    private double projx;
    private double projy;
    private double geox;
    private double geoy;
    private String floor;
    private double accuracy;
    private double altitude;
    private double bearing;
    private String type;
    private double timeStamp;   //Timestamp en secondes

    public PISPositionExt()
    {
        this.resetFields();
    }

    //Utiliser pour Parcelable
    PISPositionExt(Parcel in)
    {
        // Reads mirror writeToParcel: six doubles, floor, timeStamp, type, then bearing last. A
        // change on one side must be made at the same position on the other.
        this.resetFields();

        this.set_projx(in.readDouble());
        this.set_projy(in.readDouble());
        this.set_geox(in.readDouble());
        this.set_geoy(in.readDouble());
        this.set_altitude(in.readDouble());
        this.set_accuracy(in.readDouble());
        this.set_floor(in.readString());
        this.set_timeStamp(in.readDouble());
        this.set_type(in.readString());
        this.set_bearing(in.readDouble());
    }

    /**
     * Copies only when from is non-null and its isEmpty returns false, otherwise the NaN defaults
     * remain. Timestamp and bearing are not taken from the fix, so the timestamp stays at
     * construction time and bearing stays NaN. Altitude comes from get_z and floor from
     * get_aliasfloor.
     */
    public PISPositionExt(LocationFix from)
    {
        this.resetFields();

        if (from != null && !from.isEmpty())
        {
            Log.i(TAG, "PIS (intern) Current position found");

            this.set_projx(from.get_x());
            this.set_projy(from.get_y());
            this.set_geox(from.get_geox());
            this.set_geoy(from.get_geoy());
            this.set_altitude(from.get_z());
            this.set_accuracy(from.get_accuracy());
            this.set_floor(from.get_aliasfloor());
            this.set_type(from.get_type());
        }
    }

    /**
     * Copies all ten fields including the source's timestamp, so the copy keeps the original time.
     * A null source leaves the defaults with a fresh timestamp.
     */
    public PISPositionExt(final PISPositionExt from)
    {
        this.resetFields();

        if (from != null)
        {
            this.set_projx(from.get_projx());
            this.set_projy(from.get_projy());
            this.set_geox(from.get_geox());
            this.set_geoy(from.get_geoy());
            this.set_altitude(from.get_altitude());
            this.set_accuracy(from.get_accuracy());
            this.set_floor(from.get_floor());
            this.set_timeStamp(from.get_timeStamp());
            this.set_type(from.get_type());
            this.set_bearing(from.get_bearing());
        }
    }

    private void resetFields()
    {
        set_projx(Double.NaN);
        set_projy(Double.NaN);
        set_geox(Double.NaN);
        set_geoy(Double.NaN);
        set_altitude(Double.NaN);
        set_accuracy(Double.NaN);
        set_bearing(Double.NaN);
        set_floor(null);
        // Milliseconds to whole seconds, rounded to nearest: 12,345,600 ms gives 12,345.6, then
        // 12,346. Math.round returns a long here, widened to double by the setter.
        set_timeStamp(Math.round(System.currentTimeMillis() / 1000.0));
        set_type(LocationFix.TYPE_NOT_DEFINED);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public double get_accuracy()
    {
        return accuracy;
    }

    public double get_altitude()
    {
        return altitude;
    }

    public double get_bearing()
    {
        return bearing;
    }

    public String get_floor()
    {
        return floor;
    }

    public double get_geox()
    {
        return geox;
    }

    public double get_geoy()
    {
        return geoy;
    }

    public double get_projx()
    {
        return projx;
    }

    public double get_projy()
    {
        return projy;
    }

    public double get_timeStamp()
    {
        return timeStamp;
    }

    public String get_type()
    {
        return type;
    }

    public boolean isEmpty()
    {
        // Reads as (both coordinate pairs invalid) or floor null or floor empty, since && binds
        // tighter than ||. A pair is invalid when either of its values is NaN or infinite.
        // Example: geox NaN, projx 3, projy 4, floor "1" gives false. The same values with floor
        // null or "" give true whatever the coordinates.
        return ((Double.isNaN(this.get_geox()) || Double.isInfinite(this.get_geox())) || (Double.isNaN(this.get_geoy()) || Double.isInfinite(this.get_geoy())))
                && ((Double.isNaN(this.get_projx()) || Double.isInfinite(this.get_projx())) || (Double.isNaN(this.get_projy()) || Double.isInfinite(this.get_projy())))
                || this.floor == null || this.floor.isEmpty();
    }

    public void set_accuracy(double accuracy)
    {
        this.accuracy = accuracy;
    }

    public void set_altitude(double altitude)
    {
        this.altitude = altitude;
    }

    public void set_bearing(double bearing)
    {
        this.bearing = bearing;
    }

    public void set_floor(String floor)
    {
        this.floor = floor;
    }

    public void set_geox(double geox)
    {
        this.geox = geox;
    }

    public void set_geoy(double geoy)
    {
        this.geoy = geoy;
    }

    public void set_projx(double projx)
    {
        this.projx = projx;
    }

    public void set_projy(double projy)
    {
        this.projy = projy;
    }

    public void set_timeStamp(double timeStamp)
    {
        this.timeStamp = timeStamp;
    }

    public void set_type(String type)
    {
        this.type = type;
    }

    @Override
    public String toString()
    {
        return "PISPositionExt" +
                "\n{" +
                "\naccuracy=" + accuracy +
                ",\nprojx=" + projx +
                ",\nprojy=" + projy +
                ",\ngeox=" + geox +
                ",\ngeoy=" + geoy +
                ",\naltitude=" + altitude +
                ",\nbearing=" + bearing +
                ",\ntype='" + type + '\'' +
                ",\ntimeStamp=" + timeStamp +
                ",\nfloor='" + floor + '\'' +
                "}\n";
    }

    /**
     * Defines the parcel layout, and the Parcel constructor must read these ten values in this
     * order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeDouble(this.get_projx());
        dest.writeDouble(this.get_projy());
        dest.writeDouble(this.get_geox());
        dest.writeDouble(this.get_geoy());
        dest.writeDouble(this.get_altitude());
        dest.writeDouble(this.get_accuracy());
        dest.writeString(this.get_floor());
        dest.writeDouble(this.get_timeStamp());
        dest.writeString(this.get_type());
        dest.writeDouble(this.get_bearing());
    }

    /**
     * Android finds this static field by name to rebuild instances. newArray only allocates null
     * slots.
     */
    public static final Parcelable.Creator<PISPositionExt> CREATOR = new Parcelable.Creator<PISPositionExt>()
    {
        @Override
        public PISPositionExt createFromParcel(Parcel in) {return new PISPositionExt(in);}

        @Override
        public PISPositionExt[] newArray(int size)
        {
            return new PISPositionExt[size];
        }
    };
}
