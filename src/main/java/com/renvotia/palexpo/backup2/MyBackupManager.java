/*
 * Holds the app-side state of a backup and mirrors the service's progress in a notification.
 * startBackup clears the in-progress flag, stores the service intent and starts BackupService. The
 * service's broadcasts then reach the other methods through BackupReceiver. backupStarted must run
 * before the others, because it creates the NotificationManager and builder that every later
 * update and cancel uses.
 */
package com.renvotia.palexpo.backup2;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.renvotia.palexpo.R;
import com.renvotia.palexpo.activities.MyVisitActivity2;
import com.renvotia.palexpo.backup2.io.RequestHandler;
import com.renvotia.palexpo.events.EventBackup;
import com.renvotia.palexpo.utils.Utils;

import de.greenrobot.event.EventBus;

/**
 * Singleton to manage backups of user's data.
 */
public class MyBackupManager implements BackupManager {

    private static final String LOG_TAG = MyBackupManager.class.getSimpleName();
    /**
     * The instance is created when the class loads, so getInstance never returns null and all
     * callers share one set of fields.
     */
    private static MyBackupManager ourInstance = new MyBackupManager();

    /**
     * The tag and id together name the single backup notification, so each notify replaces it and
     * cancel removes it.
     */
    private final int NOTIFICATION_ID =  2015;
    private final String NOTIFICATION_TAG = "PALEXPO_DOWNLOAD_2015";

    private NotificationManager mNotifyManager;
    private NotificationCompat.Builder mBuilder;

    private Intent mBackupIntent;
    /**
     * This flag is false from startBackup until the started broadcast arrives, true while the
     * service works, and false again after success or stop; BackupReceiver reads it to decide
     * whether an abort counts as an error.
     */
    private boolean mIsBackupInProgress;

    public static MyBackupManager getInstance() {
        return ourInstance;
    }

    private MyBackupManager() {
    }

    /**
     *
     * @param context
     * @param backupAudio true to backup audio files
     * @param backupPhotos true to backup photo files
     * @param photoQuality PHOTO_QUALITY_BIG / MEDIUM / SMALL
     */
    @Override
    public void startBackup(Context context, boolean backupAudio, boolean backupPhotos, int photoQuality) {
        Log.d(LOG_TAG, "startBackup. backupAudio? " + backupAudio + " backupPhotos: " + backupPhotos + " photoQuality: " + photoQuality);

        mIsBackupInProgress = false;

        // start intent service for backup
        mBackupIntent = new Intent(context, BackupService.class);
        mBackupIntent.putExtra(BackupService.PARAM_IN_BACKUP_AUDIO, backupAudio);
        mBackupIntent.putExtra(BackupService.PARAM_IN_BACKUP_PHOTO, backupPhotos);
        mBackupIntent.putExtra(BackupService.PARAM_IN_BACKUP_PHOTO_QUALITY, photoQuality);
        context.startService(mBackupIntent);
    }

    @Override
    public void backupStarted(Context context) {
        Log.d(LOG_TAG, "backupStarted");

        mIsBackupInProgress = true;

        Intent resultIntent = MyVisitActivity2.getStartIntent(context, true, true);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching PendingIntent and replaces
        // its extras with those of the new intent.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(
                context,
                0,
                resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );

        // create notification
        mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setContentTitle(context.getString(R.string.backup_title))
                .setContentIntent(resultPendingIntent)
                .setSmallIcon(R.drawable.download_animated)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setOngoing(true);
        // The values 0, 0 and true draw an indeterminate bar while the main data is being saved.
        showNotification(context.getString(R.string.backup_process_main_data), 0, 0, true);
    }

    @Override
    public void backupStatus(Context context, boolean isAudioStatus, int currentElementNumber, int totalElementsNumber) {
        Log.d(LOG_TAG, "backupStatus. isAudio: " + isAudioStatus + " currentElement: " + currentElementNumber);
        String text = isAudioStatus ? context.getString(R.string.backup_process_audio) : context.getString(R.string.backup_process_photos);

        // Both numbers are shifted by one, e.g. the service's 0 of 3 shows as 1 of 4 and its final
        // 3 of 3 as 4 of 4, so the bar is never empty once uploads begin.
        showNotification(text, currentElementNumber + 1, totalElementsNumber + 1, false);
    }

    /**
     *
     * @param audioSucceed true if all audio files were uploaded correctly, false otherwise
     * @param photoSucceed true if all photo files were uploaded correctly, false otherwise
     */
    @Override
    public void backupSuccessful(Context context, boolean audioSucceed, boolean photoSucceed) {
        Log.d(LOG_TAG, "backupSuccessful");

        mIsBackupInProgress = false;

        // show success message
        String message = context.getString(R.string.backup_success);
        // Each failed kind adds its own paragraph, so with both failed the message holds the
        // success line and two missing-file notes.
        if (!audioSucceed) {
            message += "\n\n" + context.getString(R.string.backup_succes_audio_missing);
        }
        if (!photoSucceed) {
            message += "\n\n" + context.getString(R.string.backup_succes_photo_missing);
        }
        // After the message, the notification is hidden and an EventBackup with STATUS_FINISHED is
        // posted; stopBackup posts no such event.
        Utils.showPositiveMessage(context, message);

        // hide notification
        hideNotification();

        // notify
        EventBus.getDefault().post(new EventBackup(EventBackup.STATUS_FINISHED));
    }

    /**
     * Backup process stopped, either on error or when finished
     * @param isError
     * @param stopService true if the service should be stopped too
     */
    @Override
    public void stopBackup(Context context, boolean isError, boolean stopService) {
        Log.d(LOG_TAG, "stopBackup");

        mIsBackupInProgress = false;

        // isError only controls the error message; the notification is hidden in every case.
        if (isError) {
            Utils.showErrorMessage(context, R.string.backup_error);
        }
        hideNotification();
        if (stopService) {
            // mBackupIntent stays null until startBackup has run, and in that case nothing is
            // stopped.
            if (mBackupIntent != null) {
                Log.d(LOG_TAG, "stop service");
                try {
                    // Pending requests are cancelled first, then the service started with the same
                    // intent is stopped; stopService returns whether a matching running service
                    // was found.
                    RequestHandler.getInstance(context).cancelPendingRequests();
                    boolean stopped = context.stopService(mBackupIntent);
                    Log.d(LOG_TAG, "service stopped? " + stopped);
                } catch (SecurityException e) {
                    // thrown if there is no permission to stop the service
                    Log.d(LOG_TAG, "error trying to stop the service");
                }
            }
        }
    }


    private void showNotification(String text, int progress, int maxProgress, boolean inProgress) {
        mBuilder.setContentText(text);
        // setProgress takes the maximum first, then the current value, then the indeterminate
        // flag.
        mBuilder.setProgress(maxProgress, progress, inProgress);
        mNotifyManager.notify(NOTIFICATION_TAG, NOTIFICATION_ID, mBuilder.build());
    }

    private void hideNotification() {
        mNotifyManager.cancel(NOTIFICATION_TAG, NOTIFICATION_ID);
    }

    public boolean isBackupInProgress() {
        return mIsBackupInProgress;
    }

}
