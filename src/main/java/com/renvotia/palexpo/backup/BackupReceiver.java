/*
 * Builds the broadcast intents that the backup service sends at each stage of a backup and, on
 * receipt, routes each one to the shared backup manager. Actions are short plain strings with the
 * default category, and extras carry either progress counts or per-kind success flags. Started,
 * status and finished map to the manager's matching callbacks, while aborted stops the backup with
 * an error message but leaves the service running. An action matching none of the four cases is
 * ignored.
 */
package com.renvotia.palexpo.backup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BackupReceiver extends BroadcastReceiver {

    public static final String ACTION_BACKUP_STARTED = "started";
    public static final String ACTION_BACKUP_STATUS = "status";
    public static final String ACTION_BACKUP_FINISHED = "finished";
    public static final String ACTION_BACKUP_ABORTED = "aborted";

    public static final String PARAM_OUT_STATUS_NUMBER_TOTAL = "statusElementTotal";
    public static final String PARAM_OUT_STATUS_AUDIO = "statusAudio";
    public static final String PARAM_OUT_STATUS_CURRENT_ELEMENT = "statusCurrentElement";
    public static final String PARAM_OUT_STATUS_FINISHED_AUDIO = "statusFinishAudio";
    public static final String PARAM_OUT_STATUS_FINISHED_PHOTO = "statusFinishPhoto";


    public static Intent getIntentStarted(){
        Intent i = new Intent();
        i.setAction(BackupReceiver.ACTION_BACKUP_STARTED);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        return i;
    }

    /**
     * Carries which kind is being uploaded and how many of the total are done; the service sends 0
     * of N before the first upload and then one status after each completed item.
     */
    public static Intent getIntentStatus(boolean backupAudio, int currentElement, int totalElement){
        Intent i = new Intent();
        i.setAction(BackupReceiver.ACTION_BACKUP_STATUS);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(PARAM_OUT_STATUS_AUDIO, backupAudio);
        i.putExtra(PARAM_OUT_STATUS_CURRENT_ELEMENT, currentElement);
        i.putExtra(PARAM_OUT_STATUS_NUMBER_TOTAL, totalElement);
        return i;
    }

    public static Intent getIntentFinished(boolean successBackupAudio, boolean successBackupPhotos){
        Intent i = new Intent();
        i.setAction(BackupReceiver.ACTION_BACKUP_FINISHED);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(PARAM_OUT_STATUS_FINISHED_AUDIO, successBackupAudio);
        i.putExtra(PARAM_OUT_STATUS_FINISHED_PHOTO, successBackupPhotos);
        return i;
    }

    public static Intent getIntentAborted(){
        Intent i = new Intent();
        i.setAction(BackupReceiver.ACTION_BACKUP_ABORTED);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        return i;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        switch (action){
            case ACTION_BACKUP_STARTED:
                MyBackupManager.getInstance().backupStarted(context);
                break;

            case ACTION_BACKUP_STATUS:
                int total = intent.getIntExtra(PARAM_OUT_STATUS_NUMBER_TOTAL,0);
                // A status without the flag is shown as audio progress, and missing counts default
                // to zero.
                boolean isAudio = intent.getBooleanExtra(PARAM_OUT_STATUS_AUDIO, true);
                int currentElement = intent.getIntExtra(PARAM_OUT_STATUS_CURRENT_ELEMENT, 0);

                MyBackupManager.getInstance().backupStatus(context, isAudio, currentElement, total);
                break;

            case ACTION_BACKUP_FINISHED:

                // Missing flags count as success, so only an explicit false adds a missing-files
                // note to the success message.
                boolean backupAudio = intent.getBooleanExtra(PARAM_OUT_STATUS_FINISHED_AUDIO, true);
                boolean backupPhotos = intent.getBooleanExtra(PARAM_OUT_STATUS_FINISHED_PHOTO, true);

                MyBackupManager.getInstance().backupSuccessful(context, backupAudio, backupPhotos);
                break;

            case ACTION_BACKUP_ABORTED:
                // The first flag shows the error message; the second is false so the service is
                // not stopped, since this broadcast comes from the service itself after a failed
                // data save.
                MyBackupManager.getInstance().stopBackup(context, true, false);
                break;

        }
    }
}
