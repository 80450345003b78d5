package com.renvotia.palexpo.models.notes.save;

import com.renvotia.palexpo.models.notes.NoteRow;

import java.util.ArrayList;
import java.util.List;

/**
 * One favourite object with its notes in the saved visit file.
 */
public class SaveFavorite {
    public String typeobject;
    public int idObject;
    public List<SaveNote> notes;

    public SaveFavorite(String typeobject, int idObject, List<NoteRow> notes) {
        this.typeobject = typeobject;
        this.idObject = idObject;
        this.notes = new ArrayList<>();
        if (notes != null) {
            for (NoteRow note : notes) {
                this.notes.add(new SaveNote(note));
            }
        }
    }
}
