package com.renvotia.palexpo.models.congress;

import com.renvotia.palexpo.models.MyModel;

import se.emilsjolander.sprinkles.annotations.Column;
import se.emilsjolander.sprinkles.annotations.Key;
import se.emilsjolander.sprinkles.annotations.Table;

/**
 * Each service points to its zone through idZone, and the zone itself is loaded only when getZone
 * is first called.
 */
@Table("SERVICES")
public class Service extends MyModel {
    public static final String TAG = Service.class.getSimpleName();

    /**
     * Id of the service
     */
    @Column("ID_SERVICE")
    @Key
    public int id;

    /**
     * Type of service
     */
    @Column("TYPE_SERVICE")
    public String type;

    /**
     * Id of the Zone where service is located.
     */
    @Column("ID_ZONE")
    public int idZone;

    /**
     * Zone where the service is located
     */
    private Zone zone;


    /**
     * Name of the Service
     */
    @Column("NOM_SERVICE")
    public String name;

    /**
     * Description of the service
     */
    @Column("DESCRIPTION")
    public String description;

    /**
     * Label of the service
     */
    @Column("LABEL_SERVICE")
    public String label;

    /**
     * Service's icon name
     */
    @Column("ICONE_SERVICE")
    public String icon;

    /**
     * The zone is looked up by idZone on first use and cached. A null result is not cached, so the
     * lookup repeats on later calls.
     */
    public Zone getZone() {
        if (zone == null) {
            zone = Congress.getInstance().getZoneById(idZone);
        }
        return zone;
    }

}
