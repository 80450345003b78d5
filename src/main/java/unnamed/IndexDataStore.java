/*
 * Builds and queries the search index. A single shared instance gets its Context and both database
 * helpers from init. reload reads the type list from TYPEDESC and empties INDEXDATA. For each type
 * it runs a SQL query held in a string resource named after the type code, then inserts the rows
 * in one transaction per type. search runs a substring LIKE query over INDEXDATA. search, reload
 * and loadTypes first check the fields they need and return empty or do nothing without them; SQL
 * errors are logged, not thrown.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.util.ArrayList;

public class IndexDataStore {
    private static final String TAG = IndexDataStore.class.getSimpleName();
    /**
     * Created eagerly; every caller shares this one instance and the helpers that init stores in
     * it.
     */
    private static final IndexDataStore instance = new IndexDataStore();

    /**
     * Set true only by init with a non-null context; nothing in this class reads it except
     * isReady.
     */
    private boolean ready;
    private Context context;

    private IndexDatabaseHelper indexHelper = null;
    private ExhibitDatabaseHelper typeDescHelper = null;


    private IndexDataStore() {
        this.setReady(false);
    }

    /**
     * insert index rows in the INDEXDATA table
     *
     * @param mapRows the rows to insert
     * @return the number of inserted rows
     */
    private int insertRows(ArrayList<IndexDataRow> mapRows) {
        // Counts the rows inserted by this call. It stays 0 when nothing is inserted or the
        // batch rolls back.
        int res = 0;
        // indexHelper must already be set. The only caller, reload, checks it before calling.
        SQLiteDatabase db = this.indexHelper.getWritableDatabase();

        if (mapRows != null) {
            try {
                // All rows go in one transaction: endTransaction without setTransactionSuccessful
                // rolls back, so a failure on the third of five rows stores none, and res is reset
                // to 0 to match.
                db.beginTransaction();
                for (IndexDataRow mapRow : mapRows) {
                    if (mapRow != null) {
                        // A row whose NOT NULL column (geocode, DisplayName and so on) was left
                        // out by toContentValues makes this throw and undoes the whole batch.
                        db.insertOrThrow("INDEXDATA", null, mapRow.toContentValues());
                        res++;
                    }
                }

                if (db.inTransaction()) {
                    db.setTransactionSuccessful();
                }
            } catch (SQLiteException exception) {
                res = 0;
                Log.e("PIS (intern)", IndexDataStore.TAG + ":" + exception.toString());
            } finally {
                if (db != null && db.inTransaction()) {
                    db.endTransaction();
                }
            }
        }
        return res;
    }

    public static IndexDataStore getInstance() {
        return IndexDataStore.instance;
    }

    /**
     * load the index rows of a type with the query stored in the string resource PISScriptLoadIndex_&lt;type&gt;
     *
     * @param lookup code of the type
     * @return an arrayList of IndexDataRow for the type
     */
    private ArrayList<IndexDataRow> loadIndexRows(String lookup) {
        ArrayList<IndexDataRow> res = new ArrayList<>();

        // A type code X maps to the string resource PISScriptLoadIndex_X. getIdentifier returns 0
        // when no such resource exists, so that type yields an empty list.
        if (lookup != null && getContext() != null && this.typeDescHelper != null) {
            int id;
            String query;
            Cursor cursor = null;
            Resources ctxRsc;
            String pkgName;
            SQLiteDatabase db;
            IndexDataRow mapRow;

            // get the query from the string resources
            pkgName = getContext().getPackageName();
            ctxRsc = getContext().getResources();

            id = ctxRsc.getIdentifier("PISScriptLoadIndex_" + lookup, "string", pkgName);
            if (id > 0) {
                query = ctxRsc.getString(id);

                if (query != null) {
                    db = this.typeDescHelper.getReadableDatabase();

                    try {
                        // The resource query must return columns in this fixed order: value,
                        // geocode, floorAlias, type order, type name, name, floor order, floor
                        // name, zone, background, text colour. Rows with a null first column are
                        // skipped. id stays -1 and type stays RESULT.
                        cursor = db.rawQuery(query, null);

                        if (cursor != null && cursor.getCount() > 0) {
                            // we fill the arrayList
                            while (cursor.moveToNext()) {
                                if (!cursor.isNull(0)) {
                                    mapRow = new IndexDataRow();
                                    mapRow.setValue(cursor.getString(0));
                                    mapRow.setGeocode(cursor.getString(1));
                                    mapRow.setFloorAlias(cursor.getString(2));
                                    mapRow.setCriteriaToOrderByType(cursor.getInt(3));
                                    mapRow.setDisplayNameType(cursor.getString(4));
                                    mapRow.setDisplayName(cursor.getString(5));
                                    mapRow.setCriteriaToOrderByFloor(cursor.getInt(6));
                                    mapRow.setDisplayNameFloor(cursor.getString(7));
                                    mapRow.setDisplayNameZone(cursor.getString(8));
                                    mapRow.setColorBackground(cursor.getString(9));
                                    mapRow.setColorTxt(cursor.getString(10));

                                    res.add(mapRow);
                                }
                            }
                        }
                    } catch (SQLiteException exception) {
                        Log.e("PIS (intern)", IndexDataStore.TAG + ":" + exception.toString());
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
            }
        }
        return res;
    }

    /**
     * delete all index rows and vacuum the database
     *
     * @return the number of deleted rows
     */
    private int deleteAllRows() {
        int res = 0;
        SQLiteDatabase db = this.indexHelper.getWritableDatabase();

        try {
            // The where clause "1" matches every row, and delete then returns how many rows it
            // removed.
            res = db.delete("INDEXDATA", "1", null);

            Cursor cursor = null;
            // rawQuery runs a statement only once its cursor is stepped, so the moveToFirst below
            // is what actually executes VACUUM. SQLite also refuses VACUUM inside a transaction,
            // which is why this sits outside one.
            cursor = db.rawQuery("VACUUM;", null);
            if (cursor != null) {
                cursor.moveToFirst();
                cursor.close();
            }
        } catch (SQLiteException exception) {
            Log.e("PIS (intern)", IndexDataStore.TAG + ":" + exception.toString());
        }

        return res;
    }


    public ArrayList<IndexDataRow> search(String pattern, int criteria) {
        ArrayList<IndexDataRow> res = new ArrayList<>();
        String query;
        Cursor cursor = null;
        SQLiteDatabase db;
        IndexDataRow iRow;

        // A null or whitespace-only pattern returns an empty list without touching the database.
        if (getContext() != null && this.indexHelper != null && pattern != null && !pattern.trim().equalsIgnoreCase("")) {

            db = this.indexHelper.getReadableDatabase();

            try {
                // The pattern is bound as a parameter and wrapped in %, so "caf" matches any value
                // containing it. A % or _ typed by the user acts as a wildcard.
                query = "SELECT distinct FloorAlias, DisplayName , DisplayNameType, DisplayNameFloor, geocode," +
                        "CriteriaToOrderByType,ColorBackground,ColorTxt FROM IndexData where Value like UPPER(?)";

                // Any criteria of -1 or below means no type filter. The value is an int, so only
                // digits reach the SQL text.
                if (criteria > -1) {
                    query += " AND CriteriaToOrderByType=" + criteria;
                }
                query += " order by CriteriaToOrderByFloor, CriteriaToOrderByType, DisplayName";

                cursor = db.rawQuery(query, new String[]{"%" + pattern + "%"});

                if (cursor != null && cursor.getCount() > 0) {
                    // we fill the arrayList
                    while (cursor.moveToNext()) {
                        // Rows with a null FloorAlias are dropped. Zone and floor order are not
                        // selected, so they stay null and -1 in each result.
                        if (!cursor.isNull(0)) {
                            iRow = new IndexDataRow();

                            if (!cursor.isNull(0)) {
                                iRow.setFloorAlias(cursor.getString(0));
                            }
                            if (!cursor.isNull(1)) {
                                iRow.setDisplayName(cursor.getString(1));
                            }
                            if (!cursor.isNull(2)) {
                                iRow.setDisplayNameType(cursor.getString(2));
                            }
                            if (!cursor.isNull(3)) {
                                iRow.setDisplayNameFloor(cursor.getString(3));
                            }
                            if (!cursor.isNull(4)) {
                                iRow.setGeocode(cursor.getString(4));
                            }
                            if (!cursor.isNull(5)) {
                                iRow.setCriteriaToOrderByType(cursor.getInt(5));
                            }
                            if (!cursor.isNull(6)) {
                                iRow.setColorBackground(cursor.getString(6));
                            }
                            if (!cursor.isNull(7)) {
                                iRow.setColorTxt(cursor.getString(7));
                            }

                            // search produces only RESULT rows and never FLOOR headers.
                            iRow.setType(IndexDataRow.RowType.RESULT);
                            res.add(iRow);

                        }
                    }
                }

                Log.i("PIS (intern)", IndexDataStore.TAG + ":nb result request with keyword " + pattern + ":" + res.size());
            } catch (SQLiteException exception) {
                Log.e("PIS (intern)", IndexDataStore.TAG + ":" + exception.toString());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return res;
    }

    public void init(Context context) {
        // ready is cleared first, so a call with a null context leaves it false. The helpers and
        // context from any earlier call are kept.
        this.setReady(false);

        if (context != null) {
            this.indexHelper = IndexDatabaseHelper.getInstance(context);
            this.typeDescHelper = ExhibitDatabaseHelper.getInstance(context);

            this.setContext(context);
            this.setReady(true);
        }
    }

    public void setReady(boolean val) {
        this.ready = val;
    }

    /**
     * The order of steps matters. Types are read first, and the old index is deleted only when at
     * least one type exists, so an empty or unreadable TYPEDESC leaves the index untouched. Each
     * type commits separately, so one failing type does not undo the others.
     */
    public void reload() {
        if (this.getContext() != null && typeDescHelper != null && indexHelper != null) {
            ArrayList<Landmark> landmarks = loadTypes();
            ArrayList<IndexDataRow> indexRows;
            int countInsert=0;

            if (landmarks != null && landmarks.size() > 0) {
                int nbDeleted = deleteAllRows();
                Log.i("PI (intern)", IndexDataStore.TAG + ":nb row deleted Index Data:" + nbDeleted);

                for (Landmark landmark : landmarks) {
                    indexRows = loadIndexRows(landmark.getName());

                    if (indexRows != null && indexRows.size() > 0) {
                        // countInsert accumulates across types, so each log line shows the running
                        // total, not a per-type count.
                        countInsert+=insertRows(indexRows);
                    }
                    // loadIndexRows always returns a list, never null, so this clear is reached
                    // for every type.
                    indexRows.clear();
                    Log.i("PI (intern)", IndexDataStore.TAG + ":nb row in Index Data:" + countInsert + " of type:"+landmark.getName());
                }
            }
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public boolean isReady() {
        return this.ready;
    }

    public Context getContext() {
        return this.context;
    }

    /**
     * Each Landmark takes its name from CodeType, which reload uses as the resource suffix, and
     * its description from DisplayNameType. Rows with a null id are skipped, and results are
     * ordered by id_typedesc.
     */
    public ArrayList<Landmark> loadTypes() {
        ArrayList<Landmark> res = new ArrayList<>();
        Landmark landmark;
        SQLiteDatabase db;
        Cursor cursor = null;
        String query;

        if (this.typeDescHelper != null) {
            db = this.typeDescHelper.getReadableDatabase();

            try {
                query = "SELECT id_typedesc,CodeType,DisplayNameType FROM TYPEDESC ORDER BY id_typedesc";
                cursor = db.rawQuery(query, null);

                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        if (!cursor.isNull(0)) {
                            landmark = new Landmark();

                            landmark.setId(cursor.getInt(0));

                            // we update type description
                            if (!cursor.isNull(1)) {
                                landmark.setName(cursor.getString(1));
                            }

                            if (!cursor.isNull(2)) {
                                landmark.setDescription(cursor.getString(2));
                            }

                            res.add(landmark);
                        }
                    }
                }
            } catch (SQLiteException exception) {
                Log.e("PIS (intern)", IndexDataStore.TAG + ":" + exception.toString());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return res;
    }
}
