package com.renvotia.palexpo.models.notes.save;

import com.renvotia.palexpo.models.notes.NoteRow;

/**
 * One note in the saved visit file (JSON through Gson).
 */
public class SaveNote {
    public int id;
    public String type;
    public String description;
    public String image_filename;
    public String record_filename;

    public SaveNote(NoteRow note) {
        this.id = note.getId();
        this.type = note.getType();
        this.description = note.getDescription();
        this.image_filename = note.getImage_filename();
        this.record_filename = note.getRecord_filename();
    }
}
