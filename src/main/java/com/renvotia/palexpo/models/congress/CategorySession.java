/*
 * Maps the CATEGORIES_SESSIONS table, which links a category id to a session id through a plain
 * Sprinkles Model.
 */
package com.renvotia.palexpo.models.congress;

import se.emilsjolander.sprinkles.Model;
import se.emilsjolander.sprinkles.annotations.Column;
import se.emilsjolander.sprinkles.annotations.Key;
import se.emilsjolander.sprinkles.annotations.Table;

@Table("CATEGORIES_SESSIONS")
public class CategorySession extends Model {

    @Column("ID_CAT")
    @Key
    public int id;

    @Column("ID_SESSION")
    public int idSession;
}
