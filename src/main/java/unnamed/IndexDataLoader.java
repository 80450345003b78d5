package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

/**
 * Loads the POIs: the notifications attached to a map place (ID_PLACEID set), from the exhibit
 * database "notifications" table and then the user database "user_notifications" table (rows whose
 * id the exhibit database already gave are skipped). The list is read once and kept until reset.
 */
public class IndexDataLoader {
    private static final String TAG = IndexDataLoader.class.getSimpleName();
    private static final String POI_WHERE = " WHERE ID_PLACEID IS NOT NULL AND ID_PLACEID <> ''";

    private ExhibitDatabaseHelper exhibitDatabase;
    private AppDatabase userDatabase;
    private ArrayList<NotificationModel> pois = null;

    public IndexDataLoader(ExhibitDatabaseHelper exhibitDatabase, AppDatabase userDatabase) {
        this.exhibitDatabase = exhibitDatabase;
        this.userDatabase = userDatabase;
    }

    /**
     * Never null; an unreadable table adds nothing.
     */
    public synchronized ArrayList<NotificationModel> getAll() {
        if (pois == null) {
            ArrayList<NotificationModel> list = new ArrayList<NotificationModel>();
            ArrayList<String> ids = new ArrayList<String>();
            read(exhibitDatabase, "notifications", list, ids);
            read(userDatabase, "user_notifications", list, ids);
            pois = list;
        }
        return pois;
    }

    /**
     * POIs of one place, in load order; never null.
     */
    public ArrayList<NotificationModel> search(String placeId, Context context) {
        ArrayList<NotificationModel> result = new ArrayList<NotificationModel>();
        for (NotificationModel poi : getAll()) {
            if (poi.getPlaceId().equals(placeId)) {
                result.add(poi);
            }
        }
        return result;
    }

    /**
     * Drops the loaded list, so the next call reads the databases again (after a data update).
     */
    public synchronized void reset() {
        pois = null;
    }

    private void read(SQLiteOpenHelper helper, String table, ArrayList<NotificationModel> list, ArrayList<String> ids) {
        if (helper == null) {
            return;
        }
        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            Cursor cur = db.rawQuery("SELECT * FROM " + table + POI_WHERE, null);
            try {
                while (cur.moveToNext()) {
                    String id = text(cur, "ID_NOTIF");
                    if (ids.contains(id)) {
                        continue;
                    }
                    ids.add(id);
                    list.add(new NotificationModel(id,
                            text(cur, "DATEHH_DEBUT"),
                            text(cur, "DATEHH_FIN"),
                            text(cur, "LISTE_BEACONS"),
                            text(cur, "DECLENCHEMENT"),
                            number(cur, "DELAIS_REAFFICH", -1),
                            cur.getColumnIndex("DIST_NOTIF") >= 0 ? cur.getDouble(cur.getColumnIndex("DIST_NOTIF")) : Double.NaN,
                            text(cur, "URL_NOTIF_LOCAL"),
                            number(cur, "FLAG_VUE", 0) == 1,
                            number(cur, "FLAG_DISPLAY", 0) == 1,
                            text(cur, "TITRE_NOTIF"),
                            text(cur, "TITRE_NOTIF_LOCAL"),
                            text(cur, "TEXTE_NOTIF"),
                            text(cur, "TEXT_NOTIF_LOCAL"),
                            text(cur, "IMAGE_NOTIF"),
                            text(cur, "IMAGE_NOTIF_LOCAL"),
                            text(cur, "NAME_EXP_SESS"),
                            text(cur, "TYPE_EXP_SESS"),
                            number(cur, "ID_EXP_SESS", -1),
                            text(cur, "ID_PLACEID"),
                            text(cur, "URL_NOTIF1"),
                            text(cur, "URL_NOTIF2"),
                            number(cur, "_ID", -1)));
                }
            } finally {
                cur.close();
            }
        } catch (SQLiteException e) {
            Log.d(TAG, table + ": " + e.toString());
        }
    }

    private static String text(Cursor cur, String column) {
        int i = cur.getColumnIndex(column);
        return (i >= 0) ? cur.getString(i) : null;
    }

    private static int number(Cursor cur, String column, int missing) {
        int i = cur.getColumnIndex(column);
        return (i >= 0 && !cur.isNull(i)) ? cur.getInt(i) : missing;
    }
}
