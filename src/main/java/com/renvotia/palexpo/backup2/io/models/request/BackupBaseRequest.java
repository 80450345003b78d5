package com.renvotia.palexpo.backup2.io.models.request;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

/**
 * Base of the backup requests: a Volley string request whose form parameters are the
 * parameters map the subclass fills.
 */
public class BackupBaseRequest extends StringRequest {

	protected Map<String, String> parameters;

	public BackupBaseRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		return parameters;
	}
}
