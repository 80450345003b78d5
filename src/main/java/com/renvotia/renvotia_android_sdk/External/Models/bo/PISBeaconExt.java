/*
 * Holds a beacon's Bluetooth device, identifiers, signal values and scan settings as a Parcelable
 * value, so it can be passed between Android components. Each constructor first applies the
 * resetFields sentinels. The copy and Parcel constructors then overwrite every field. The Parcel
 * constructor and writeToParcel must list the fields in the same order, and that order is not the
 * declaration order: maverage comes before mloc in the parcel.
 */
package com.renvotia.renvotia_android_sdk.External.Models.bo;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

public class PISBeaconExt implements Parcelable
{
    /**
     * Held by reference: the copy constructor makes the copy point at the same BluetoothDevice
     * object, and the parcel stores it through writeParcelable.
     */
    private BluetoothDevice device;
    private String uuid;
    private int minor;
    private int major;
    private double rssi;
    private double txpower;
    private String code;
    private int beacon1;
    private int mscan;
    private int mloc;
    private int maverage;
    /**
     * Defaults to Integer.MAX_VALUE, unlike the other int settings, which default to -1 or 0.
     */
    private int max_beacons;
    private int control_1;
    private int control_3;
    private double ctrl1_seuil;
    private double ctrl3_seuil;
    private double scanTime;
    private String info;

    public PISBeaconExt()
    {
        resetFields();
    }

    /**
     * Unset markers: -1 for minor, major, beacon1, mscan, mloc and maverage, NaN for every double,
     * null for device and strings, 0 for control_1 and control_3, and Integer.MAX_VALUE for
     * max_beacons. Test the doubles with Double.isNaN, since NaN never equals itself.
     */
    private void resetFields()
    {
        this.set_device(null);
        this.set_uuid(null);
        this.set_minor(-1);
        this.set_major(-1);
        this.set_rssi(Double.NaN);
        this.set_txpower(Double.NaN);
        this.set_code(null);
        this.set_beacon1(-1);
        this.set_mscan(-1);
        this.set_mloc(-1);
        this.set_maverage(-1);
        this.set_max_beacons(Integer.MAX_VALUE);
        this.set_control_1(0);
        this.set_control_3(0);
        this.set_ctrl1_seuil(Double.NaN);
        this.set_ctrl3_seuil(Double.NaN);
        this.set_scanTime(Double.NaN);
        this.set_info(null);
    }

    /**
     * Copies field by field, and a null source leaves the reset defaults. Numbers are copied by
     * value, while the strings and the device are shared references to the source's objects.
     */
    public PISBeaconExt(final PISBeaconExt from)
    {
        resetFields();

        if (from != null)
        {
            this.set_device(from.get_device());
            this.set_uuid(from.get_uuid());
            this.set_minor(from.get_minor());
            this.set_major(from.get_major());
            this.set_rssi(from.get_rssi());
            this.set_txpower(from.get_txpower());
            this.set_beacon1(from.get_beacon1());
            this.set_mscan(from.get_mscan());
            this.set_maverage(from.get_maverage());
            this.set_mloc(from.get_mloc());
            this.set_code(from.get_code());
            this.set_max_beacons(from.get_max_beacons());
            this.set_control_1(from.get_control_1());
            this.set_control_3(from.get_control_3());
            this.set_ctrl1_seuil(from.get_ctrl1_seuil());
            this.set_ctrl3_seuil(from.get_ctrl3_seuil());
            this.set_scanTime(from.get_scanTime());
            this.set_info(from.get_info());
        }
    }

    //Utiliser pour Parcelable
    PISBeaconExt(Parcel in)
    {
        resetFields();

        // Reads must follow writeToParcel exactly: device, uuid, minor, major, rssi, txpower,
        // beacon1, mscan, maverage, mloc, code, max_beacons, control_1, control_3, the two
        // thresholds, scanTime, info. Swapping two reads of the same type silently mixes values. A
        // type mismatch shifts every later read.
        this.set_device((BluetoothDevice) in.readParcelable(null));
        this.set_uuid(in.readString());
        this.set_minor(in.readInt());
        this.set_major(in.readInt());
        this.set_rssi(in.readDouble());
        this.set_txpower(in.readDouble());
        this.set_beacon1(in.readInt());
        this.set_mscan(in.readInt());
        this.set_maverage(in.readInt());
        this.set_mloc(in.readInt());
        this.set_code(in.readString());
        this.set_max_beacons(in.readInt());
        this.set_control_1(in.readInt());
        this.set_control_3(in.readInt());
        this.set_ctrl1_seuil(in.readDouble());
        this.set_ctrl3_seuil(in.readDouble());
        this.set_scanTime(in.readDouble());
        this.set_info(in.readString());
    }

    @Override
    public int describeContents()
    {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    public int get_beacon1()
    {
        return beacon1;
    }

    public String get_code()
    {
        return code;
    }

    public int get_control_1()
    {
        return control_1;
    }

    public int get_control_3()
    {
        return control_3;
    }

    public double get_ctrl1_seuil()
    {
        return ctrl1_seuil;
    }

    public double get_ctrl3_seuil()
    {
        return ctrl3_seuil;
    }

    public BluetoothDevice get_device()
    {
        return device;
    }

    public String get_info()
    {
        return info;
    }

    public int get_major()
    {
        return major;
    }

    public int get_maverage()
    {
        return maverage;
    }

    public int get_max_beacons()
    {
        return max_beacons;
    }

    public int get_minor()
    {
        return minor;
    }

    public int get_mloc()
    {
        return mloc;
    }

    public int get_mscan()
    {
        return mscan;
    }

    public double get_rssi()
    {
        return rssi;
    }

    public double get_scanTime()
    {
        return scanTime;
    }

    public double get_txpower()
    {
        return txpower;
    }

    public String get_uuid()
    {
        return uuid;
    }

    public void set_beacon1(int beacon1)
    {
        this.beacon1 = beacon1;
    }

    public void set_code(String code)
    {
        this.code = code;
    }

    public void set_control_1(int control_1)
    {
        this.control_1 = control_1;
    }

    public void set_control_3(int control_3)
    {
        this.control_3 = control_3;
    }

    public void set_ctrl1_seuil(double ctrl1_seuil)
    {
        this.ctrl1_seuil = ctrl1_seuil;
    }

    public void set_ctrl3_seuil(double ctrl3_seuil)
    {
        this.ctrl3_seuil = ctrl3_seuil;
    }

    public void set_device(BluetoothDevice device)
    {
        this.device = device;
    }

    public void set_info(String info)
    {
        this.info = info;
    }

    public void set_major(int major)
    {
        this.major = major;
    }

    public void set_maverage(int maverage)
    {
        this.maverage = maverage;
    }

    public void set_max_beacons(int max_beacons)
    {
        this.max_beacons = max_beacons;
    }

    public void set_minor(int minor)
    {
        this.minor = minor;
    }

    public void set_mloc(int mloc)
    {
        this.mloc = mloc;
    }

    public void set_mscan(int mscan)
    {
        this.mscan = mscan;
    }

    public void set_rssi(double rssi)
    {
        this.rssi = rssi;
    }

    public void set_scanTime(double scanTime)
    {
        this.scanTime = scanTime;
    }

    public void set_txpower(double txpower)
    {
        this.txpower = txpower;
    }

    public void set_uuid(String uuid)
    {
        this.uuid = uuid;
    }

    @Override
    public String toString()
    {
        // Gives Object's default class name and hash code, not any field value, so logs of a
        // beacon show none of its data.
        return super.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // This write order defines the parcel layout that PISBeaconExt(Parcel) reads back. A new
        // field must be added at the same position in both.
        dest.writeParcelable(this.get_device(), Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        dest.writeString(this.get_uuid());
        dest.writeInt(this.get_minor());
        dest.writeInt(this.get_major());
        dest.writeDouble(this.get_rssi());
        dest.writeDouble(this.get_txpower());
        dest.writeInt(this.get_beacon1());
        dest.writeInt(this.get_mscan());
        dest.writeInt(this.get_maverage());
        dest.writeInt(this.get_mloc());
        dest.writeString(this.get_code());
        dest.writeInt(this.get_max_beacons());
        dest.writeInt(this.get_control_1());
        dest.writeInt(this.get_control_3());
        dest.writeDouble(this.get_ctrl1_seuil());
        dest.writeDouble(this.get_ctrl3_seuil());
        dest.writeDouble(this.get_scanTime());
        dest.writeString(this.get_info());
    }

    /**
     * Android finds this static CREATOR field by name to rebuild instances from a Parcel. newArray
     * only allocates null slots.
     */
    public static final Parcelable.Creator<PISBeaconExt> CREATOR = new Parcelable.Creator<PISBeaconExt>()
    {
        @Override
        public PISBeaconExt createFromParcel(Parcel in) {return new PISBeaconExt(in);}

        @Override
        public PISBeaconExt[] newArray(int size)
        {
            return new PISBeaconExt[size];
        }
    };
}
