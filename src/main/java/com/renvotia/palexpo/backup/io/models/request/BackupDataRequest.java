/*
 * Builds the POST that uploads a full backup. The Note and News arrays become a ParameterData
 * tree, which Gson serialises; -1 ids and empty strings are then pruned, and the result is sent as
 * the data form field next to email and key_event. The pruning works on a generic map and list
 * tree parsed back from the JSON, recursing through nested objects and arrays. The copy
 * constructor lets RequestHandler attach a future as listener while keeping the parameters already
 * built.
 */
package com.renvotia.palexpo.backup.io.models.request;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.renvotia.palexpo.application.Constant;
import com.renvotia.palexpo.backup.io.models.input.ParameterData;
import com.renvotia.palexpo.backup.io.models.input.ParameterVisitCard;
import com.renvotia.palexpo.models.user.News;
import com.renvotia.palexpo.models.user.Note;
import com.renvotia.palexpo.utils.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This class is responsible for the request saving the backup data
 * 
 */
public class BackupDataRequest extends BackupBaseRequest {

	/**
	 * Nothing indicator
	 */
	public static final int EMPTY_ID = -1;
	/**
	 * Being null, fields set to this are left out by default Gson serialisation.
	 */
	public static final String EMPTY_STRING = null;

	/**
	 * Log for this request
	 */
	private static final String LOG_TAG = BackupDataRequest.class
			.getSimpleName();

	/**
	 * Constructor
	 * 
	 * @param idEvent
	 * @param email
	 * @param idVisitCard
	 * @param idDevice
	 * @param notes
	 * @param exposants
	 * @param sessions
	 * @param users_notifications
	 * @param responseListener
	 *            : Listener of the response
	 * @param errorListener
	 *            : Listener for error
	 */
	public BackupDataRequest(String idEvent, String email, int idVisitCard,
			String idDevice, Note[] notes, Note[] exposants, Note[] sessions,
			News[] users_notifications, Response.Listener<String> responseListener,
			Response.ErrorListener errorListener) {
		super(Request.Method.POST, Constant.BACKUP_URL
				+ "/index.php/ws/users/backup", responseListener,
				errorListener);
		
		Log.d(LOG_TAG, "PIS url BackupDataRequest " + Constant.BACKUP_URL
				+ "/index.php/ws/users/backup");
		String data = createDataSaveBackup(idVisitCard, idDevice, notes,
				exposants, sessions, users_notifications);
		// parameters is inherited from BackupBaseRequest; data may be null if building the JSON
		// failed.
		this.parameters = createRequestParametersSaveBackup(idEvent, email, data);
	}

	/**
	 * Clone constructor with a new response listener and error listener
	 * 
	 * @param request
	 * @param responseListener
	 * @param errorListener
	 */
	public BackupDataRequest(BackupDataRequest request,
			Response.Listener<String> responseListener, Response.ErrorListener errorListener) {
		super(request.getMethod(), request.getUrl(), responseListener,
				errorListener);

		// The same map object is reused, not copied, so both requests send identical fields.
		this.parameters = request.parameters;
	}

	/**
	 * Create request parameters
	 * 
	 * @param idEvent
	 * @param email
	 * @param requestData
	 * @return
	 */
	private Map<String, String> createRequestParametersSaveBackup(
			 String idEvent, String email, String requestData) {

		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("email", email);
		parameters.put("data", requestData);
		parameters.put("key_event", idEvent);

		return parameters;
	}

	/**
	 * Create json data for user
	 * 
	 * @return
	 */
	private String createDataSaveBackup(int idVisitCard, String idDevice,
			Note[] notes, Note[] exposants, Note[] sessions,
			News[] users_notifications) {
		String jsonString = null;

		// Any exception, such as one from a null exposants array, is logged and makes the method
		// return null.
		try {
			Gson gson = new Gson();
			ParameterData json = new ParameterData(new ParameterVisitCard(
					idVisitCard, idDevice, notes, exposants, sessions,
					users_notifications));
			jsonString = gson.toJson(json);
			jsonString = removeEmptyIds(jsonString);
		} catch (Exception e) {
			Log.e(LOG_TAG, e.toString());
		}

		return jsonString;
	}

	// Removes values equal to -1 and empty strings from the json, recursively

	private String removeEmptyIds(String jsonString) {
		// Parsing into Map<String, Object> makes Gson produce nested maps, ArrayLists and Double
		// numbers, so a written -1 comes back as -1.0 and whole numbers are written out again as
		// doubles.
		Type type = new TypeToken<Map<String, Object>>() {
		}.getType();

		Map<String, Object> data = new Gson().fromJson(jsonString, type);
		removeEmptyIds(data);

		// Pretty printing only adds whitespace to the data field.
		String json = new GsonBuilder().setPrettyPrinting().create()
				.toJson(data);

		return json;
	}

	@SuppressWarnings("unchecked")
	private void removeEmptyIds(Map<String, Object> data) {
		// Iterator.remove lets entries be dropped during the walk without a
		// ConcurrentModificationException.
		for (Iterator<Map.Entry<String, Object>> it = data.entrySet().iterator(); it
				.hasNext();) {
			Map.Entry<String, Object> entry = it.next();
			if (shouldRemoveValue(entry.getValue())) {
				it.remove();
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void removeEmptyIds(ArrayList<Object> data) {
		for (Iterator<Object> it = data.iterator(); it.hasNext();) {
			Object entry = it.next();
			if (shouldRemoveValue(entry)) {
				it.remove();
			}
		}
	}

	@SuppressWarnings("unchecked")
	private boolean shouldRemoveValue(Object entry) {
		boolean shouldRemoveValue = false;

		// Nested maps and lists are pruned in place but never removed themselves, even when left
		// empty.
		if (entry instanceof Map) {
			removeEmptyIds((Map<String, Object>) entry);
		}

		if (entry instanceof ArrayList) {
			removeEmptyIds((ArrayList<Object>) entry);
		}
		else if (entry instanceof Integer) {
			Integer id = (Integer) entry;
			shouldRemoveValue = id == EMPTY_ID;
		}
		else if (entry instanceof Double) {
			Double id = (Double) entry;
			// Compares by unboxing against -1, e.g. -1.0 is removed while 0.0, such as flaged 0,
			// stays.
			shouldRemoveValue = id == EMPTY_ID;
		}
		else if (entry instanceof String) {
			// A string is dropped when Utils.isEmptyString says so.
			shouldRemoveValue = Utils.isEmptyString((String) entry);
		}

		return shouldRemoveValue;
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		return super.parseNetworkResponse(response);
	}
}
