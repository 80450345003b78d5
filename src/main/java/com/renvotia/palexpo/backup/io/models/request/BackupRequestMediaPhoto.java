/*
 * Uploads a note's image file as a multipart POST, with email, id_note and key_event form fields
 * beside the file part, and treats only a body equal to the compared literal as success.
 */
package com.renvotia.palexpo.backup.io.models.request;

import android.util.Log;

import com.renvotia.palexpo.application.Constant;

/**
 * This class handles the posting of image files
 * 
 */
public class BackupRequestMediaPhoto extends BackupRequestMultipart {
	private final static String RESPONSE_SUCCESS = "";

	public BackupRequestMediaPhoto(String idEvent, String email, String idNote,
			String fileName, byte[] fileBytes) {
		super(Constant.BACKUP_URL + "/index.php/ws/notes/upload_image",
				fileName, fileBytes);

		Log.i("BackupRequestMediaPhoto", "PIS url backup photo"
				+ Constant.BACKUP_URL + "/index.php/ws/notes/upload_image");
		addParameter("email", email);
		addParameter("id_note", idNote);
		addParameter("key_event", idEvent);
	}

	@Override
	// Parse the response
	protected String parseResponse(String response) {
		String newResponse = null;

		// A null result from a failed or non-2xx request, or any other body, becomes null, which
		// sendPhoto reports as failure.
		if (response != null && response.equals("")) {
			newResponse = response;
		}

		return newResponse;
	}
}
