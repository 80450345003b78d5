/*
 * Each send method follows one path: build a request, hand it to the RequestManager singleton for
 * the held context, take the returned reply text and map it with a new Gson onto its reply type.
 * The context supplies both the package name sent as the app name and the RequestManager instance.
 * Three of the four senders skip the call when the context is null or PISInfoPhoneFactory does not
 * report ready.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.renvotia.renvotia_android_sdk.Common.PhoneInfoTools.PISInfoPhoneFactory;
import com.renvotia.renvotia_android_sdk.CoreEngine.Collect.PISCollectTrackingFactory;

import java.util.ArrayList;

/**
 * Builds each request, sends it through RequestManager and parses the reply text with Gson. Every
 * send method returns null when the call is skipped or the reply cannot be parsed.
 */
public class PisRequestService {
    private static final String TAG = PisRequestService.class.getSimpleName();
    private Context context;

    public PisRequestService(Context context) {
        this.setContext(context);
    }

    public Context getContext() {
        return context;
    }

    /**
     * Posts device info and returns the parsed insert_db flag; it returns null without sending
     * when there is no context or the phone info factory is not ready.
     */
    public InsertDbResponse sendDeviceLog(String logUri) {
        InsertDbResponse response = null;
        if (this.getContext() != null && PISInfoPhoneFactory.getInstance().isReady()) {
            String appName = this.getContext().getPackageName();
            // Listeners are null because the reply is taken from the return value of execute.
            DeviceLogRequest pisRequest = new DeviceLogRequest(logUri, null, null, appName);
            RequestManager manager = RequestManager.getInstance(this.getContext());

            String result = manager.execute(pisRequest);

            final Gson gson = new Gson();

            try {
                // Gson gives null for a null reply text, and a malformed reply throws and is
                // logged; both cases leave response null.
                response = gson.fromJson(result, InsertDbResponse.class);
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }
        return response;
    }

    public ResultCodeResponse sendNotificationCallback(String notificationUri, LocationFix position, String notificationId) {
        ResultCodeResponse response = null;
        if (this.getContext() != null && PISInfoPhoneFactory.getInstance().isReady()) {

            String appName = this.getContext().getPackageName();
            NotificationCallbackRequest pisRequest = new NotificationCallbackRequest(notificationUri, null, null, appName, position, notificationId);
            RequestManager manager = RequestManager.getInstance(this.getContext());

            String result = manager.execute(pisRequest);

            final Gson gson = new Gson();

            try {
                response = gson.fromJson(result, ResultCodeResponse.class);
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }
        return response;
    }

    /**
     * Unlike the other senders this one has no context or readiness check. It takes the tracking
     * actions that getArrListTracking returns for batchSize and posts them together with the given
     * phone and ad ids.
     */
    public TrackingResponse sendTrackingData(String trackingUri, String idPhone, String idAd, int batchSize) {
        TrackingResponse response = null;

        ArrayList<ActionRecord> arrListTracking = PISCollectTrackingFactory.getInstance().getArrListTracking(batchSize);
        TrackingRequest trackingRequest = new TrackingRequest(trackingUri, idPhone, idAd, arrListTracking, null, null);
        RequestManager manager = RequestManager.getInstance(this.getContext());
        String result = manager.execute(trackingRequest);
        final Gson gson = new Gson();

        try {
            response = gson.fromJson(result, TrackingResponse.class);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return response;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Same flow as sendNotificationCallback, but it uses a LogCallbackRequest whose payload is a
     * CollectLogPayload and parses the reply into ResultCodeReply.
     */
    public ResultCodeReply sendLogCallback(String calbackUri, LocationFix position, String notificationId) {
        ResultCodeReply response = null;
        if (this.getContext() != null && PISInfoPhoneFactory.getInstance().isReady()) {

            String appName = this.getContext().getPackageName();
            LogCallbackRequest pisRequest = new LogCallbackRequest(calbackUri, null, null, appName, position, notificationId);
            RequestManager manager = RequestManager.getInstance(this.getContext());

            String result = manager.execute(pisRequest);

            final Gson gson = new Gson();

            try {
                response = gson.fromJson(result, ResultCodeReply.class);
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }
        return response;
    }
}
