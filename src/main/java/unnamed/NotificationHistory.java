/*
 * Reads and writes per-notification display status rows in the NOTIFICATIONS_STATUS table of
 * NotificationDatabase and turns them into ScheduledNotification objects. saveStatus upserts one
 * row inside a transaction. getStatus and getAllStatuses query rows and read the stored trigger
 * date in the app time zone from stored core engine settings, falling back to the device default.
 * SQLite errors are logged rather than thrown.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.util.Log;

import com.renvotia.renvotia_android_sdk.CoreEngine.Settings.bo.PISCoreEngineSettings;

import java.util.ArrayList;
import java.util.TimeZone;

public class NotificationHistory {
    private static final String TAG = NotificationHistory.class.getSimpleName();

    private NotificationDatabase database;
    private Context context;
    private ArrayList<NotificationItem> notifications;

    public NotificationHistory(Context pContext) {
        context = pContext;
        notifications = null;
        database = NotificationDatabase.getInstance(pContext);
    }

    /**
     * Marks a notification as displayed now. It reuses status when given; otherwise it builds one
     * from notification's id, so notification must then be non-null. It sets the display flag, the
     * enabled flag and a trigger date in timeZone, then writes the row. The returned object
     * carries these values even when the write failed.
     */
    public ScheduledNotification saveStatus(NotificationItem notification, ScheduledNotification status, String timeZone, boolean isEnabled) {
        ScheduledNotification statusToReturn = null;

        // tries to open the SQLite database
        SQLiteDatabase db = database.getWritableDatabase();
        db.beginTransaction();
        try {
            // builds the object
            if (status == null) {
                statusToReturn = new ScheduledNotification();
                statusToReturn.setNotifId(notification.getNotifId());
            } else statusToReturn = status;

            // creates the ContentValues to update the database
            statusToReturn.setDisplayFlag(true);
            statusToReturn.setEnabled(isEnabled);
            statusToReturn.setTriggerDate(DateTimeUtils.currentDateIn(timeZone));

            // tries to update the record
            int n = db.update("NOTIFICATIONS_STATUS", statusToReturn.toContentValues(), "ID_NOTIF=?", new String[]{String.valueOf(statusToReturn.getNotifId())});
            Log.d(TAG, "RowUpdated:" + n);

            // tries to insert a new record if the update failed
            if (n == 0) {
                long id = db.insertOrThrow("NOTIFICATIONS_STATUS", null, statusToReturn.toContentValues());
                Log.d(TAG, "RowInserted:" + id);
            }

            // Without this mark, endTransaction rolls the update or insert back; that is what
            // happens when an SQLiteException skips this line.
            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            Log.d(TAG, e.toString());
        } finally {
            if (db != null && db.isOpen() && db.inTransaction()) db.endTransaction();
        }

        return statusToReturn;
    }

    /**
     * Returns the stored status for notifId, or null when no row matches or the query throws.
     * Below API 16 no query runs, so the blank object made at the start is returned instead.
     */
    public ScheduledNotification getStatus(String notifId) {
        ScheduledNotification status = new ScheduledNotification();
        Cursor cursor = null;
        String timeZone = TimeZone.getDefault().getID();
        PISCoreEngineSettings pisCoreEngineSettings = PISCoreEngineSettings.getFromPreferences(context);

        // tries to open the SQLite database
        SQLiteDatabase db = database.getReadableDatabase();
        try {
            // tries to open an existing Cursor and read the record from the database
            if (Build.VERSION.SDK_INT >= 16) {
                // Distinct query whose columns are read by index below: 0 id, 1 trigger date, 2
                // display flag, 3 row _ID, 4 enabled.
                cursor = db.query(true, "NOTIFICATIONS_STATUS", new String[]{"ID_NOTIF", "DECLENCHEMENT", "FLAG_DISPLAY", "_ID", "ENABLED"}, "ID_NOTIF=?", new String[]{String.valueOf(notifId)}, null, null, null, null, null);
            }

            // tries to fetch the data
            if (cursor != null) {
                cursor.moveToFirst();

                // Flags are stored as integers, and only 1 reads as true.
                if (cursor.getCount() > 0) {
                    // Uses the app GMT setting when settings exist, else the device time zone.
                    if (pisCoreEngineSettings != null && pisCoreEngineSettings.get_appSettings() != null)
                        status = new ScheduledNotification(cursor.getString(0), cursor.getString(1), pisCoreEngineSettings.get_appSettings().getAppGMT(), cursor.getInt(2) == 1, cursor.getInt(3));
                    else status = new ScheduledNotification(cursor.getString(0), cursor.getString(1), timeZone, cursor.getInt(2) == 1, cursor.getInt(3));
                    status.setEnabled(cursor.getInt(4) == 1);
                } else status = null;

                cursor.close();
            }
        } catch (SQLiteException e) {
            Log.d(TAG, e.toString());
            status = null;
        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }

        return status;
    }

    /**
     * Returns every status row. The list is empty when the table is empty, when below API 16 or
     * when no core engine settings are stored, and it is null when the query throws.
     */
    public ArrayList<ScheduledNotification> getAllStatuses() {
        ArrayList<ScheduledNotification> statusesToReturn = new ArrayList<ScheduledNotification>();
        Cursor cursor = null;
        String timeZone = TimeZone.getDefault().getID();
        PISCoreEngineSettings pisCoreEngineSettings = PISCoreEngineSettings.getFromPreferences(context);

        // tries to open the SQLite database
        SQLiteDatabase db = database.getReadableDatabase();
        try {
            // tries to open an existing Cursor and read the record from the database
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                cursor = db.query(true, "NOTIFICATIONS_STATUS", new String[]{"ID_NOTIF", "DECLENCHEMENT", "FLAG_DISPLAY", "_ID", "ENABLED"}, null, null, null, null, null, null, null);

            // tries to fetch the data
            if (cursor != null) {
                cursor.moveToFirst();

                if (cursor.getCount() > 0 && pisCoreEngineSettings != null) {
                    // Walks the rows in cursor order and advances once per row in both branches;
                    // each row uses the app GMT setting when app settings exist, else the device
                    // time zone.
                    for(int i=0; i < cursor.getCount(); i++)  {
                        ScheduledNotification status;

                        if (pisCoreEngineSettings.get_appSettings() != null) {
                            status = new ScheduledNotification(cursor.getString(0), cursor.getString(1), pisCoreEngineSettings.get_appSettings().getAppGMT(), cursor.getInt(2) == 1, cursor.getInt(3));
                            status.setEnabled(cursor.getInt(4) == 1);
                            statusesToReturn.add(status);
                            cursor.moveToNext();
                        } else {
                            status = new ScheduledNotification(cursor.getString(0), cursor.getString(1), timeZone, cursor.getInt(2) == 1, cursor.getInt(3));
                            status.setEnabled(cursor.getInt(4) == 1);
                            statusesToReturn.add(status);
                            cursor.moveToNext();
                        }
                    }
                }

                cursor.close();
            }
        } catch (SQLiteException e) {
            Log.d(TAG, e.toString());
            statusesToReturn = null;
        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }

        return statusesToReturn;
    }
}
