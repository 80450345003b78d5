package com.renvotia.palexpo.models.congress;

import com.renvotia.palexpo.models.MyModel;

import se.emilsjolander.sprinkles.ManyQuery;
import se.emilsjolander.sprinkles.annotations.Column;
import se.emilsjolander.sprinkles.annotations.Key;
import se.emilsjolander.sprinkles.annotations.Table;

/**
 * Each row ties one keyword to one exhibitor, and the same name can appear in several rows.
 */
@Table("MOTS_CLES_EXPOSANTS")
public class KeywordExhibitor extends Keyword {

    /**
     * Id of the keywordExhibitor
     */
    @Column("ID_MOT_E")
    @Key
    public int id;

    /**
     * Id of the Exhibitor for which this keyword has been assigned to.
     */
    @Column("ID_EXPOSANT")
    public int idExhibitor;
    /**
     * Name of the keyword
     */
    @Column("MOT_CLE_E")
    public String name;

    /**
     * Keyword is visible
     */
    @Column("VISIBLE_E")
    public boolean isVisible;

    /**
     * Keyword is payant
     */
    @Column("PAYANT_E")
    private boolean hasPaid;

    @Override
    public String getName() {
        // A null column value becomes an empty string in the field, so later calls and the tag
        // cloud never see null.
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

    public static ManyQuery<KeywordExhibitor> many(String where) {
        // Narrows the generic query to this class; the where clause goes to MyModel.many as given.
        return (ManyQuery<KeywordExhibitor>) MyModel.many(KeywordExhibitor.class, where);
    }

}
