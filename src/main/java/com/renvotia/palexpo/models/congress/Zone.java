/*
 * Maps a ZONES row as an id and a name, which Space.getZone resolves by ID_ZONE.
 */
package com.renvotia.palexpo.models.congress;

import com.renvotia.palexpo.models.MyModel;

import se.emilsjolander.sprinkles.annotations.Column;
import se.emilsjolander.sprinkles.annotations.Key;
import se.emilsjolander.sprinkles.annotations.Table;

@Table("ZONES")
public class Zone extends MyModel {

    @Key
    @Column("ID_ZONE")
    public int id;

    @Column("NOM_ZONE")
    public String name;

}
