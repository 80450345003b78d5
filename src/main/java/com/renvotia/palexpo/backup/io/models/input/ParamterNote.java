/*
 * Maps a Note to its JSON form, linking it to an exhibitor or session and naming its media files.
 */
package com.renvotia.palexpo.backup.io.models.input;

import com.renvotia.palexpo.backup.io.models.request.BackupDataRequest;
import com.renvotia.palexpo.models.user.Note;
import com.renvotia.palexpo.utils.Utils;

public class ParamterNote {
	private String desc_note;
	public String lien_audio;
	public String lien_image;

	private int id_exposant;
	private int id_session;
	private int client_side_id;

	public ParamterNote(Note note) {
		this.client_side_id = note.id;
		this.desc_note = note.description;
		// Without media the link is null, which default Gson leaves out of the output.
		this.lien_audio = note.hasAudio() ? note.audioName : BackupDataRequest.EMPTY_STRING;
		this.lien_image = note.hasPicture() ? note.imageName : BackupDataRequest.EMPTY_STRING;

		// -1 stands for no link and is stripped later by BackupDataRequest.removeEmptyIds.
		this.id_exposant = note.getExhibitor() != null ? note.getExhibitor().id : BackupDataRequest.EMPTY_ID;
		this.id_session = note.getSession() != null ? note.getSession().id : BackupDataRequest.EMPTY_ID;
	}

	public boolean hasAudio()
	{
		return !Utils.isEmptyString(lien_audio);
	}

	public boolean hasPicture()
	{
		return !Utils.isEmptyString(lien_image);
	}
	
}
