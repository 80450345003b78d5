/*
 * Single process-wide coordinator that starts the backup service and turns its broadcasts into a
 * progress notification, a final message and an event-bus post. startBackup records the service
 * intent; backupStarted must run before backupStatus, because it creates the notification manager
 * and builder that showNotification uses. backupSuccessful and stopBackup clear the in-progress
 * flag and remove the notification, and stopBackup can also cancel pending requests and stop the
 * service.
 */
package com.renvotia.palexpo.backup;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.renvotia.palexpo.R;
import com.renvotia.palexpo.activities.MyVisitActivity;
import com.renvotia.palexpo.backup.io.RequestHandler;
import com.renvotia.palexpo.events.EventBackup;
import com.renvotia.palexpo.utils.Utils;

import de.greenrobot.event.EventBus;

public class MyBackupManager implements BackupManager {

    /**
     * Created eagerly when the class loads; every caller, the broadcast receiver included, shares
     * its fields.
     */
    private static MyBackupManager ourInstance = new MyBackupManager();

    private static final String LOG_TAG = MyBackupManager.class.getSimpleName();

    private NotificationManager mNotifyManager;

    private final int NOTIFICATION_ID = 2015;
    private final String NOTIFICATION_TAG = "PALEXPO_DOWNLOAD_2015";
    private NotificationCompat.Builder mBuilder;

    /**
     * Set true only when the service reports it has started, not in startBackup, so
     * isBackupInProgress is false between the request and the first broadcast.
     */
    private boolean mIsBackupInProgress;

    /**
     * Kept so stopBackup can stop the same service later; it stays set after a backup ends.
     */
    private Intent mBackupIntent;

    public static MyBackupManager getInstance(){
        return ourInstance;
    }


    private MyBackupManager() {
    }

    @Override
    public void startBackup(Context context, boolean audio, boolean photo, int photoQuality) {
        Log.d(LOG_TAG, "startBackup. backupAudio? " + audio + " backupPhotos: " + photo + " photoQuality: " + photoQuality);

        mIsBackupInProgress = false;

        mBackupIntent = new Intent(context, BackupService.class);
        mBackupIntent.putExtra(BackupService.PARAM_IN_BACKUP_AUDIO, audio);
        mBackupIntent.putExtra(BackupService.PARAM_IN_BACKUP_PHOTO, photo);
        mBackupIntent.putExtra(BackupService.PARAM_IN_BACKUP_PHOTO_QUALITY, photoQuality);
        context.startService(mBackupIntent);
    }

    @Override
    public void backupStarted(Context context) {
        Log.d(LOG_TAG, "backupStarted");

        mIsBackupInProgress = true;

        // Tapping the notification opens the visit screen; FLAG_UPDATE_CURRENT lets a later backup
        // replace the extras of an existing pending intent with request code 0.
        Intent resultIntent = MyVisitActivity.getStartIntent(context, 0, "", true, true);
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(
                        context,
                        0,
                        resultIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );

        mNotifyManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setContentTitle(context.getString(R.string.backup_title))
                .setContentIntent(resultPendingIntent)
                .setSmallIcon(R.drawable.download_animated)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setOngoing(true);

        // Shown as indeterminate because the data save has no item count.
        showNotification(context.getString(R.string.backup_process_main_data), 0, 0, true);
    }

    @Override
    public void backupStatus(Context context, boolean isAudio, int currentElement, int totalElement) {
        Log.d(LOG_TAG, "backupStatus. isAudio: " + isAudio + " currentElement: " + currentElement);

        // Both values are shifted by one, so the bar is never empty and is full at the last item:
        // 0 of 3 shows 1/4, and 3 of 3 shows 4/4.
        showNotification(isAudio ? context.getString(R.string.backup_process_audio) : context.getString(R.string.backup_process_photos), currentElement+1, totalElement+1, false);
    }

    @Override
    public void backupSuccessful(Context context, boolean audio, boolean photo) {
        Log.d(LOG_TAG, "backupSuccessful");

        mIsBackupInProgress = false;
        String message = context.getString(R.string.backup_success);

        if(!audio)
            message+="\n\n"+context.getString(R.string.backup_succes_audio_missing);

        if(!photo)
            message+="\n\n"+context.getString(R.string.backup_succes_photo_missing);

        Utils.showPositiveMessage(context, message);

        hideNotification();

        // Only the successful path posts this event; stopBackup posts none.
        EventBus.getDefault().post(new EventBackup(EventBackup.STATUS_FINISHED));
    }

    @Override
    public void stopBackup(Context context, boolean showMessage, boolean shutUpService) {
        Log.d(LOG_TAG, "stopBackup");

        mIsBackupInProgress = false;

        if(showMessage)
            Utils.showErrorMessage(context, R.string.backup_error);
        hideNotification();

        // Acts only if startBackup has run in this process; pending network requests are cancelled
        // before the service is stopped, and a SecurityException from stopService is logged and
        // ignored.
        if(shutUpService && mBackupIntent!=null){
            Log.d(LOG_TAG, "stop service");
            try {
                RequestHandler.getInstance(context).cancelPendingRequests();
                boolean stopped = context.stopService(mBackupIntent);
                Log.d(LOG_TAG, "service stopped? "+stopped);
            }catch (SecurityException e){
                Log.d(LOG_TAG, "error trying to stop the service");
            }

        }

    }

    /**
     * Posting with the same tag and id replaces the existing notification instead of adding
     * another; when indeterminate is true, current and maxValue are ignored.
     */
    private void showNotification(String text, int current, int maxValue, boolean indeterminate){
        mBuilder.setContentText(text);
        mBuilder.setProgress(maxValue, current, indeterminate);

        mNotifyManager.notify(
                NOTIFICATION_TAG,
                NOTIFICATION_ID,
                mBuilder.build());
    }

    private void hideNotification(){
        mNotifyManager.cancel(NOTIFICATION_TAG, NOTIFICATION_ID);
    }

    public boolean isBackupInProgress(){
        return mIsBackupInProgress;
    }
}
