/*
 * Base for the service's Volley string requests: it supplies form-urlencoded params from the
 * params field, which subclasses fill, and it inspects failed replies. For a 400 or 500 reply with
 * a body, parseNetworkError reads the JSON "message" field and logs it. It then returns the error
 * unchanged, so Volley's error handling carries on as usual.
 */
package unnamed;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PisBaseRequest extends StringRequest {

    public PisBaseRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    // params is in the base class.
    protected Map<String, String> params;
    @Override
    protected Map<String, String> getParams() { return params; }

    @Override
    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    /**
     * Returns null when the text is not a JSON object or lacks the field; for example
     * {"message":"bad id"} gives "bad id".
     */
    private String extractJsonField(String jsonString, String fieldName)
    {
        String fieldValue = null;
        try {
            JSONObject obj = new JSONObject(jsonString);
            fieldValue = obj.getString(fieldName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return fieldValue;
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError error) {
        //PIS ERROR
        String errMessage = null;

            if (error.networkResponse != null) {
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    switch (error.networkResponse.statusCode) {
                        case 400:
                            // The body bytes are decoded with the platform default charset.
                            errMessage = extractJsonField(new String(error.networkResponse.data), "message");
                            break;
                        case 500:
                            errMessage = extractJsonField(new String(error.networkResponse.data), "message");
                            break;
                    }
                    if (errMessage!=null)
                        Log.e("PIS (intern)", "response is :" + errMessage);
                }
            }

        return error;
    }
}
