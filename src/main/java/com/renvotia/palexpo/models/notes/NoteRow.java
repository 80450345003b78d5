package com.renvotia.palexpo.models.notes;

import com.renvotia.palexpo.models.congress.Congress;
import com.renvotia.palexpo.models.congress.Contact;
import com.renvotia.palexpo.models.congress.Exhibitor;
import com.renvotia.palexpo.models.congress.Product;
import com.renvotia.palexpo.models.congress.Session;
import com.renvotia.palexpo.models.notes.save.SaveNote;

/**
 * One note of a favourite, as NotesManager keeps it: its id, its kind ("WRITTEN", "PICTURE" or
 * "AUDIO"), its text, the media file name of its kind, and the object (type and id) it belongs
 * to. Two rows are equal when their id and object are.
 */
public class NoteRow {

    private int id;
    private String type = "WRITTEN";
    private String description;
    private String image_filename;
    private String record_filename;
    private int idobject = -1;
    private String typeobject;

    public NoteRow(int idObject, String typeObject) {
        this.idobject = idObject;
        this.typeobject = typeObject;
    }

    public NoteRow(NoteRow note) {
        this.id = note.id;
        this.type = note.type;
        this.description = note.description;
        this.image_filename = note.image_filename;
        this.record_filename = note.record_filename;
        this.idobject = note.idobject;
        this.typeobject = note.typeobject;
    }

    /**
     * A note read back from the saved visit; its object is set by the caller.
     */
    public NoteRow(SaveNote note) {
        this.id = note.id;
        this.type = note.type;
        this.description = note.description;
        this.image_filename = note.image_filename;
        this.record_filename = note.record_filename;
    }

    /**
     * The name of the object the note belongs to, "" when it is unknown.
     */
    public String getTitle() {
        String title = null;
        if (typeobject != null) {
            if (typeobject.startsWith("EXPOSANTS.")) {
                Exhibitor exhibitor = Congress.getInstance().getExhibitorById(idobject);
                title = exhibitor != null ? exhibitor.getName() : null;
            } else if (typeobject.startsWith("SESSIONS.")) {
                Session session = Congress.getInstance().getSessionById(idobject);
                title = session != null ? session.getName() : null;
            } else if (typeobject.startsWith("CONTACTS.")) {
                Contact contact = Congress.getInstance().getContactById(idobject);
                title = contact != null ? contact.getName() : null;
            } else if (typeobject.startsWith("PRODUCTS.")) {
                Product product = Congress.getInstance().getProductById(idobject);
                title = product != null ? product.getName() : null;
            }
        }
        return title != null ? title : "";
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage_filename() {
        return image_filename;
    }

    public void setImage_filename(String image_filename) {
        this.image_filename = image_filename;
    }

    public String getRecord_filename() {
        return record_filename;
    }

    public void setRecord_filename(String record_filename) {
        this.record_filename = record_filename;
    }

    public int getIdobject() {
        return idobject;
    }

    public void setIdobject(int idobject) {
        this.idobject = idobject;
    }

    public String getTypeobject() {
        return typeobject;
    }

    public void setTypeobject(String typeobject) {
        this.typeobject = typeobject;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof NoteRow)) {
            return false;
        }
        NoteRow other = (NoteRow) o;
        return id == other.id && idobject == other.idobject
                && (typeobject == null ? other.typeobject == null : typeobject.equals(other.typeobject));
    }

    @Override
    public int hashCode() {
        return 31 * (31 * id + idobject) + (typeobject != null ? typeobject.hashCode() : 0);
    }
}
