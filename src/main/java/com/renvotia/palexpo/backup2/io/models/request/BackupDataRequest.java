/*
 * A Volley POST to the store_backup endpoint whose body is the JSON of a ParameterData, built at
 * construction and sent as UTF-8. The first constructor builds the JSON and also publishes it in
 * the static mRequestStringRaw. The copy constructor reuses the body, URL and method with new
 * listeners, which is how RequestHandler attaches its future. The class also holds the null and -1
 * markers that ParamterNote uses, and helpers that parse JSON into maps and drop -1 ids and empty
 * strings.
 */
package com.renvotia.palexpo.backup2.io.models.request;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.renvotia.palexpo.application.Constant;
import com.renvotia.palexpo.backup2.io.models.input.ParameterData;
import com.renvotia.palexpo.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class BackupDataRequest extends BackupBaseRequest {

    //identifiant de message d'envoi des dossiers de visites
    private static final String LOG_TAG= BackupDataRequest.class.getSimpleName();

    /**
     * Static: holds the JSON built by the latest constructor call.
     */
    public static  String mRequestStringRaw = null;

    // JSON sent by this request's getBody.
    private final String mRequestBody;

    //constant
    public static final int EMPTY_ID = -1;
    /**
     * Null marker: any field set to it is left out by Gson's default serializer.
     */
    public static final String EMPTY_STRING = null;

    @Override
    public String getBodyContentType() {
        return "application/json; charset=UTF-8";
    }
    @Override
    public byte[] getBody() throws AuthFailureError {
        try {
            Log.d(LOG_TAG,"TEST envoie dossier de visite body: "+mRequestBody);
            // A null body, which comes from a failed JSON build, sends the POST without content.
            return mRequestBody == null ? null : mRequestBody.getBytes("utf-8");
        } catch (UnsupportedEncodingException uee) {
            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s",
                    mRequestBody, "utf-8");
            return null;
        }
    }

    /**
     * The listeners may be null here, and such a request serves as a template for the copy
     * constructor.
     */
    public BackupDataRequest(String idEvent,String email,String idDevice, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Request.Method.POST, Constant.BACKUP_URL2+"/index.php/ws/users/store_backup", listener, errorListener);
        Log.d(LOG_TAG,"PIS url BackupDataRequest "+Constant.BACKUP_URL2+"/index.php/ws/users/store_backup");

        // The arguments are reordered to match createDataSaveBackup's email, key_event, id_phone
        // order.
        String data=createDataSaveBackup(email,idEvent,idDevice);

        mRequestBody=data;
        // Overwritten by every call of this constructor; the copy constructor leaves it unchanged.
        mRequestStringRaw=data;

    }

	/**
	 * Same method and URL with new listeners. The body is copied from the given request, and parameters
	 * is shared by reference.
	 */
	public BackupDataRequest(BackupDataRequest request, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(request.getMethod(), request.getUrl(), listener, errorListener);
        parameters = request.parameters;
        mRequestBody = request.mRequestBody;
    }

    /**
     * Any exception while reading the app state or serializing is logged, and null is returned.
     */
    private String createDataSaveBackup(String email,String key_event,String id_phone) {
        String jsonString=null;
        try {

            com.google.gson.Gson gson = new com.google.gson.Gson();
            ParameterData json  = new ParameterData(email,key_event,id_phone);
            jsonString = gson.toJson(json);
        } catch (Exception e) {
            Log.e(LOG_TAG, e.toString());
        }
        return jsonString;
    }

	/**
	 * Parses the JSON into nested maps and lists, prunes -1 ids and empty strings at every depth,
	 * and reprints it with indentation; e.g. {"id_session":-1,"desc_note":"x"} becomes
	 * {"desc_note": "x"}.
	 */
	private String removeEmptyIds(String jsonString) {
		Type type = new TypeToken<Map<String, Object>>() {}.getType();
		Map<String, Object> data = new Gson().fromJson(jsonString, type);
		removeEmptyIds(data);
		String json = new GsonBuilder().setPrettyPrinting().create().toJson(data);
		return json;
	}

	/**
	 * Uses the iterator's remove, so entries can be dropped while iterating without a
	 * ConcurrentModificationException.
	 */
	private void removeEmptyIds(Map<String, Object> data) {
		Iterator<Map.Entry<String, Object>> entries = data.entrySet().iterator();
		while (entries.hasNext()) {
			Map.Entry<String, Object> entry = entries.next();
			boolean removeEntry = shouldRemoveValue(entry.getValue());
			if(removeEntry) {
				entries.remove();
			}
		}
	}

	private void removeEmptyIds(ArrayList<Object> data) {
		Iterator<Object> it = data.iterator();
		while (it.hasNext()) {
			Object entry = it.next();
			boolean removeEntry = shouldRemoveValue(entry);
			if(removeEntry) {
				it.remove();
			}
		}
	}

	private boolean shouldRemoveValue(Object entry) {
		boolean shouldRemoveValue = false;
		// Nested maps and lists are pruned in place but are never removed themselves, even when
		// left empty; the Map test sits apart from the chain below, so a map falls through it and
		// returns false.
		if(entry instanceof Map) {
			removeEmptyIds((Map<String, Object>)entry);
		}
		if(entry instanceof ArrayList) {
			removeEmptyIds((ArrayList<Object>)entry);
		} else if(entry instanceof Integer) {
			Integer id = (Integer) entry;
			if(id == EMPTY_ID) {
				shouldRemoveValue = true;
			}
		} else if(entry instanceof Double) {
			// For Object targets Gson parses JSON numbers into Doubles, so -1 arrives as -1.0 and
			// compares equal to EMPTY_ID.
			Double id = (Double) entry;
			if(id == EMPTY_ID) {
				shouldRemoveValue = true;
			}
		} else if(entry instanceof String) {
			// What counts as empty is decided by Utils.isEmptyString.
			if(Utils.isEmptyString((String)entry)) {
				shouldRemoveValue = true;
			}
		}
		return shouldRemoveValue;
	}
    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // Delegates unchanged to the base class.
        return super.parseNetworkResponse(response);
    }
}
