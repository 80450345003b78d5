/*
 * Background worker that handles one intent at a time and picks its work from the intent's action
 * string: copying a file into a send folder, uploading that folder, or sending device info,
 * notification callbacks and tracking data through the request client. onHandleIntent creates a
 * fresh request client for each intent and reads the string extras under fixed keys. It does work
 * only when the needed extras are non-null and non-empty. Results are only logged, except for
 * tracking, where a confirmed insert deletes the sent records. An action that matches no branch
 * does nothing.
 */
package com.renvotia.renvotia_android_sdk.CoreEngine.Collect;

import android.app.IntentService;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import com.renvotia.renvotia_android_sdk.Common.PhoneInfoTools.PISInfoPhoneFactory;

import unnamed.FileManager;
import unnamed.FileTransfer;
import unnamed.InsertDbResponse;
import unnamed.LocationFix;
import unnamed.PisRequestService;
import unnamed.PositionManager;
import unnamed.ResultCodeReply;
import unnamed.ResultCodeResponse;
import unnamed.TrackingResponse;

public class PISCollectExchangeIService extends IntentService {

    private static final String TAG = PISCollectExchangeIService.class.getSimpleName();

    /**
     * Each branch that uses this field reassigns it from the current intent first, so no branch
     * reads a URL left from an earlier intent. The device and notification branches use locals
     * instead.
     */
    private String uploadUrl = null;

    /**
     * Replaced at the start of every intent, so nothing done by the client carries over between
     * intents through this field.
     */
    PisRequestService exchangeClient = null;

    public PISCollectExchangeIService() {
        // IntentService uses this name for its worker thread. That thread runs onHandleIntent for
        // queued intents one after another, never in parallel.
        super("piExchangeIService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The action may be null; every test below calls equals on the literal, so a null action
        // matches no branch instead of throwing.
        final String action = intent.getAction();

        // Built from the application context, and created even for actions that never use it, such
        // as the file-only branches.
        exchangeClient = new PisRequestService(getApplicationContext());

        Log.i("collect", "action:" + action);

        if ("com.renvotia.CoreEngine.ExchangeManager.ACTION_START_UPLOAD".equals(action)) {
            uploadUrl =  intent.getStringExtra("com.renvotia.CoreEngine.ExchangeManager.UPLOAD_URL");
            String foldersend = intent.getStringExtra("com.renvotia.CoreEngine.ExchangeManager.SEND_FOLDER");
            String filesend = intent.getStringExtra("com.renvotia.CoreEngine.ExchangeManager.TOSEND_FILE");

            // If any of the three extras is missing or empty, the intent is dropped silently:
            // nothing is copied and nothing is uploaded.
            if (uploadUrl != null && foldersend != null && filesend != null
                && !foldersend.contentEquals("") && !filesend.contentEquals("") && !uploadUrl.contentEquals("")) {
                // The copy comes before the upload, so the new file is inside the folder when the
                // whole folder is sent, together with anything already there.
                FileManager.copyFile(filesend, foldersend);

                FileTransfer transfer = FileTransfer.getInstance(this);

                transfer.uploadDirectory(foldersend, uploadUrl);
            }
        } else if ("com.renvotia.CoreEngine.ExchangeManager.ACTION_MOVE_TO_OUTBOX".equals(action)) {
            String foldersend = intent.getStringExtra("com.renvotia.CoreEngine.ExchangeManager.SEND_FOLDER");
            String filesend = intent.getStringExtra("com.renvotia.CoreEngine.ExchangeManager.TOSEND_FILE");

            if (foldersend != null && filesend != null && !foldersend.contentEquals("") && !filesend.contentEquals("")) {
                FileManager.copyFile(filesend, foldersend);
            }
        } else if ("com.renvotia.CoreEngine.ExchangeManager.ACTION_UPLOAD_OUTBOX".equals(action)) {
            uploadUrl =  intent.getStringExtra("com.renvotia.CoreEngine.ExchangeManager.UPLOAD_URL");
            String foldersend = intent.getStringExtra("com.renvotia.CoreEngine.ExchangeManager.SEND_FOLDER");

            if (uploadUrl != null && foldersend != null && !foldersend.contentEquals("") && !uploadUrl.contentEquals("")) {
                FileTransfer transfer = FileTransfer.getInstance(this);
                transfer.uploadDirectory(foldersend, uploadUrl);
            }
        } else if ("com.renvotia.CoreEngine.ExchangeManager.ACTION_INIT_SENDDIR".equals(action)) {
            uploadUrl =  intent.getStringExtra("com.renvotia.CoreEngine.ExchangeManager.UPLOAD_URL");
            String foldersend = intent.getStringExtra("com.renvotia.CoreEngine.ExchangeManager.SEND_FOLDER");

            if (uploadUrl != null && foldersend != null && !foldersend.contentEquals("") && !uploadUrl.contentEquals("")) {
                FileTransfer transfer = FileTransfer.getInstance(this);

                transfer.uploadDirectory(foldersend, uploadUrl);
            }
        } else if ("com.renvotia.CoreEngine.ExchangeManager.ACTION_DEVICEINFO_SEND".equals(action)) {
            String deviceloguploadurl = null;

            deviceloguploadurl = intent.getStringExtra("com.renvotia.CoreEngine.ExchangeManager.UPLOAD_URL");

            Log.i("PI (intern)",TAG+":ACTION SEND Device info");

            // Unlike the file branches, only the URL is needed here, and isEmpty still lets a
            // whitespace-only URL through.
            if (deviceloguploadurl != null && !deviceloguploadurl.isEmpty()) {
                InsertDbResponse deviceInfoResponse = exchangeClient.sendDeviceLog(deviceloguploadurl);

                // A null response writes no log at all; only a non-null response reports success
                // or failure through insertDb.
                if (deviceInfoResponse != null) {
                    if (deviceInfoResponse.insertDb) {
                        Log.d(TAG, "backup device info data finished");
                    } else
                        Log.e(TAG, "error device info data");
                }
            }
        } else if ("com.renvotia.CoreEngine.ExchangeManager.ACTION_NOTIFICATIONCALLBACK_SEND".equals(action)) {

            String strNotifUploadUrl = null;
            String strIdMessage = null;
            // The position is read before the extras are checked. This branch rejects a null or
            // empty position, so no callback is sent without a fix.
            LocationFix position = PositionManager.getInstance().getCurrentPosition();

            strNotifUploadUrl =  intent.getStringExtra("com.renvotia.CoreEngine.ExchangeManager.UPLOAD_URL");
            strIdMessage =  intent.getStringExtra("com.renvotia.CoreEngine.ExchangeManager.NOTIF_ID");

            Log.i("PI (intern)",TAG + ":ACTION SEND Notification CallaBack");

            if ((strNotifUploadUrl != null)&&(strIdMessage != null)&&(position != null)) {
                // isEmpty alone would accept whitespace. For example, "  " is not empty, but trim
                // gives "", which equals "", so the pair of tests rejects it.
                if ((!strNotifUploadUrl.isEmpty() && ! strNotifUploadUrl.trim().equalsIgnoreCase(""))
                    && (!strIdMessage.isEmpty() && ! strIdMessage.trim().equalsIgnoreCase(""))
                    && (! position.isEmpty())) {

                    ResultCodeResponse callbackResponse = exchangeClient.sendNotificationCallback(strNotifUploadUrl, position, strIdMessage);
                    if (callbackResponse != null) {
                        // Codes 0 to 3 are the accepted replies described by the log texts. Codes
                        // 0 and 1 are a plain position with no POI, and 2 and 3 are a guidance
                        // request with a POI. An odd code means a video message is triggered. Any
                        // other value, negative ones included, is logged with errorMessage.
                        if (callbackResponse.errorCode == 0)
                            Log.d("PIS (intern)", TAG+": notification call back: position simple - pas de POI mentionné - pas de déclenchement de message vidéo");
                        else if (callbackResponse.errorCode == 1)
                            Log.d("PIS (intern)", TAG+": notification call back: position simple - pas de POI mentionné - déclenchement d'un message vidéo");
                        else if (callbackResponse.errorCode == 2)
                            Log.d("PIS (intern)", TAG+": notification call back: requête de guidage - POI mentionné - requête prise en compte, pas de déclenchement de message vidéo");
                        else if (callbackResponse.errorCode == 3)
                            Log.d("PIS (intern)", TAG+": notification call back: requête de guidage - POI mentionné - requête prise en compte, déclenchement d'un message vidéo");
                        else
                            Log.e("PIS (intern)", TAG+": notification call back: error response:" + callbackResponse.errorMessage);
                    } else
                        Log.e("PIS (intern)", TAG+": notification call back: error response:");

                } else
                    Log.d("PIS (intern)", TAG+": notification call back: bad formats");
            } else
                Log.d("PIS (intern)", TAG+": notification call back: not initialized");
        } else if ("com.renvotia.CoreEngine.ExchangeManager.ACTION_NOTIFICATIONLOGCALLBACK_SEND".equals(action)) {

            String strNotifUploadUrl = null;
            String strIdMessage = null;
            // Fetched as in the notification branch, but never checked here, so the log callback
            // may be sent with a null or empty position.
            LocationFix position = PositionManager.getInstance().getCurrentPosition();

            strNotifUploadUrl =  intent.getStringExtra("com.renvotia.CoreEngine.ExchangeManager.UPLOAD_URL");
            strIdMessage =  intent.getStringExtra("com.renvotia.CoreEngine.ExchangeManager.NOTIF_ID");
            Log.i("PI (intern)", TAG + ":ACTION SEND Notification Log CallaBack to " + strNotifUploadUrl);

            // Only the URL and the message id decide whether the log callback is sent; the
            // position plays no part in this check.
            if ((strNotifUploadUrl != null) && (strIdMessage != null)) {
                if ((!strNotifUploadUrl.isEmpty() && !strNotifUploadUrl.trim().equalsIgnoreCase(""))
                    && (!strIdMessage.isEmpty() && !strIdMessage.trim().equalsIgnoreCase(""))
                    ) {
                    ResultCodeReply logcallbackResponse = exchangeClient.sendLogCallback(strNotifUploadUrl, position, strIdMessage);
                    if (logcallbackResponse != null) {
                        // Reads the same four codes as the notification branch, with the same
                        // meanings in the log text; the reply type is ResultCodeReply instead of
                        // ResultCodeResponse.
                        if (logcallbackResponse.errorCode == 0)
                            Log.d("PIS (intern)", TAG + ": notification Log call back: position simple - pas de POI mentionné - pas de déclenchement de message vidéo");
                        else if (logcallbackResponse.errorCode == 1)
                            Log.d("PIS (intern)", TAG + ": notification Log call back: position simple - pas de POI mentionné - déclenchement d'un message vidéo");
                        else if (logcallbackResponse.errorCode == 2)
                            Log.d("PIS (intern)", TAG + ": notification Log call back: requête de guidage - POI mentionné - requête prise en compte, pas de déclenchement de message vidéo");
                        else if (logcallbackResponse.errorCode == 3)
                            Log.d("PIS (intern)", TAG + ": notification Log call back: requête de guidage - POI mentionné - requête prise en compte, déclenchement d'un message vidéo");
                        else
                            Log.e("PIS (intern)", TAG + ": notification Log call back: error response:" + logcallbackResponse.errorMessage);
                    } else
                        Log.e("PIS (intern)", TAG + ": notification call back: error response:");

                } else
                    Log.d("PIS (intern)", TAG + ": notification call back: bad formats");
            } else
                Log.d("PIS (intern)", TAG + ": notification call back: not initialized");
        } else if ("com.renvotia.CoreEngine.ExchangeManager.ACTION_TRACKING_SEND".equals(action)) {

            // If the tracking store is not initialized, the intent is ignored with no log.
            if (PISCollectTrackingFactory.getInstance().is_initialized()) {
                uploadUrl = intent.getStringExtra("com.renvotia.CoreEngine.ExchangeManager.UPLOAD_URL");

                // The same nMax goes to both the send and the delete below, so the delete covers
                // the same range that was read for sending.
                int nMax = PISCollectTrackingFactory.getInstance().getMaxIdTracking();
                // ANDROID_ID from the system secure settings and the advertising id are sent with
                // the tracking data to identify the device.
                String android_id = Settings.Secure.getString(this.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                String advertisingId = PISInfoPhoneFactory.getInstance().getAdvertisingId();

                Log.i("PI (intern)", TAG + ":ACTION SEND Tracking info (maxid:" + nMax + ")");

                // A value of zero or less is taken to mean there is nothing to send, so no request
                // is made.
                if (nMax > 0) {
                    TrackingResponse trackingResponse = exchangeClient.sendTrackingData(uploadUrl, android_id, advertisingId, nMax);
                    if (trackingResponse != null) {
                        Log.d(TAG, String.valueOf(trackingResponse.insertDb));
                        // Records are deleted only after the server confirms the insert. A failed
                        // or null response keeps them, so a later tracking intent sends them
                        // again.
                        if (trackingResponse.insertDb) {
                            PISCollectTrackingFactory.getInstance().deleteTracking(nMax);
                            Log.d(TAG, "backup tracking data finished");
                        } else {
                            Log.e(TAG, "error Tracking data");
                        }
                    }
                }
            }
        }

    }

}
