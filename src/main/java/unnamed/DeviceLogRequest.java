/*
 * Builds a POST that sends device information as form data. The constructor serializes a
 * ParameterInfoDeviceLog for the app name with Gson and stores it under the single key "data".
 * Volley's default body encoding turns that key into a form-urlencoded body, using the content
 * type set in PisBaseRequest. The second constructor copies method, URL and params from an
 * existing request so it can be resent with other listeners.
 */
package unnamed;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.renvotia.renvotia_android_sdk.CoreEngine.Collect.input.ParameterInfoDeviceLog;

import java.util.HashMap;
import java.util.Map;

public class DeviceLogRequest extends PisBaseRequest {
    public static final String NO_BODY = null;
    private static final String TAG = DeviceLogRequest.class.getSimpleName();

    public DeviceLogRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener, String appName) {
        super(Request.Method.POST, url, listener, errorListener);

        String jsonData = buildDeviceLogJson(appName);
        this.params = buildParams(jsonData);
    }

    public DeviceLogRequest(DeviceLogRequest base, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // reuse parent constructor and data from base object
        super(base.getMethod(), base.getUrl(), listener, errorListener);

        this.params = base.params;
    }

    /**
     * Returns null if building or serializing the device info throws; the error is only logged.
     */
    private String buildDeviceLogJson(String appName) {
        String json = null;

        try {
            ParameterInfoDeviceLog info = new ParameterInfoDeviceLog(appName);
            json = new Gson().toJson(info);
        } catch (Exception e) {
            Log.e(TAG, "erreur createDataSaveBackup" + e.toString());
        }

        return json;
    }

    private Map<String, String> buildParams(String jsonData) {
        Map<String, String> result = new HashMap<>();
        result.put("data", jsonData);
        return result;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        return super.parseNetworkResponse(response);
    }
}
