/*
 * Maps a PRESENTEE_PAR row linking a session to an exhibitor, with the role text; the two ids
 * together form the key.
 */
package com.renvotia.palexpo.models.congress;

import com.renvotia.palexpo.models.MyModel;

import se.emilsjolander.sprinkles.annotations.Column;
import se.emilsjolander.sprinkles.annotations.Key;
import se.emilsjolander.sprinkles.annotations.Table;

@Table("PRESENTEE_PAR")
public class SessionsExhibitors extends MyModel {

    @Key
    @Column("ID_SESSION")
    public int idSession;

    @Key
    @Column("ID_EXPOSANT")
    public int idExposant;

    @Column("ROLE")
    public String rolName;

}
