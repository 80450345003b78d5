/*
 * Builds a POST whose raw body is the JSON of a CollectLogPayload, sent as UTF-8 under a JSON
 * content type instead of the form encoding set in PisBaseRequest. The constructor builds the JSON
 * once and keeps it in body, and getBody only encodes it. The copy constructor reuses that body,
 * so a resent request carries the same timestamp and sensor readings as the first build.
 */
package unnamed;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;

public class LogCallbackRequest extends PisBaseRequest {
    public static final String NO_BODY = null;
    private static final String TAG = LogCallbackRequest.class.getSimpleName();
    public String body = NO_BODY;

    public LogCallbackRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener, String appName, final LocationFix position, final String notificationId) {
        super(Request.Method.POST, url, listener, errorListener);

        body = buildLogJson(appName, position, notificationId);
    }

    public LogCallbackRequest(LogCallbackRequest base, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(base.getMethod(), base.getUrl(), listener, errorListener);
        this.params = base.params;
        this.body = base.body;
    }

    /**
     * Returns whatever JSON was built before any exception, or null if serialization itself
     * failed; exceptions are only logged, not passed on.
     */
    private String buildLogJson(String appName, final LocationFix position, final String notificationId) {
        String json = null;

        try {

            CollectLogPayload info = new CollectLogPayload(appName, position, notificationId);
            json = new Gson().toJson(info);
            json = json.replace("\"_long\"", "\"long\""); // the Java field _long is sent as "long"


            // suppression du champ floor pour position gps
            if (position.get_type() == LocationFix.TYPE_GPS) {
                // For GPS fixes a floor of -1 is stripped. The first replace removes it together
                // with its trailing comma, and the second removes it where no comma follows. Any
                // other floor value stays in the JSON.
                json = json.replace("\"floor\":-1,", "");
                json = json.replace("\"floor\":-1", "");
            }


            Log.d(TAG, "TEST LOG CALL BACK:" + json);
        } catch (Exception e) {
            Log.e(TAG, "erreur createDataSaveBackup" + e.toString());
        }

        return json;
    }

    @Override
    public byte[] getBody() {
        try {
            // A null body gives null bytes, so the POST is sent without content.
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
