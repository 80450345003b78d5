/*
 * Bus event carrying one of three backup status codes (started, aborted or finished), fixed when
 * it is constructed.
 */
package com.renvotia.palexpo.events;

public class EventBackup {
    public static final int STATUS_STARTED = 0;
    public static final int STATUS_ABORTED = 1;
    public static final int STATUS_FINISHED = 2;

    private int backupStatus;

    public EventBackup(int backupStatus) {
        this.backupStatus = backupStatus;
    }

    public int getBackupStatus() {
        return backupStatus;
    }
}
