/*
 * Builds a POST whose raw body is the JSON of a ParameterNotificationCallBackLog made from the app
 * name, location fix and notification id. The constructor produces the JSON once, with the _long
 * key renamed to "long". getBody encodes the stored string as UTF-8 under a JSON content type,
 * replacing the form encoding of PisBaseRequest. The copy constructor shares that body and params,
 * so the same payload can be resent with new listeners.
 */
package unnamed;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.google.gson.Gson;
import com.renvotia.renvotia_android_sdk.CoreEngine.Collect.input.ParameterNotificationCallBackLog;

import java.io.UnsupportedEncodingException;

public class NotificationCallbackRequest extends PisBaseRequest {
    public static final String NO_BODY = null;
    private static final String TAG = NotificationCallbackRequest.class.getSimpleName();
    public String body = NO_BODY;

    public NotificationCallbackRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener, String appName, final LocationFix position, final String notificationId) {
        super(Request.Method.POST, url, listener, errorListener);

        body = buildNotificationJson(appName, position, notificationId);

    }

    public NotificationCallbackRequest(NotificationCallbackRequest base, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // reuse parent constructor and data from base object
        super(base.getMethod(), base.getUrl(), listener, errorListener);

        this.params = base.params;
        this.body = base.body;
    }

    /**
     * Returns null if constructing or serializing the payload throws; the exception is logged and
     * not passed on.
     */
    private String buildNotificationJson(String appName, final LocationFix position, final String notificationId) {
        String json = null;

        try {
            ParameterNotificationCallBackLog info = new ParameterNotificationCallBackLog(appName, position, notificationId);
            json = new Gson().toJson(info);
            json = json.replace("\"_long\"", "\"long\""); // the Java field _long is sent as "long"
            Log.d(TAG, "TEST SIGNACTIG:" + json);
        } catch (Exception e) {
            Log.e(TAG, "erreur createDataSaveBackup" + e.toString());
        }

        return json;
    }

    @Override
    public byte[] getBody() {
        try {

            Log.d(TAG, "TEST SIGNACTIG body: " + body);
            // A null body gives null bytes, so the POST carries no content.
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

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        return super.parseNetworkResponse(response);
    }
}
