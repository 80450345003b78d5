/*
 * One favorite entry of the backup JSON: an object type and id, its numbered position, a 0/1 flag,
 * and the notes attached to it, each copied into a ParameterNote.
 */
package com.renvotia.palexpo.backup2.io.models.input;

import com.renvotia.palexpo.models.notes.NoteRow;

import java.util.LinkedList;
import java.util.List;

public class ParameterFavorite  {
    private List<ParameterNote> notes;
    private int client_side_id;
    private String type;
    private int id_object;
    private int flaged;

    public ParameterFavorite(int client_side_id ,String TypeObject,int ObjectId,int flaged,List<NoteRow> _notes)
    {
        this.client_side_id=client_side_id;
        this.type=TypeObject;
        this.id_object=ObjectId;
        this.flaged=flaged;

        notes = new LinkedList<>();
        // A null list yields an empty notes array rather than no key at all.
        if(_notes!=null) {
            for (NoteRow p : _notes) {
                notes.add(new ParameterNote(p));
            }
        }
    }
}
