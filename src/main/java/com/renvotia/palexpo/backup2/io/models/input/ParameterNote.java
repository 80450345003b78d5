/*
 * A note as sent inside a favorite: its id, type and text, plus the names of its image and
 * recording files, all copied from a NoteRow.
 */
package com.renvotia.palexpo.backup2.io.models.input;

import com.renvotia.palexpo.models.notes.NoteRow;

public class ParameterNote {
    public int client_side_id;
    public String type;
    public String desc_note;

    public String image_filename;
    public String record_filename;
    public ParameterNote(NoteRow p) {

        // A null row leaves client_side_id at 0 and the strings null, and Gson leaves those
        // strings out.
        if(p!=null) {
            this.client_side_id = p.getId();
            this.type = p.getType();
            this.desc_note = p.getDescription();
            this.image_filename = p.getImage_filename();
            this.record_filename = p.getRecord_filename();
        }
    }
}
