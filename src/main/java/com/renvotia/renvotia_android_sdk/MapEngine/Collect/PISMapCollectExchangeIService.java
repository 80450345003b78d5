/*
 * Handles two intent actions on the service's worker thread, creating a new API client for each
 * intent. The navigation-instruction action reads an upload URL, POI id and object type from the
 * intent, takes the current position from the position manager, and sends them in one client call
 * whose response code is only logged. The forms action sends to a URL taken from the intent and
 * tells the forms factory whether the data went through. Any forms failure also schedules a retry
 * on a static Timer shared by all service instances. That retry sends again after 15 minutes only
 * if the factory still reports data to send.
 */
package com.renvotia.renvotia_android_sdk.MapEngine.Collect;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.renvotia.renvotia_android_sdk.MapEngine.DynamicForms.PISDynamicFormsFactory;

import java.util.Timer;
import java.util.TimerTask;

import unnamed.ErrorResponse;
import unnamed.ErrorResponseAlt;
import unnamed.LocationFix;
import unnamed.PisApiClient;
import unnamed.PositionManager;

public class PISMapCollectExchangeIService extends IntentService {

    /**
     * Prefix for every log line, so messages can be traced to this class.
     */
    private static final String logTag = PISMapCollectExchangeIService.class.getSimpleName();

    private String pendingValue = null;

    /**
     * Replaced on each onHandleIntent call, so no client state carries over between intents.
     */
    PisApiClient exchange = null;

    /**
     * Overwritten on every retry schedule; an earlier task already queued on the timer still runs.
     */
    private TimerTask timerTask = null;
    /**
     * Static so that all instances of the service queue their retries on one Timer and its thread.
     */
    private static Timer timer = null;

    public PISMapCollectExchangeIService() {
        super("piMapExchangeIService");
    }

    // Retries sending the pending forms data after 15 minutes
    private void scheduleDataSend() {
        // The task checks is_dataToSend when it fires, so a retry finding the data already sent
        // does nothing.
        timerTask = new TimerTask() {
            @Override
            public void run() {
                if (PISDynamicFormsFactory.getInstance().is_dataToSend()) {
                    PISDynamicFormsFactory.getInstance().sendData();
                }
            }
        };

        if (timerTask != null) {
            if (timer == null) {
                timer = new Timer();
            }

            try {
                // 900000 ms is 15 minutes; the task runs once and does not repeat.
                timer.schedule(timerTask, 900000);
            } catch (IllegalStateException e) {
                // Timer.schedule throws IllegalStateException when the timer or task can no longer
                // be scheduled; the handler logs it and queues a fresh task with the same body on
                // the same timer.
                Log.e("PI (intern)", logTag + ":" + e.getMessage());

                timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        if (PISDynamicFormsFactory.getInstance().is_dataToSend()) {
                            PISDynamicFormsFactory.getInstance().sendData();
                        }
                    }
                };
                if (timerTask != null) {
                    timer.schedule(timerTask, 900000);
                }
            }
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String action = intent.getAction();

        // Built from the application context rather than the service, since the service instance
        // may be destroyed once the intent is handled.
        exchange = new PisApiClient(this.getApplicationContext());

        Log.i("collect", "action:" + action);

        if ("com.renvotia.renvotia_android_sdk.MapEngine.Collect.ACTION_SIGNACTIF_NAVIGATION_INSTRUCTION_SEND".equals(action)) {
            final String url_notificationcallback = intent.getStringExtra("com.renvotia.renvotia_android_sdk.MapEngine.Collect.UPLOAD_URL");
            final String id_poi = intent.getStringExtra("com.renvotia.renvotia_android_sdk.MapEngine.Collect.ID_POI");
            final String obj_type = intent.getStringExtra("com.renvotia.renvotia_android_sdk.MapEngine.Collect.TYPE_OBJ");

            // The position is taken when the intent is handled, not when it was sent.
            LocationFix currentPosition = PositionManager.getInstance().getCurrentPosition();

            Log.i("PI (intern)", logTag + ":ACTION SEND Sign Actif Navigation Instruction");

            // A missing extra or no position fix is logged as "not initialized" and nothing is
            // sent.
            if ((url_notificationcallback != null) && (id_poi != null) && (obj_type != null) && (currentPosition != null)) {
                // Each string must be non-blank: an id_poi of "  " passes the null check, trims to
                // "" and is logged as "bad formats".
                if ((!url_notificationcallback.isEmpty() && !url_notificationcallback.trim().equalsIgnoreCase(""))
                        && (!id_poi.isEmpty() && !id_poi.trim().equalsIgnoreCase(""))
                        && (!obj_type.isEmpty() && !obj_type.trim().equalsIgnoreCase(""))
                        && !currentPosition.isEmpty()) {
                    ErrorResponseAlt response = exchange.fetchPositionData(url_notificationcallback, currentPosition, id_poi, obj_type);

                    if (response != null) {

                        // Per the log text, codes 0 and 1 mean a plain position report and codes 2
                        // and 3 a guidance request naming a POI; codes 1 and 3 mean a video
                        // message is triggered.
                        if (response.code == 0) {
                            Log.i("PIS (intern)", logTag + ": notification call back: position simple - pas de POI mentionné - pas de déclenchement de message vidéo");
                        } else if (response.code == 1) {
                            Log.e("PIS (intern)", logTag + ": notification call back: position simple - pas de POI mentionné - déclenchement d'un message vidéo");
                        } else if (response.code == 2) {
                            Log.e("PIS (intern)", logTag + ": notification call back: requête de guidage - POI mentionné - requête prise en compte, pas de déclenchement de message vidéo");
                        } else if (response.code == 3) {
                            Log.e("PIS (intern)", logTag + ": notification call back: requête de guidage - POI mentionné - requête prise en compte, déclenchement d'un message vidéo");
                        } else {
                            // Any other code logs the response's err field.
                            Log.e("PIS (intern)", logTag + ": notification call back: error response:" + response.err);
                        }
                    } else {
                        Log.e("PIS (intern)", logTag + ": notification call back: error response:");
                    }
                } else {
                    Log.d("PIS (intern)", logTag + ": notification call back: bad formats");
                }
            } else {
                Log.d("PIS (intern)", logTag + ": notification call back: not initialized");
            }
        } else if ("com.renvotia.renvotia_android_sdk.MapEngine.Collect.ACTION_FORMS_DATA_SEND".equals(action)) {
            final String url_datascollected = intent.getStringExtra("com.renvotia.renvotia_android_sdk.MapEngine.Collect.UPLOAD_URL");

            Log.i("PI (intern)", logTag + ":ACTION SEND Forms Data submit");

            if ((url_datascollected != null)) {
                if ((!url_datascollected.isEmpty() && (url_datascollected.trim().length() > 0))
                        && (url_datascollected.toUpperCase().startsWith("HTTP"))) {
                    ErrorResponse response = exchange.fetchAppSettings(url_datascollected);

                    if (response != null) {
                        // Code 0 is the only outcome that marks the data submitted; code 1, any
                        // other code, a null response, a bad URL and a missing URL each schedule a
                        // retry and mark it unsubmitted.
                        if (response.code == 0) {
                            Log.i("PIS (intern)", logTag + ": forms data submited");

                            PISDynamicFormsFactory.getInstance().set_data_submitted();
                        } else if (response.code == 1) {
                            Log.e("PIS (intern)", logTag + ": error to submit the forms data");

                            scheduleDataSend();

                            PISDynamicFormsFactory.getInstance().set_data_unsubmitted();
                        } else {
                            scheduleDataSend();

                            Log.e("PIS (intern)", logTag + ": forms call back: error response:" + response.err);

                            PISDynamicFormsFactory.getInstance().set_data_unsubmitted();
                        }
                    } else {
                        scheduleDataSend();

                        Log.e("PIS (intern)", logTag + ": forms call back: error response:");

                        PISDynamicFormsFactory.getInstance().set_data_unsubmitted();
                    }
                } else {
                    scheduleDataSend();

                    Log.d("PIS (intern)", logTag + ": forms call back: bad formats");

                    PISDynamicFormsFactory.getInstance().set_data_unsubmitted();
                }
            } else {
                scheduleDataSend();

                Log.d("PIS (intern)", logTag + ": forms call back: not initialized");

                PISDynamicFormsFactory.getInstance().set_data_unsubmitted();
            }
        }
    }
}
