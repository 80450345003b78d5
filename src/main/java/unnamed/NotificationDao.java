package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;

/**
 * Bridges two stores. Cached server notifications are read from the exhibit database, and saved
 * copies go to the user AppDatabase.
 */
public class NotificationDao {
    // Log tag
    private static final String TAG = NotificationDao.class.getSimpleName();

    private ExhibitDatabaseHelper dbHelper;
    private AppDatabase database;

    /**
     * Class constructor.
     *
     * @param dbh The database instance used to retrieve server notifications.
     * @param db The user database.
     */
    public NotificationDao(ExhibitDatabaseHelper dbh, AppDatabase db)
    {
        this.setDbHelper(dbh);
        this.setDatabase(db);
    }

    /**
     * Save a notification in device database.
     *
     * @param n The notification to be saved.
     * @return true if operations are successful, false if not.
     */
    public Boolean saveNotification(NotificationItem n)
    {
        // Becomes false only on SQLiteException. Any other exception propagates after the finally
        // block has ended both transactions.
        Boolean r = true;
        SQLiteDatabase dbw = this.database.getWritableDatabase();
        SQLiteDatabase dbe = this.dbHelper.getWritableDatabase();

        // Each database gets its own transaction. Non-exclusive mode lets other connections keep
        // reading while these writes are pending.
        dbw.beginTransactionNonExclusive();
        dbe.beginTransactionNonExclusive();

        try
        {
            // Delete the old version of notification in user notifications database
            int rd = dbw.delete("user_notifications", "ID_NOTIF=?", new String[]{String.valueOf(n.getNotifId())});
            Log.d(TAG, "RowDeleted:" + rd);

            // These setters change the caller's object, and the new values are what both writes
            // below store.
            n.setDisplayFlag(true); // Mark notification as "viewable"
            n.setFlagVue(false);    // Mark notification as not seen or "unviewed"
            n.setTriggerDate(new Date()); // Date of last trigger

            // Create a new row of notification in user notifications database
            long id = dbw.insertOrThrow("user_notifications", null, n.toContentValues());
            Log.d(TAG, "RowInserted:"+id);
            // The user transaction is marked successful before the cache update runs. If the
            // update then throws, the user row still commits while the cache change rolls back.
            dbw.setTransactionSuccessful();

            // Copy the last version of notification in cache table
            int ru = dbe.update("notifications", n.toContentValues(), "ID_NOTIF=?", new String[]{String.valueOf(n.getNotifId())});
            Log.d(TAG, "RowUpdated:"+ru);
            dbe.setTransactionSuccessful();

        }
        catch (SQLiteException ev)
        {
            Log.d(TAG, ev.toString());
            r = false;
        }
        finally {
            // endTransaction commits when the transaction was marked successful, otherwise it
            // rolls back. The guards skip databases that are closed or have no open transaction.
            if (dbw != null && dbw.isOpen() && dbw.inTransaction())
                dbw.endTransaction(); // Close transaction on user database

            if (dbe != null && dbe.isOpen() && dbe.inTransaction())
                dbe.endTransaction(); // Close transaction on cache database
        }

        return r;
    }


    /**
     * Get all notifications from map's cached notifications database to display it in user's notifications list.
     *
     * @return List of notifications.
     */
    public ArrayList<NotificationItem> getAllNotifications()
    {
        // Returns an empty list when there are no rows, or when the SDK is below Jelly Bean.
        // Returns null on SQLiteException.
        ArrayList<NotificationItem> r = new ArrayList<NotificationItem>();

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        try
        {

            Cursor cur = null;


            // This query overload, which takes a CancellationSignal, exists only from API 16.
            // Below that, cur stays null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) // Jelly Bean and over
            {
                // Distinct rows only. The column order here fixes the cursor indices used in the
                // constructor call below.
                cur = db.query(true, "notifications", new String[]{
                        "ID_NOTIF",
                        "DATEHH_DEBUT",
                        "DATEHH_FIN",
                        "LISTE_BEACONS",
                        "DECLENCHEMENT",
                        "DELAIS_REAFFICH",
                        "DIST_NOTIF",
                        "URL_NOTIF_LOCAL",
                        "FLAG_VUE",
                        "FLAG_DISPLAY",
                        "TITRE_NOTIF",
                        "TITRE_NOTIF_LOCAL",
                        "TEXTE_NOTIF",
                        "TEXT_NOTIF_LOCAL",
                        "IMAGE_NOTIF",
                        "NAME_EXP_SESS",
                        "TYPE_EXP_SESS",
                        "ID_EXP_SESS",
                        "ID_PLACEID",
                        "URL_NOTIF1",
                        "URL_NOTIF2",
                        "_ID"}, null, null, null, null, null, null, null);
            }
            if (cur != null)
                cur.moveToFirst();

            if (cur != null)
            {
                if (cur.getCount() > 0)
                {
                    for (int i=0; i<cur.getCount(); i++)
                    {
                        NotificationItem ni = new NotificationItem(
                                cur.getString(0),   // ID_NOTIF
                                cur.getString(1),   // DATEHH_DEBUT
                                cur.getString(2),   // DATEHH_FIN
                                cur.getString(3),   // LISTE_BEACONS
                                cur.getString(4),   // DECLENCHEMENT
                                cur.getInt(5),      // DELAIS_REAFFICH
                                cur.getDouble(6),        // DIST_NOTIF
                                cur.getString(7),   // URL_NOTIF_LOCAL
                                cur.getInt(8) == 1, // FLAG_VUE
                                cur.getInt(9) == 1, // FLAG_DISPLAY
                                cur.getString(10),  // TITRE_NOTIF
                                cur.getString(11),  // TITRE_NOTIF_LOCAL
                                cur.getString(12),   // TEXTE_NOTIF
                                cur.getString(13), // TEXT_NOTIF_LOCAL
                                cur.getString(14),    // IMAGE_NOTIF
                                cur.getString(15),   // NAME_EXP_SESS
                                cur.getString(16),   // TYPE_EXP_SESS
                                cur.getInt(17),      // ID_EXP_SESS
                                cur.getString(18),   // ID_PLACEID
                                cur.getString(19),   // URL_NOTIF1
                                cur.getString(20),   // URL_NOTIF2
                                cur.getInt(21));     // _ID

                        r.add(ni);
                        cur.moveToNext();
                    }
                }
            }

            if (cur != null)
                cur.close();
        }
        catch (SQLiteException e)
        {
            Log.d(TAG, e.toString());
            r = null;
        }

        return r;
    }

    public void setDatabase(AppDatabase database) {
        this.database = database;
    }

    public void setDbHelper(ExhibitDatabaseHelper dbHelper) {
        this.dbHelper = dbHelper;
    }
}
