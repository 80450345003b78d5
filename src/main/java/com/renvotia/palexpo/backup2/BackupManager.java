package com.renvotia.palexpo.backup2;

import android.content.Context;

/**
 * Interface with defined methods to start a backup and update notification.
 * ATTENTION: methods passing context as a parameter shouldn't keep any references to
 * a context and activity, since these are recreated on each orientation change.
 */
public interface BackupManager {

    /**
     * Each quality value is the maximum photo width in pixels. The height cap is 3/5 of it with
     * integer division: 1024 -> 614, 460 -> 276, 320 -> 192.
     */
    public static final int PHOTO_QUALITY_BIG = 1024;
    public static final int PHOTO_QUALITY_MEDIUM = 460;
    public static final int PHOTO_QUALITY_SMALL = 320;

    /**
     *
     * @param context
     * @param backupAudio true to backup audio files
     * @param backupPhotos true to backup photo files
     * @param photoQuality PHOTO_QUALITY_BIG / MEDIUM / SMALL
     */
    public void startBackup(Context context, boolean backupAudio, boolean backupPhotos, int photoQuality);

    public void backupStarted(Context context);

    /**
     * currentElementNumber runs from 0 up to totalElementsNumber. isAudioStatus false means the
     * photo phase.
     */
    public void backupStatus(Context context, boolean isAudioStatus, int currentElementNumber, int totalElementsNumber);

    /**
     *
     * @param audioSucceed true if all audio files were uploaded correctly, false otherwise
     * @param photoSucceed true if all photo files were uploaded correctly, false otherwise
     */
    public void backupSuccessful(Context context, boolean audioSucceed, boolean photoSucceed);

    /**
     * Backup process stopped, either on error or when finished
     * @param isError
     * @param stopService true if the service should be stopped too
     */
    public void stopBackup(Context context, boolean isError, boolean stopService);

}
