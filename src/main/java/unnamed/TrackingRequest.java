package unnamed;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.renvotia.renvotia_android_sdk.CoreEngine.Collect.input.ParameterTrackingLog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Posts the tracked actions as a raw JSON body (ParameterTrackingLog) to the tracking upload URL.
 */
public class TrackingRequest extends PisBaseRequest {
    private static final String TAG = TrackingRequest.class.getSimpleName();
    private String body;

    public TrackingRequest(String url, String idPhone, String idAd, ArrayList<ActionRecord> records, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Request.Method.POST, url, listener, errorListener);
        try {
            body = new Gson().toJson(new ParameterTrackingLog(idPhone, idAd, records));
        } catch (Exception e) {
            Log.e(TAG, "error build tracking body " + e.toString());
        }
    }

    public TrackingRequest(TrackingRequest base, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(base.getMethod(), base.getUrl(), listener, errorListener);
        this.params = base.params;
        this.body = base.body;
    }

    @Override
    public byte[] getBody() {
        try {
            return body == null ? null : body.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=UTF-8";
    }
}
