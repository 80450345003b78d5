package unnamed;

import android.content.Context;
import android.content.Intent;

import com.renvotia.renvotia_android_sdk.CoreEngine.Collect.PISCollectExchangeIService;

/**
 * Asks PISCollectExchangeIService to post a fired notification's callback to the log URL.
 * Nothing is sent before init.
 */
public class NotificationLogCallbackSender {
    private static NotificationLogCallbackSender instance = new NotificationLogCallbackSender();
    private Context context;

    public static NotificationLogCallbackSender getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context;
    }

    public void sendNotificationLogCallback(String url, String notifId) {
        if (context == null)
            return;
        Intent intent = new Intent(context, PISCollectExchangeIService.class)
                .setAction("com.renvotia.CoreEngine.ExchangeManager.ACTION_NOTIFICATIONLOGCALLBACK_SEND");
        intent.putExtra("com.renvotia.CoreEngine.ExchangeManager.UPLOAD_URL", url);
        intent.putExtra("com.renvotia.CoreEngine.ExchangeManager.NOTIF_ID", notifId);
        context.startService(intent);
    }
}
