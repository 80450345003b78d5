/*
 * Sprinkles model of the RELATIONSHIPS table, linking two objects, each given as a type string
 * plus numeric id, under a relationship type.
 */
package com.renvotia.palexpo.models.congress;

import com.renvotia.palexpo.models.MyModel;

import se.emilsjolander.sprinkles.annotations.Column;
import se.emilsjolander.sprinkles.annotations.Key;
import se.emilsjolander.sprinkles.annotations.Table;

@Table("RELATIONSHIPS")
public class Relationship extends MyModel {

    private static final String TAG = Contact.class.getSimpleName();


    @Column("TYPE")
    @Key
    public String type;

    @Column("TYPE_OBJECT1")
    @Key
    public String type_object1;

    @Column("ID_OBJECT1")
    @Key
    public int id_object1;

    @Column("TYPE_OBJECT2")
    @Key
    public String type_object2;

    @Column("ID_OBJECT2")
    @Key
    public int id_object2;

}
