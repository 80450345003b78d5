/*
 * Carries a thematic pathway's id and name as a mutable Parcelable value that can be built empty,
 * from raw values, from a ThematicPathway, or as a copy of another instance. writeToParcel writes
 * the int id and then the string name. The Parcel constructor reads them back in that same order,
 * and CREATOR uses it to rebuild instances.
 */
package com.renvotia.renvotia_android_sdk.External.Models.bo;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.ThematicPathway;

/**
 * POJO thematic pathway (dedicated to extern use)
 */
public class PISThematicPathwayExt implements Parcelable {
    /**
     * -1 after the no-arg constructor; otherwise it holds whatever the caller or the source object
     * supplied.
     */
    private int pathwayId;
    private String pathwayName;

    /**************************************************************************
     *
     * LIFE CYCLES
     *
     **************************************************************************/

    public PISThematicPathwayExt() {
        initDefaults();
    }

    /**
     * Copies both fields through the getters, so the new instance shares the same name String.
     */
    public PISThematicPathwayExt(PISThematicPathwayExt pISThematicPathwayExt) {
        pathwayId = pISThematicPathwayExt.get_id_path();
        pathwayName = pISThematicPathwayExt.get_name_path();
    }

    public PISThematicPathwayExt(int pathwayId, String pathwayName) {
        this.pathwayId = pathwayId;
        this.pathwayName = pathwayName;
    }

    /**
     * Must read in exactly the order writeToParcel writes (int, then string). Swapping either side
     * would misread the parcel.
     */
    public PISThematicPathwayExt(Parcel in) {
        initDefaults();

        set_id_path(in.readInt());
        set_name_path(in.readString());
    }

    /**
     * Takes the id and name straight from the ThematicPathway; a null argument throws a
     * NullPointerException.
     */
    public PISThematicPathwayExt(ThematicPathway thematicPathway) {
        pathwayId = thematicPathway.getId();
        pathwayName = thematicPathway.getName();
    }

    /**************************************************************************
     *
     * ACCESSORS
     *
     **************************************************************************/

    public int get_id_path() {
        return pathwayId;
    }

    public String get_name_path() {
        return pathwayName;
    }

    public void set_id_path(int id_path) {
        this.pathwayId = id_path;
    }

    public void set_name_path(String name_path) {
        this.pathwayName = name_path;
    }

    /**************************************************************************
     *
     * PARCELABLE
     *
     **************************************************************************/

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written into the parcel.
        return 0;
    }

    public static final Creator<PISThematicPathwayExt> CREATOR = new Creator<PISThematicPathwayExt>() {
        @Override
        public PISThematicPathwayExt createFromParcel(Parcel source) {
            return new PISThematicPathwayExt(source);
        }

        @Override
        public PISThematicPathwayExt[] newArray(int size) {
            return new PISThematicPathwayExt[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(get_id_path());
        dest.writeString(get_name_path());
    }

    /**
     * -1 marks an unset id and null an unset name. The Parcel constructor applies them before
     * overwriting both fields.
     */
    private void initDefaults() {
        pathwayId = -1;
        pathwayName = null;
    }
}
