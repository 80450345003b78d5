package unnamed;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.google.gson.Gson;
import com.renvotia.renvotia_android_sdk.MapEngine.Collect.input.ParameterFormsLog;

import java.io.UnsupportedEncodingException;

/**
 * POST request whose JSON body wraps a form id and its data in a ParameterFormsLog.
 */
public class FormsSaveRequest extends PisBaseRequest  {
    public static final String EMPTY = null;

    private String body = null;

    private static final String TAG = FormsSaveRequest.class.getSimpleName();

    /**
     * Creates a new POST request.
     *
     * @param url           URL to post to
     * @param listener      Listener to receive the String response
     * @param errorListener Error listener, or null to ignore errors
     * @param idForm        id of the form
     * @param jsonData      form data, as a JSON string
     */
    public FormsSaveRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener,
                            String idForm, String jsonData) {
        super(Request.Method.POST, url, listener, errorListener);
        // If serialization fails the body is null, and getBody then sends no body.
        body=extractJsonField(idForm,jsonData);
    }

    /**
     * Returns null when Gson throws. The error is only logged and not passed to the caller.
     */
    private String extractJsonField(String idForm, String jsonData){
        String json=null;
        Gson gson;
        try {
            gson = new Gson();
            json=gson.toJson(new ParameterFormsLog(idForm,jsonData));
            Log.d(TAG,"Forms data send:"+json);
        } catch (Exception e) {
            Log.e(TAG,"erreur createDataSaveBackup"+e.toString());
        }
        return json;
    }

    @Override
    public byte[] getBody() {
        try {
            // Encoded as UTF-8 to match the charset declared in getBodyContentType.
            return body == null ? null : body.getBytes("utf-8");
        } catch (UnsupportedEncodingException uee) {
            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", body, "utf-8");
            return null;
        }
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=UTF-8";
    }

    /**
     * Copies the given request with new listeners.
     */
    public FormsSaveRequest(final FormsSaveRequest r,
                            Response.Listener<String> listener, Response.ErrorListener errorListener){
        // The copy keeps the method, URL, params and body but takes the new listeners.
        super(r.getMethod(),r.getUrl(),listener,errorListener);
        this.params=r.params;
        this.body=r.body;
    }


    /**
     * Parsing is left to PisBaseRequest unchanged.
     */
    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        return super.parseNetworkResponse(response);
    }

}
