/*
 * Sprinkles model of the ROLES table, naming an object by numeric id plus type string.
 */
package com.renvotia.palexpo.models.congress;

import com.renvotia.palexpo.models.MyModel;

import se.emilsjolander.sprinkles.annotations.Column;
import se.emilsjolander.sprinkles.annotations.Key;
import se.emilsjolander.sprinkles.annotations.Table;

@Table("ROLES")
public class Role extends MyModel {

    private static final String TAG = Role.class.getSimpleName();

    /**
     * Both columns are keys, so one id may recur with different types.
     */
    @Column("ID_OBJECT")
    @Key
    public int id_object;

    @Column("TYPE_OBJECT")
    @Key
    public String type_object;

}
