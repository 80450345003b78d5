/*
 * Maps the CATEGORIES_EXPOSANTS table, which links a category id to an exhibitor id; it extends
 * Model directly, so MyModel's lookup helpers don't apply.
 */
package com.renvotia.palexpo.models.congress;

import se.emilsjolander.sprinkles.Model;
import se.emilsjolander.sprinkles.annotations.Column;
import se.emilsjolander.sprinkles.annotations.Key;
import se.emilsjolander.sprinkles.annotations.Table;

@Table("CATEGORIES_EXPOSANTS")
public class CategoryExhibitor extends Model {

    @Column("ID_CAT")
    @Key
    public int id;

    @Column("ID_EXPOSANT")
    public int idExhibitor;
}
