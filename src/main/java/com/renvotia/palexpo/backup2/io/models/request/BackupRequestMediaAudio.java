package com.renvotia.palexpo.backup2.io.models.request;

import android.util.Log;

import com.renvotia.palexpo.application.Constant;

/**
 * Implementation de la requete  d'envoie d'un fichier audio
 */
public class BackupRequestMediaAudio extends BackupRequestMultipart {

	//Constant de reponse de requete
	private static final String RESPONSE_SUCCESS = "";

    /**
     * CTOR
     * @param idEvent
     * @param email
     * @param idNote
     * @param fileName
     * @param fileBytes
     */
    public BackupRequestMediaAudio(String idEvent,String email,String idNote, String fileName, byte[] fileBytes) {
        super(Constant.BACKUP_URL2+"/index.php/ws/notes/upload_record",fileName, fileBytes);
        Log.i("BackupRequestMediaPhoto", "PIS url backup audio" +Constant.BACKUP_URL2+"/index.php/ws/notes/upload_record");
        // Sent as text parts next to the file. They are kept in a HashMap, so their order in the
        // form is not fixed.
        addParameter("email", email);
        addParameter("id_note", idNote);
        addParameter("key_event", idEvent);
    }

    @Override
    protected String parseResponse(String response) {
		String newResponse = null;
		// Only a reply equal to RESPONSE_SUCCESS passes. Any other text, or null after a failure,
		// becomes null, which the caller reports as a failed upload.
		if(response != null && response.equals(RESPONSE_SUCCESS)) {
			newResponse = response;
		}
		return newResponse;
    }
}
