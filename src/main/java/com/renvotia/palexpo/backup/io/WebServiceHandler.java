/*
 * Turns the app's notes, favourites and notification records into calls to the backup web service
 * and reports how they went. saveBackup builds a BackupDataRequest and runs it through the shared
 * RequestHandler, which blocks until Volley answers, then maps the JSON text to ResponseData.
 * sendAudio and sendPhoto run multipart uploads on the calling thread and reduce the parsed reply
 * to a boolean. Every call fetches the RequestHandler singleton with this object's context, so
 * cancelPendingRequests reaches whichever request that singleton last started.
 */
package com.renvotia.palexpo.backup.io;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.renvotia.palexpo.backup.io.models.output.ResponseData;
import com.renvotia.palexpo.backup.io.models.request.BackupBaseRequest;
import com.renvotia.palexpo.backup.io.models.request.BackupDataRequest;
import com.renvotia.palexpo.backup.io.models.request.BackupRequestMediaAudio;
import com.renvotia.palexpo.backup.io.models.request.BackupRequestMediaPhoto;
import com.renvotia.palexpo.models.user.News;
import com.renvotia.palexpo.models.user.Note;

/**
 * This class manages the web service backup.
 * 
 */
public class WebServiceHandler {
	/**
	 * Log for the app
	 */
	private static final String LOG_TAG = WebServiceHandler.class
			.getSimpleName();

	/**
	 * Activity context
	 */
	private Context mContext;

	/**
	 * Constructor
	 * 
	 * @param applicationContext
	 *            : Main activity
	 */
	public WebServiceHandler(Context applicationContext) {
		mContext = applicationContext;
	}

	/**
	 * Save data of backup
	 * 
	 * @param idEvent
	 * @param email
	 * @param idVisitCard
	 * @param idDevice
	 * @param notes
	 * @param exposants
	 * @param sessions
	 * @param users_notifications
	 * @return parsed response, or null
	 */
	public ResponseData saveBackup(String idEvent, String email,
			int idVisitCard, String idDevice, Note[] notes, Note[] exposants,
			Note[] sessions, News[] users_notifications) {
		Log.d(LOG_TAG, "saveBackup");

		ResponseData responseObject = null;
		// Without an event id no request is sent and null is returned.
		if(idEvent != null)
		{
			// The listeners are null here because RequestHandler copies this request with a future
			// attached before queueing the copy.
			BackupBaseRequest request = new BackupDataRequest(idEvent, email, idVisitCard,
					idDevice, notes, exposants, sessions, users_notifications,
					null, null);
			String response = RequestHandler.getInstance(mContext)
					.runStringRequest(request);

			Gson gson = new Gson();
			try {
				// runStringRequest yields null on timeout, cancellation or error, and Gson maps a
				// null string to null; malformed JSON is logged, so in every failing case the
				// caller gets null.
				responseObject = gson.fromJson(response, ResponseData.class);
			} catch (Exception e) {
				Log.e(LOG_TAG, e.toString());
			}
		}


		return responseObject;
	}

	/**
	 * Send the audio file
	 * 
	 * */
	public boolean sendAudio(String idEvent, String email, int idNote,
			String fileName, byte[] fileBytes) {
		Log.d(LOG_TAG, "sendAudio");

		BackupRequestMediaAudio request = new BackupRequestMediaAudio(idEvent, email,
				Integer.toString(idNote), fileName, fileBytes);
		String response = RequestHandler.getInstance(mContext)
				.runMultiPartRequestRequest(request);

		// True only when the request's parseResponse kept the body; HTTP errors, exceptions and
		// any other body come back as null.
		return response != null;
	}

	/**
	 * Send the photo file
	 * 
	 * */
	public boolean sendPhoto(String idEvent, String email, int idNote,
			String fileName, byte[] fileBytes) {
		Log.d(LOG_TAG, "sendPhoto");

		BackupRequestMediaPhoto request = new BackupRequestMediaPhoto(idEvent, email,
				Integer.toString(idNote), fileName, fileBytes);
		String response = RequestHandler.getInstance(mContext)
				.runMultiPartRequestRequest(request);

		// Same rule as sendAudio: a non-null parsed reply means success.
		return response != null;
	}

	/**
	 * Cancel active requests
	 */
	public void cancelPendingRequests() {
		RequestHandler.getInstance(mContext).cancelPendingRequests();
	}

}
