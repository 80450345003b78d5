package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;

/**
 * Reads exhibit locations and the exhibitors of a stand through the exhibit database helper. Each
 * query method returns null only when SQLite throws an SQLiteException.
 */
public class StandDao {
    // Log tag
    private static final String TAG = StandDao.class.getSimpleName();

    private ExhibitDatabaseHelper mDbHelper;

    /**
     * Class constructor.
     *
     * @param dbh The database instance used to retrieve stands data.
     */
    public StandDao(ExhibitDatabaseHelper dbh)
    {
        this.mDbHelper = dbh;
    }

    /**
     * Find a stand on map using its name code.
     * It works for stands, infrastructures, services and lounges.
     *
     * @param cod_stand The name code of a stand, infrastructure, service or lounge.
     * @return Location of stand, or null on database error.
     */
    public StandLocation findLocation(String cod_stand)
    {
        // Starts as an empty location with id -1 and all fields null. A code with an unknown
        // prefix, or one with no matching row, returns this empty object rather than null.
        StandLocation r = new StandLocation();

        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        try
        {

            // Determine what kind of exhibit it is
            // For that we are looking at the cod_stand format:
            // - prefix is STA- for stands
            // - prefix is SAL- for lounges
            // - prefix is INF- for infrastructures
            // - prefix is SER- for services
            String table = null;
            String colNameLabel = null;
            String colName = null;
            String colId = null;

            // The prefix test is case-sensitive. A code matching none of the four prefixes leaves
            // table null, so no query runs. cod_stand must not be null: the NullPointerException
            // is not caught by the SQLiteException handler.
            if (cod_stand.startsWith("STA-"))
            {
                // Exhibit is a stand
                table = "stands";
                colName = "Nom_stand";
                colId = "id_stand";
                colNameLabel = "label_stand";
            }
            else if (cod_stand.startsWith("SAL-"))
            {
                // Exhibit is a lounge
                table = "salles";
                colName = "Nom_salle";
                colId = "id_salle";
                colNameLabel = "label_salle";
            }
            else if (cod_stand.startsWith("INF-"))
            {
                // Exhibit is an infrastructure
                table = "infrastructures";
                colName = "Nom_infra";
                colId = "id_infra";
                colNameLabel = "label_infra";
            }
            else if (cod_stand.startsWith("SER-"))
            {
                // Exhibit is a service
                table = "services";
                colName = "Nom_service";
                colId = "id_service";
                colNameLabel = "label_service";
            }

            // Query database
            if (table != null)
            {
                // Table and column names are concatenated, but they only ever come from the fixed
                // branches above. The code itself is bound through "?". The selected column order
                // must match the indices 0 to 4 read below.
                Cursor byLabel_cur = db.rawQuery("SELECT " + colNameLabel + "," + table + ".Nom_allee,zones.Nom_zone," + colName + "," + colId + " " +
                        "FROM zones INNER JOIN " + table +
                        " ON zones.id_bat=" + table + ".id_bat " +
                        "AND zones.id_niv=" + table + ".id_niv " +
                        "AND zones.id_zone=" + table + ".id_zone " +
                        "WHERE " + table + "." + colName + "=?", new String[]{cod_stand});
                if (byLabel_cur != null)
                {
                    // Only the first row is used when several rows share the same name code.
                    byLabel_cur.moveToFirst();
                    if (byLabel_cur.getCount() > 0)
                    {
                        String byLabel_label = byLabel_cur.getString(0);
                        String byLabel_allee = byLabel_cur.getString(1);
                        String byLabel_zone  = byLabel_cur.getString(2);
                        String byLabel_name  = byLabel_cur.getString(3);
                        int byLabel_id       = byLabel_cur.getInt(4);
                        // The matched table is passed on, so StandLocation never has to guess the
                        // type from the name prefix.
                        r = new StandLocation(byLabel_label, byLabel_allee, byLabel_zone, byLabel_name, byLabel_id, table);
                    }
                }

                if (byLabel_cur != null)
                    byLabel_cur.close(); // Free up memory
            }
        }
        catch (SQLiteException e)
        {
            Log.d(TAG, e.toString());
            r = null;
        }

        return r;
    }

    /**
     * Get exhibitors inside selected stand.
     *
     * @param standId Stand ID.
     * @return List of StandExhibitor objects.
     */
    public ArrayList<StandExhibitor> getExhibitorsByStand(int standId)
    {
        ArrayList<StandExhibitor> r = new ArrayList<StandExhibitor>();

        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        try
        {

            Cursor cur = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) // Jelly Bean and over
            {
                cur = db.query(true, "exposants", new String[]{"Nom_exposant","id_exposant"}, "id_stand=?", new String[]{String.valueOf(standId)}, null, null, null, null, null);
            }
            if (cur != null)
                cur.moveToFirst();

            if (cur != null)
            {
                if (cur.getCount() > 0)
                {
                    for (int i=0; i<cur.getCount(); i++)
                    {
                        r.add(new StandExhibitor(cur.getString(0), cur.getInt(1)));
                        cur.moveToNext();
                    }
                }

                cur.close();
            }
        }
        catch (SQLiteException e)
        {
            Log.d(TAG, e.toString());
            r = null;
        }

        return r;
    }

}
