package com.renvotia.palexpo.models.congress;

import com.renvotia.palexpo.models.MyModel;

import se.emilsjolander.sprinkles.ManyQuery;
import se.emilsjolander.sprinkles.annotations.Column;
import se.emilsjolander.sprinkles.annotations.Key;
import se.emilsjolander.sprinkles.annotations.Table;

/**
 * Each row ties one keyword to one session, and the same name can appear for several sessions.
 */
@Table("MOTS_CLES_SESSIONS")
public class KeywordSession extends Keyword {

    private static final String TAG = KeywordSession.class.getSimpleName();
    /**
     * Id of the KeywordSession
     */
    @Column("ID_MOT_S")
    @Key
    public int id;

    /**
     * Id of the session for which this keyword has been assigned to.
     */
    @Column("ID_SESSION")
    public int idSession;
    /**
     * Name of the KeywordSession
     */
    @Column("MOT_CLE_S")
    public String name;

    /**
     * Keyword is visible at true, false otherwise
     */
    @Column("VISIBLE_S")
    public boolean isVisible;

    /**
     * Keyword is payant
     */
    @Column("PAYANT_S")
    public boolean hasPaid;

    @Override
    public String getName() {
        // A null column value becomes an empty string in the field, so callers such as the tag
        // cloud can use the name without a null check.
        if (name == null) {
            name = "";
        }
        return name;
    }

    @Override
    public boolean isVisible() {
        return isVisible;
    }

    @Override
    public boolean hasPaid() {
        return hasPaid;
    }


    /**
     * Narrows the generic query to this class; the where clause goes to MyModel.many as given.
     */
    public static ManyQuery<KeywordSession> many(String where) {
        return (ManyQuery<KeywordSession>) MyModel.many(KeywordSession.class, where);
    }

}
