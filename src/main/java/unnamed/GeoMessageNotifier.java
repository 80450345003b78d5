/*
 * Builds and posts a system notification from a NotificationItem. It uses the launcher icon and
 * big-text style, and a tap opens the item's URL. showNotification stores a tag for each message
 * in the static notificationTag, and postNotification then reads that field, so the tag must be
 * set before posting.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.renvotia.renvotia_android_sdk.R;

public class GeoMessageNotifier {
    /**
     * Static state shared by both methods; each showNotification call overwrites it before
     * postNotification reads it.
     */
    private static String notificationTag = "PISGeoMessage";

    public static void showNotification(Context context, int notification_id, NotificationItem notificationMsg) {

        Resources res = context.getResources();
        // The tag is "PIS" plus the item's notification id, and the id passed to notify is fixed
        // at 0, so messages with the same notification id replace each other rather than stacking.
        notificationTag=notificationMsg.getNotifId();
        notificationTag="PIS"+notificationTag;
        Bitmap picture = BitmapFactory.decodeResource(res, R.mipmap.ic_launcher);
        String tickerMessage=notificationMsg.getTitleLocal();
        String title=notificationMsg.getTitleLocal();
        String msg=notificationMsg.getTextLocal();
        // Tapping fires an ACTION_VIEW intent for the item's URL. FLAG_UPDATE_CURRENT with request
        // code 0 updates a matching existing PendingIntent, and setAutoCancel removes the
        // notification once it is tapped.
        Notification notif = new NotificationCompat.Builder(context)

                .setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(msg)
                .setPriority(0)
                .setLargeIcon(picture)
                .setTicker(tickerMessage)
                .setContentIntent(
                        PendingIntent.getActivity(
                                context,
                                0,
                                new Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse(notificationMsg.getLocalUrl()))
                                        .addCategory(Intent.CATEGORY_BROWSABLE),
                                PendingIntent.FLAG_UPDATE_CURRENT))
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(msg)
                        .setBigContentTitle(title)
                        .setSummaryText(notificationMsg.getText()))
                .setAutoCancel(true).build();

        postNotification(context, notif);

    }

    @TargetApi(Build.VERSION_CODES.ECLAIR)
    private static void postNotification(Context context, Notification notification){

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // From API 5 onward the tag plus id 0 identifies the notification. Tagged notify does not
        // exist on older releases, so there the tag's hash is used as the id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            notificationManager.notify(
                    notificationTag,
                    0,
                    notification);
        } else {
            notificationManager.notify(
                    notificationTag.hashCode(),
                    notification);
        }
    }

}
