/*
 * Builds an Android notification from a NotificationItem and posts it. showNotification assembles
 * the title, text, icon and a tap action that opens the item's local URL in a browsable activity.
 * It then hands the result to postNotification, which reads the tag that showNotification stored
 * in a shared static field.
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

/**
 * Helper classe für das erstellen und versenden der Notifications.
 */
public class NotificationHelper {
    // Tag der Notification

    private static String notificationTag = "PISGeoMessage";

    /**
     * Diese Methode erstellt ein Notification Object und versendet dieses.
     *
     * @param context        der Context
     * @param notificationId
     * @param notifItem      the BO notification item
     */
    public static void showNotification(Context context, int notificationId, NotificationItem notifItem) {

        final Resources res = context.getResources();
        // Written here and read by postNotification, so each item id gets its own tag; as the
        // numeric id passed to notify is 0, posting an item with the same id again replaces its
        // earlier notification, while different ids stay side by side.
        notificationTag = "PIS" + notifItem.getNotifId();

        Bitmap picture = BitmapFactory.decodeResource(res, R.mipmap.ic_launcher);
        String ticker = notifItem.getTitleLocal();
        String titel = notifItem.getTitleLocal();
        String text = notifItem.getTextLocal();

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        //DEFAULT_ALL: Use all default values (where applicable).
        builder.setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(titel)
                .setContentText(text)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setLargeIcon(picture)
                .setTicker(ticker);

        // erzeug den Intent

        Intent notifyIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(notifItem.getLocalUrl()));

        // Request code 0 is shared by all notifications, so the PendingIntents stay distinct only
        // when their URLs differ, and FLAG_UPDATE_CURRENT refreshes an existing matching one.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context,
                0,
                notifyIntent.addCategory(android.content.Intent.CATEGORY_BROWSABLE),
                PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(pendingIntent);

        NotificationCompat.BigTextStyle builderBig = new NotificationCompat.BigTextStyle();
        builderBig.bigText(text);
        builderBig.setBigContentTitle(titel);
        // The expanded view shows the localised title and text, with the item's non-localised text
        // as the summary line.
        builderBig.setSummaryText(notifItem.getText());
        builder.setStyle(builderBig);

        // Removes the notification when the user taps it.
        builder.setAutoCancel(true);
        postNotification(context, builder.build());
    }


    // versendet die Notification über den NotificationManager

    @TargetApi(5)
    private static void postNotification(final Context context, final Notification notification) {
        final NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From API level 5 the notification is posted by tag with id 0; the other branch derives a
        // numeric id from the tag's hash code instead.
        if (Build.VERSION.SDK_INT >= 5) {
            notificationManager.notify(notificationTag, 0, notification);
        } else {
            String NotifID = notificationTag;
            notificationManager.notify(NotifID.hashCode(), notification);
        }

    }
}
