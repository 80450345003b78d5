/*
 * Flattens a Note into its id and description, its audio and image file names, and its exhibitor
 * and session ids. Missing parts get the markers from BackupDataRequest, null for names and -1 for
 * ids. hasAudio and hasPicture report whether a file name is set.
 */
package com.renvotia.palexpo.backup2.io.models.input;

import com.renvotia.palexpo.backup2.io.models.request.BackupDataRequest;
import com.renvotia.palexpo.models.user.Note;
import com.renvotia.palexpo.utils.Utils;

/**
 * Stockage en base des notes du dossier de visite d'un utilisateur
 */
public class ParamterNote {

	public String lien_audio;
	public String lien_image;
	private int id_exposant;
    private int id_session;
    private int client_side_id;
    private String desc_note;

    /**
     * Ctor
     * @param note
     */
    public ParamterNote(Note note) {
        // The note must be non-null, since it is dereferenced directly.
        this.client_side_id=note.id;
        this.desc_note=note.description;
        // EMPTY_STRING is null, so a note without audio has no lien_audio key once Gson writes it.
        this.lien_audio = note.hasAudio() ? note.audioName : BackupDataRequest.EMPTY_STRING;
        this.lien_image = note.hasPicture() ? note.imageName: BackupDataRequest.EMPTY_STRING;
        // -1 marks a note with no exhibitor, and the next line does the same for the session.
        this.id_exposant = note.getExhibitor() != null ? note.getExhibitor().id : BackupDataRequest.EMPTY_ID;
        this.id_session = note.getSession() != null ? note.getSession().id : BackupDataRequest.EMPTY_ID;
    }

    public boolean hasAudio() {
        // True when Utils.isEmptyString rejects the stored name, so both checks follow the choice
        // made in the constructor.
        return !Utils.isEmptyString(lien_audio) ? true : false;
    }

    public boolean hasPicture() {
        return !Utils.isEmptyString(lien_image) ? true : false;
    }
}
