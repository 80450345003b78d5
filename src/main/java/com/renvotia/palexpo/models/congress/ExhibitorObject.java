package com.renvotia.palexpo.models.congress;

import se.emilsjolander.sprinkles.Model;
import se.emilsjolander.sprinkles.annotations.Column;
import se.emilsjolander.sprinkles.annotations.Key;
import se.emilsjolander.sprinkles.annotations.Table;

/**
 * This table doesn't contain Exhibitor's object itself, it's just a representation
 * of a relationship between an Exhibitor and an object of a given type.
 */
@Table("EXPOSANTS_OBJECTS")
public class ExhibitorObject extends Model {
    /**
     * Id of the Exhibitor
     */
    @Column("ID_EXPOSANT")
    @Key
    public int id;
    /**
     * Id of the related object, its type is denoted in typeObject
     */
    @Column("ID_OBJECT")
    public int idObject;
    /**
     * Type of the related object, e.g. PRODUCTS.
     */
    @Column("TYPE_OBJECT")
    public String typeObject;

}
