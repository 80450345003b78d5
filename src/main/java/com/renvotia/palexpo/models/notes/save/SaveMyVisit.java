package com.renvotia.palexpo.models.notes.save;

import com.renvotia.palexpo.models.notes.NoteRow;
import com.renvotia.palexpo.models.notes.NotesManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The saved visit (myvisit.bcp, JSON through Gson): the last note id given, the visited objects
 * and the favourites with their notes.
 */
public class SaveMyVisit {
    public int sequence;
    public List<SaveChecked> checked;
    public List<SaveFavorite> favorites;

    /**
     * A snapshot of what NotesManager holds now.
     */
    public SaveMyVisit(int sequence) {
        this.sequence = sequence;
        this.checked = new ArrayList<>();
        this.favorites = new ArrayList<>();

        for (Map.Entry<String, List<Integer>> type : NotesManager.getInstance().get_CheckedByTypeObject().entrySet()) {
            for (Integer idObject : type.getValue()) {
                checked.add(new SaveChecked(type.getKey(), idObject));
            }
        }
        for (Map.Entry<String, Map<Integer, List<NoteRow>>> type : NotesManager.getInstance().get_NotesByTypeObjectAndIdObject().entrySet()) {
            for (Map.Entry<Integer, List<NoteRow>> object : type.getValue().entrySet()) {
                favorites.add(new SaveFavorite(type.getKey(), object.getKey(), object.getValue()));
            }
        }
    }
}
