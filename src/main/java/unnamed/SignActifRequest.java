package unnamed;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.google.gson.Gson;
import com.renvotia.renvotia_android_sdk.MapEngine.Collect.input.ParameterSignActifNavigationInstructionLog;

import java.io.UnsupportedEncodingException;

/**
 * POST request sending the destination and origin of a navigation to the sign service as JSON.
 */
public class SignActifRequest extends PisBaseRequest {
    public static final String EMPTY = null;

    private String body = null;

    private static final String TAG = SignActifRequest.class.getSimpleName();

    /**
     * Creates a new POST request.
     *
     * @param url                 URL to post to
     * @param listener            Listener to receive the String response
     * @param errorListener       Error listener, or null to ignore errors
     * @param destinationIdPOI    id of the destination
     * @param destinationPosition position of the destination
     * @param originIdPOI         id of the departure
     * @param beaconPressed       beacon used for the departure
     */
    public SignActifRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener,
                            String destinationIdPOI, LocationFix destinationPosition, String originIdPOI, String beaconPressed) {
        super(Request.Method.POST, url, listener, errorListener);
        // If building fails the body is null, and getBody then sends no body.
        body=buildBody(destinationIdPOI,destinationPosition,originIdPOI,beaconPressed);
    }

    /**
     * Returns null when Gson throws, and the error is only logged. A Java field cannot be named
     * long, so Gson writes that key as "_long". The key is renamed below. The replace hits every
     * quoted "_long": nested keys, and also any string value that is exactly _long.
     */
    private String buildBody(String destinationIdPOI,LocationFix destinationPosition, String originIdPOI, String beaconPressed){
        String json=null;
        Gson gson;
        try {
            gson = new Gson();
            json=gson.toJson(new ParameterSignActifNavigationInstructionLog(destinationIdPOI,destinationPosition,originIdPOI,beaconPressed));
            json=json.replace("\"_long\"","\"long\"");
            Log.d(TAG,"TEST SIGNACTIG go to :"+json);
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
    public SignActifRequest(final SignActifRequest r,
                            Response.Listener<String> listener, Response.ErrorListener errorListener){
        // The copy keeps the method, URL, params and body but takes the new listeners.
        super(r.getMethod(),r.getUrl(),listener,errorListener);
        this.params=r.params;
        this.body=r.body;
    }


    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        return super.parseNetworkResponse(response);
    }
}
