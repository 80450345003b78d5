/*
 * Maps rows of the STANDS table to booths and looks up each booth's zone through Congress when it
 * is first asked for.
 */
package com.renvotia.palexpo.models.congress;

import com.renvotia.palexpo.models.MyModel;

import se.emilsjolander.sprinkles.annotations.Column;
import se.emilsjolander.sprinkles.annotations.Key;
import se.emilsjolander.sprinkles.annotations.Table;

@Table("STANDS")
public class Booth extends MyModel {

    public final static String TAG = Booth.class.getSimpleName();

    @Column("ID_STAND") @Key
    public int id;
    @Column("LABEL_STAND")
    public String label;
    @Column("NOM_STAND")
    private String name;
    @Column("NOM_USAGE")
    public String nameUse;
    @Column("ID_ZONE")
    public int idZone;
    @Column("ID_ALLEE")
    public String idCorridor;
    @Column("NOM_ALLEE")
    public String nameCorridor;

    private Zone zone;

    /**
     * Caches the zone found for idZone; if the lookup returns null, the next call tries again.
     */
    public Zone getZone() {
        if (zone == null) {
            zone = Congress.getInstance().getZoneById(this.idZone);
        }
        return zone;
    }

    /**
     * A null or empty name is stored back as an empty string, so this getter never returns null;
     * getName does the same for nameUse.
     */
    public String getInternalName() {
        if (this.name == null || this.name.length()==0) {
            this.name = "";
        }
        return name;
    }

    public String getName() {
        if (this.nameUse == null || this.nameUse.length() == 0) {
            this.nameUse = "";
        }
        return nameUse;
    }

    public static Booth oneById(int id) {
        return (Booth)MyModel.oneById(Booth.class, id);
    }
}
