/*
 * Describes one package by name, size and version as a Parcelable value, the element type of the
 * list passed to notifyExtDataAvailableToDownload. The Parcel constructor and writeToParcel must
 * keep the order name, size, version.
 */
package com.renvotia.renvotia_android_sdk.External.Models.bo;

import android.os.Parcel;
import android.os.Parcelable;

public class PISPackageDetails implements Parcelable
{
    private String name;
    private long size;
    private int version;

    public PISPackageDetails(String name, long size, int version)
    {
        this.name = name;
        this.size = size;
        this.version = version;
    }

    PISPackageDetails(Parcel in)
    {
        resetFields();

        this.setName(in.readString());
        this.setSize(in.readLong());
        this.setVersion(in.readInt());
    }

    /**
     * Unset markers: null name, size 0 and version -1. The public constructor does not call this
     * and assigns its arguments directly.
     */
    private void resetFields()
    {
        this.name = null;
        this.size = 0;
        this.version = -1;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public String getName()
    {
        return name;
    }

    public long getSize()
    {
        return size;
    }

    public int getVersion()
    {
        return version;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setSize(long size)
    {
        this.size = size;
    }

    public void setVersion(int version)
    {
        this.version = version;
    }

    /**
     * Lists version before size, unlike the parcel order, which writes size first.
     */
    @Override
    public String toString()
    {
        return "PISPackageDetails" +
                "\n{" +
                "\nname='" + name + '\'' +
                ",\nversion=" + version +
                ",\nsize=" + size +
                '}';
    }

    /**
     * The long size must stay between the string and the int here, as the Parcel constructor reads
     * it back with readLong in that slot.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this.getName());
        dest.writeLong(this.getSize());
        dest.writeInt(this.getVersion());
    }

    /**
     * Android finds this static field by name to rebuild instances. newArray only allocates null
     * slots.
     */
    public static final Parcelable.Creator<PISPackageDetails> CREATOR = new Parcelable.Creator<PISPackageDetails>()
    {
        @Override
        public PISPackageDetails createFromParcel(Parcel in) {return new PISPackageDetails(in);}

        @Override
        public PISPackageDetails[] newArray(int size)
        {
            return new PISPackageDetails[size];
        }
    };
}
