/*
 * Sends two kinds of server requests through the shared RequestManager and parses each JSON reply
 * with Gson. Each method builds a request carrying the app's package name and calls
 * RequestManager.execute, which blocks until a reply arrives. Both methods return null when their
 * preconditions fail, when no reply comes back, or when parsing throws, so callers must handle
 * null and call from a background thread.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.renvotia.renvotia_android_sdk.Common.PhoneInfoTools.PISInfoPhoneFactory;
import com.renvotia.renvotia_android_sdk.CoreEngine.Settings.bo.PISCoreEngineSettings;

public class PisApiClient {
    private Context context;

    private static final String tag = PisApiClient.class.getSimpleName();

    public PisApiClient(Context context) {
        setContext(context);
    }

    public Context getContext() {
        return context;
    }

    public ErrorResponse fetchAppSettings(String collection) {
        ErrorResponse errorResponse = null;
        String result;
        if(getContext()!=null){
            PISCoreEngineSettings settings = PISCoreEngineSettings.getFromPreferences(getContext());
            // The event key must contain a non-space character; a key of "  " trims to length 0,
            // and no request is sent.
            if(settings != null && settings.get_appSettings()!=null && settings.get_appSettings().getEventKey()!=null && settings.get_appSettings().getEventKey().trim().length()>0){
                FormsSaveRequest request = new FormsSaveRequest(
                        collection, null, null,
                        getContext().getPackageName(),
                        settings.get_appSettings().getEventKey());
                result = RequestManager.getInstance(getContext()).execute(request);
                Gson gson = new Gson();
                try {
                    // Gson returns null for a null input string, so a failed request also yields
                    // null here.
                    errorResponse = gson.fromJson(result, ErrorResponse.class);
                }  catch (Exception e) {
                    Log.e(tag, e.toString());

                    errorResponse = null;
                }
            }
        }

        return errorResponse;
    }

    public ErrorResponseAlt fetchPositionData(String source,LocationFix position, String step,String label) {
        ErrorResponseAlt errorResponse = null;
        String result = "";
        // No request is sent until the phone info factory reports ready; the method then returns
        // null.
        if(getContext()!= null && PISInfoPhoneFactory.getInstance().isReady()){
            SignActifRequest request = new SignActifRequest(
                    source, null, null,
                    getContext().getPackageName(),
                    position,
                    step,
                    label
                    );
            result = RequestManager.getInstance(getContext()).execute(request);
            Gson gson = new Gson();
            try {
                errorResponse = gson.fromJson(result, ErrorResponseAlt.class);
            }  catch (Exception e) {
                Log.e(tag, e.toString());

                errorResponse = null;
            }
        }

        return errorResponse;
    }

    /**
     * A null context makes both fetch methods return null without sending anything.
     */
    public void setContext(Context context) {
        this.context = context;
    }
}
