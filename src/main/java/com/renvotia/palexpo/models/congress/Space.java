/*
 * Maps a SALLES row describing a room with its labels, corridor and zone, and resolves its Zone on
 * demand through Congress.
 */
package com.renvotia.palexpo.models.congress;

import com.renvotia.palexpo.models.MyModel;

import se.emilsjolander.sprinkles.annotations.Column;
import se.emilsjolander.sprinkles.annotations.Key;
import se.emilsjolander.sprinkles.annotations.Table;

@Table("SALLES")
public class Space extends MyModel {

    public static final String TAG = Space.class.getSimpleName();

    @Column("ID_SALLE")
    @Key
    public int id;

    @Column("LABEL_SALLE")
    public String label;

    @Column("NOM_SALLE")
    public String name;

    @Column("NOM_USAGE")
    public String nameUse;

    @Column("NOM_ALLEE")
    public String nameCorridor;

    @Column("ID_ALLEE")
    public String idCorridor;

    @Column("ID_ZONE")
    public int idZone;
    private Zone zone;

    public Zone getZone() {

        // The zone is fetched once by idZone and cached; a null result is not cached, so the
        // lookup repeats on later calls.
        if(zone==null){
            zone = Congress.getInstance().getZoneById(idZone);
        }

        return zone;
    }
}
