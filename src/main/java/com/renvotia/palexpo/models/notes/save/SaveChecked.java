package com.renvotia.palexpo.models.notes.save;

/**
 * One visited ("checked") object in the saved visit file.
 */
public class SaveChecked {
    public String type;
    public int idObject;

    public SaveChecked(String type, int idObject) {
        this.type = type;
        this.idObject = idObject;
    }
}
