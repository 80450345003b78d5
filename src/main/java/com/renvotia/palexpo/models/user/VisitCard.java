package com.renvotia.palexpo.models.user;

import com.renvotia.palexpo.models.MyModel;

import se.emilsjolander.sprinkles.annotations.Column;
import se.emilsjolander.sprinkles.annotations.Key;
import se.emilsjolander.sprinkles.annotations.Table;

/**
 * The visitor's visit card (dossier de visite), the row the user's notes and the user row point
 * to through ID_DOSS_VISITE. There is one, id 1.
 */
@Table("DOSSIER_VISITE")
public class VisitCard extends MyModel {

    public static final int FIRST_VISIT_CARD_ID = 1;
    private static VisitCard mInstance;

    @Column("ID_DOSS_VISITE")
    @Key
    private int id = FIRST_VISIT_CARD_ID;

    /**
     * The stored visit card, or a new one (not saved yet) when there is none.
     */
    public static VisitCard getInstance() {
        if (mInstance == null) {
            mInstance = (VisitCard) MyModel.oneById(VisitCard.class, FIRST_VISIT_CARD_ID);
            if (mInstance == null) {
                mInstance = new VisitCard();
            }
        }
        return mInstance;
    }
}
