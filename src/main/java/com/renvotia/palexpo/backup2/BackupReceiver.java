/*
 * Turns the backup service's broadcasts into calls on the MyBackupManager singleton. The four
 * static factories build the start, status, finish and abort intents, each with an action, the
 * default category and extras under the keys below. onReceive matches the action, reads those
 * extras back under the same keys and forwards the values to the matching manager method.
 */
package com.renvotia.palexpo.backup2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BackupReceiver extends BroadcastReceiver {

    /**
     * These action names are shared by the factories and the switch in onReceive; a broadcast with
     * any other action reaches the default branch and is ignored.
     */
    public static final String ACTION_BACKUP_STARTED = "started";
    public static final String ACTION_BACKUP_STATUS = "status";
    public static final String ACTION_BACKUP_FINISHED = "finished";
    public static final String ACTION_BACKUP_ABORTED = "aborted";

    /**
     * Each key must match between the putExtra in a factory and the get in onReceive, because a
     * mismatch silently yields the default value instead.
     */
    public static final String PARAM_OUT_STATUS_NUMBER_TOTAL = "statusElementTotal";
    public static final String PARAM_OUT_STATUS_CURRENT_ELEMENT = "statusCurrentElement";
    public static final String PARAM_OUT_STATUS_FINISHED_AUDIO = "statusFinishAudio";
    public static final String PARAM_OUT_STATUS_FINISHED_PHOTO = "statusFinishPhoto";
    public static final String PARAM_OUT_STATUS_AUDIO = "statusAudio";

    /**
     * Get an intent to broadcast from backup service
     * @return
     */
    public static Intent getIntentStarted() {
        Intent intent = new Intent();
        intent.setAction(ACTION_BACKUP_STARTED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    /**
     * Get an intent to broadcast from backup service
     * @param isAudioFiles
     * @param currentElement
     * @param totalElements
     * @return
     */
    public static Intent getIntentStatus(boolean isAudioFiles, int currentElement, int totalElements) {
        Intent intent = new Intent();
        intent.setAction(ACTION_BACKUP_STATUS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // currentElement counts the items already processed, so the service sends 0 first and then
        // 1 up to the total, e.g. 0, 1, 2, 3 for three audio notes.
        intent.putExtra(PARAM_OUT_STATUS_AUDIO, isAudioFiles);
        intent.putExtra(PARAM_OUT_STATUS_CURRENT_ELEMENT, currentElement);
        intent.putExtra(PARAM_OUT_STATUS_NUMBER_TOTAL, totalElements);
        return intent;
    }

    /**
     * Get an intent to broadcast from backup service
     * @param audioFilesSuccess
     * @param photoFilesSuccess
     * @return
     */
    public static Intent getIntentFinished(boolean audioFilesSuccess, boolean photoFilesSuccess) {
        Intent intent = new Intent();
        intent.setAction(ACTION_BACKUP_FINISHED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // A flag is false when at least one upload of that kind failed; a kind that was not
        // requested is reported as true.
        intent.putExtra(PARAM_OUT_STATUS_FINISHED_AUDIO, audioFilesSuccess);
        intent.putExtra(PARAM_OUT_STATUS_FINISHED_PHOTO, photoFilesSuccess);
        return intent;
    }

    /**
     * Get an intent to broadcast from backup service
     * @return
     */
    public static Intent getIntentAborted() {
        Intent intent = new Intent();
        intent.setAction(ACTION_BACKUP_ABORTED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        switch (action) {
            case ACTION_BACKUP_STARTED:
                MyBackupManager.getInstance().backupStarted(context);
                break;

            case ACTION_BACKUP_STATUS:
                // A missing total or current element reads as 0, and a missing audio flag reads as
                // true, so a status intent without extras shows as audio progress 0 of 0, which
                // the manager then draws as 1 of 1.
                int statusNumberTotal = intent.getIntExtra(PARAM_OUT_STATUS_NUMBER_TOTAL, 0);
                boolean isStatusForAudio = intent.getBooleanExtra(PARAM_OUT_STATUS_AUDIO, true);
                int statusCurrentElement = intent.getIntExtra(PARAM_OUT_STATUS_CURRENT_ELEMENT, 0);
                MyBackupManager.getInstance().backupStatus(context, isStatusForAudio, statusCurrentElement, statusNumberTotal);
                break;

            case ACTION_BACKUP_FINISHED:
                // Missing flags default to true, so a finish intent without extras gives the plain
                // success message with no missing-file lines.
                boolean audioSucceed = intent.getBooleanExtra(PARAM_OUT_STATUS_FINISHED_AUDIO, true);
                boolean photoSucceed = intent.getBooleanExtra(PARAM_OUT_STATUS_FINISHED_PHOTO, true);
                MyBackupManager.getInstance().backupSuccessful(context, audioSucceed, photoSucceed);
                break;

            case ACTION_BACKUP_ABORTED:
                // An abort is shown as an error unless the visitor's cancel already stopped the
                // backup. The service is not stopped from here, because it sends this as its last step.
                MyBackupManager.getInstance().stopBackup(context, MyBackupManager.getInstance().isBackupInProgress(), false);
                break;

            default:
                break;
        }
    }
}
