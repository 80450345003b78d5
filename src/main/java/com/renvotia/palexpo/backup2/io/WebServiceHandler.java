package com.renvotia.palexpo.backup2.io;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.renvotia.palexpo.backup2.io.models.output.ResponseData;
import com.renvotia.palexpo.backup2.io.models.request.BackupBaseRequest;
import com.renvotia.palexpo.backup2.io.models.request.BackupDataRequest;
import com.renvotia.palexpo.backup2.io.models.request.BackupRequestMediaAudio;
import com.renvotia.palexpo.backup2.io.models.request.BackupRequestMediaPhoto;

/**
 * Implémentation des requetes serveur
 */
public class WebServiceHandler {

	private static final String LOG_TAG = WebServiceHandler.class.getSimpleName();

	private Context mContext;

	/**
	 * Ctor
	 * @param applicationContext
	 */
	public WebServiceHandler(Context applicationContext) {
		// Handed to RequestHandler on every call, replacing the context held by the shared
		// instance.
		mContext = applicationContext;
	}

	/**
	 * Corps de la methode Sauvegarde des données
	 * @param idEvent
	 * @param email
	 * @param idDevice
	 * @return
	 */
	public ResponseData saveBackup(String idEvent,String email,String idDevice ) {
		Log.d(LOG_TAG, "saveBackup");

		ResponseData responseObject = null;
		// Without an event id nothing is sent and null is returned.
		if(idEvent !=null) {
			//creation messagem de la methode
			BackupBaseRequest request = new BackupDataRequest(idEvent,email,idDevice, null, null);
			//lancement
			String response = RequestHandler.getInstance(mContext).runStringRequest(request);
			//creation du gson d'analyse
			Gson gson = new Gson();
			//creation de la class du retour
			try {
				// When the request failed, response is null and Gson returns null for it.
				// Malformed JSON throws, is logged, and also leaves null.
				responseObject = gson.fromJson(response, ResponseData.class);
			} catch (Exception e) {
				Log.e(LOG_TAG, e.toString());
			}
		}


		return responseObject;
	}

	/**
	 * Corps de la methode d'envoi des fichiers audio
	 * @param idEvent
	 * @param email
	 * @param idNote
	 * @param fileName
	 * @param fileBytes
	 * @return
	 */
	public boolean sendAudio(String idEvent, String email, int idNote, String fileName, byte[] fileBytes) {
		Log.d(LOG_TAG, "sendAudio");

		//creation du message de la methode
		BackupRequestMediaAudio request = new BackupRequestMediaAudio(idEvent, email, Integer.toString(idNote),
				fileName, fileBytes);
		//lancement
		String response = RequestHandler.getInstance(mContext).runMultiPartRequestRequest(request);

		// True only for a non-null parsed reply. The media requests turn any reply other than
		// their success value into null, so false covers both network failures and unexpected
		// replies.
		return response == null ? false : true;
	}

	/**
	 * Corps de la methode d'envoi des fichiers photos
	 * @param idEvent
	 * @param email
	 * @param idNote
	 * @param fileName
	 * @param fileBytes
	 * @return
	 */
	public boolean sendPhoto(String idEvent, String email, int idNote, String fileName, byte[] fileBytes) {
		Log.d(LOG_TAG, "sendPhoto");

		//creation du message de la methode
		BackupRequestMediaPhoto request = new BackupRequestMediaPhoto(idEvent, email, Integer.toString(idNote),
				fileName, fileBytes);
		//lancement
		String response =RequestHandler.getInstance(mContext).runMultiPartRequestRequest(request);

		return response == null ? false : true;
	}




	/**
	 * Acts on the shared RequestHandler: cancels every queued Volley request and aborts the last
	 * multipart upload, whichever handler started them.
	 */
	public void cancelPendingRequests() {
		RequestHandler.getInstance(mContext).cancelPendingRequests();
	}
}
