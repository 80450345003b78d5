/*
 * Maps the CATEGORIES_OBJECTS table, which links a category id to an object id and stores text
 * naming the object's type.
 */
package com.renvotia.palexpo.models.congress;

import se.emilsjolander.sprinkles.Model;
import se.emilsjolander.sprinkles.annotations.Column;
import se.emilsjolander.sprinkles.annotations.Key;
import se.emilsjolander.sprinkles.annotations.Table;

@Table("CATEGORIES_OBJECTS")
public class CategoryObject extends Model {

    @Column("ID_CAT")
    @Key
    public int id;

    @Column("ID_OBJECT")
    public int idObject;

    @Column("TYPE_OBJECT")
    public String typeObject;
}
