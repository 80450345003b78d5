/*
 * Contract for running a backup and reacting to its lifecycle: a caller starts it, then the
 * started, status, successful and stop callbacks report its progress, and the quality constants
 * become the target width of the photo resize done in the service.
 */
package com.renvotia.palexpo.backup;

import android.content.Context;

public interface BackupManager {

    public static final int PHOTO_QUALITY_SMALL = 320;
    public static final int PHOTO_QUALITY_MEDIUM = 460;
    public static final int PHOTO_QUALITY_BIG = 1024;

    public void startBackup(Context context, boolean audio, boolean photo, int photoQuality);

    public void backupStarted(Context context);

    public void backupStatus(Context context, boolean isAudio, int current, int total);

    public void backupSuccessful(Context context, boolean backupAudio, boolean backupPhotos);

    public void stopBackup(Context context, boolean stopAll, boolean shutUpService);
}
