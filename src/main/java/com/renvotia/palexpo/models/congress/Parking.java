package com.renvotia.palexpo.models.congress;

import com.renvotia.palexpo.models.MyModel;

import se.emilsjolander.sprinkles.annotations.Column;
import se.emilsjolander.sprinkles.annotations.Key;
import se.emilsjolander.sprinkles.annotations.Table;

/**
 * Park, level and section are all keys, so a row stands for one section of one level of a parking.
 */
@Table("PARKINGS")
public class Parking extends MyModel implements Comparable<Parking> {

    public static final String TAG = Parking.class.getSimpleName();
    /**
     * Id of the parking
     */
    @Column("ID_PARK")
    @Key
    public int idPark;

    /**
     * Name of the Parking place
     */
    @Column("NOM_PARK")
    public String nameParking;

    /**
     * Capacity of the parking place
     */
    @Column("CAPA_PARK")
    public int capacityParking;
    /**
     * Id of the parking's level
     */
    @Column("ID_NIV")
    @Key
    public int idLevel;
    /**
     * Name of the parking's level
     */
    @Column("NOM_NIV")
    public String nameLevel;


    /**
     * Capacity of the parking's level
     */
    @Column("CAPA_NIV")
    public int capacityLevel;

    /**
     * Id of the Section
     */
    @Column("ID_SECT")
    @Key
    public int idSection;

    /**
     * Name of the section of the parking place.
     */
    @Column("NOM_SECT")
    public String nameSection;

    /**
     * Capacity of the section
     */
    @Column("CAPA_SECT")
    public int capacitySection;

    @Column("DESCRIPTION")
    public String description;

    @Override
    public int compareTo(Parking another) {
        // Only idPark is compared, so rows for different levels or sections of the same parking
        // compare as equal. A sort keeps them next to each other but does not order them. Integer
        // comparison avoids the overflow that subtracting ids could cause.
        return Integer.valueOf(this.idPark).compareTo(another.idPark);
    }
}
