/*
 * Downloads a file on the IntentService worker thread and reports the outcome as a local
 * broadcast. onHandleIntent reacts only to the download action, reads the URL and destination
 * extras, and passes them to FileTransfer's downloadFile. It then hands the int result, with both
 * strings, to ReplyBroadcaster, which onCreate creates before any intent is handled.
 */
package com.renvotia.renvotia_android_sdk.Common.ExchangeTools;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import unnamed.FileTransfer;

public class PISExchangeIService extends IntentService {

    private static String TAG = PISExchangeIService.class.getSimpleName();

    /**
     * Returned for every bind; LocalBinder declares no members, so a bound client gets nothing
     * beyond the base Binder.
     */
    private final IBinder binder = new LocalBinder();

    private ReplyBroadcaster replyBroadcaster = null;

    /**
     * Binder handed to clients of this service.
     */
    public class LocalBinder extends Binder {
    }

    public PISExchangeIService() {
        super("PISExchangeIService");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        // Built here because onHandleIntent runs only after onCreate and uses this field without a
        // null check.
        replyBroadcaster = new ReplyBroadcaster(this);

        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (action.equals("com.renvotia.renvotia_android_sdk.Common.ExchangeTools.ACTION_DOWNLOAD_FILE")) {
                final String url = intent.getStringExtra("com.renvotia.renvotia_android_sdk.Common.ExchangeTools.DOWNLOAD_URL");
                final String filePath = intent.getStringExtra("com.renvotia.renvotia_android_sdk.Common.ExchangeTools.DOWNLOAD_DESTINATION");

                // Both extras must be non-null and not blank; a URL of "   " fails the trim test,
                // and the intent is then dropped with no reply broadcast.
                if (url != null && filePath != null &&
                        !url.isEmpty() && !url.trim().equals("") &&
                        !filePath.isEmpty() && !filePath.trim().equals("")) {

                    Context context = getApplicationContext();
                    int result = FileTransfer.getInstance(context).downloadFile(url, filePath);

                    replyBroadcaster.sendDownloadReply(url, filePath, result);
                }

            }
        }
    }

    public class ReplyBroadcaster {

        private LocalBroadcastManager lbm = null;

        public ReplyBroadcaster(Context context) {
            lbm = LocalBroadcastManager.getInstance(context);
        }

        /**
         * The reply echoes the request's URL and path so a receiver can match it to its request;
         * LocalBroadcastManager delivers it only to receivers registered with it in this process.
         */
        public void sendDownloadReply(String url, String filePath, int result) {
            Intent intent = new Intent();
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setAction("com.renvotia.renvotia_android_sdk.Common.ExchangeTools.REPLY_FILEDOWNLOAD");
            intent.putExtra("com.renvotia.renvotia_android_sdk.Common.ExchangeTools.REPLY_URL", url);
            intent.putExtra("com.renvotia.renvotia_android_sdk.Common.ExchangeTools.REPLY_DESTINATION", filePath);
            intent.putExtra("com.renvotia.renvotia_android_sdk.Common.ExchangeTools.REPLY_RESULT", result);

            lbm.sendBroadcast(intent);
        }
    }
}
