/*
 * Keeps, in one process-wide instance, the floors read from the FLOORS table and the number of the
 * floor currently selected. initialize(context) fetches the database helper, clears the cached
 * list and reloads it through refreshFloors and loadFloors. It marks the manager ready only when a
 * context is given. loadFloors reads every floor with its coordinates, ordered by view order. If
 * that query fails with an SQLite error, it falls back to loadBasicFloors. getFloors returns the
 * cached list, which stays null until a load has run.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.util.ArrayList;

public class FloorManager {

    /**
     * Created eagerly when the class loads; the private constructor leaves context and helper null
     * and ready false until initialize runs.
     */
    private static final FloorManager instance = new FloorManager();

    private static final String tag = FloorManager.class.getSimpleName();


    private Context context;

    private boolean ready;
    private ExhibitDatabaseHelper dbHelper;
    private ArrayList<Floor> floors;
    /**
     * Not read from the database. It starts at 0 and changes only through setCurrentFloor, with no
     * check against the loaded floors.
     */
    private int currentFloor;

    private FloorManager(){
        setContext(null);
        setDbHelper(null);
        setReady(false);
    }

    /**
     * Loads only when both the helper and the context are set. Otherwise the cached list keeps
     * what it held, which right after initialize is null.
     */
    private void refreshFloors() {
        if (getDbHelper() != null && getContext() != null) {
            setFloors(loadFloors());
        }
    }

    public void setCurrentFloor(int currentFloor) {
        Log.d("PI (Inten)", "ev: set currentPositionControlFloor " + currentFloor);
        this.currentFloor = currentFloor;
    }

    public static FloorManager getInstance(){
        return instance;
    }

    /**
     * A null context leaves ready false but keeps any earlier helper, context and floors. With a
     * context, floors is nulled before the reload, so a skipped refresh never leaves an old list
     * in place.
     */
    public void initialize(Context context){
        this.setReady(false);
        if (context != null){
            setDbHelper(ExhibitDatabaseHelper.getInstance(context));
            setContext(context);
            this.floors = null;
            refreshFloors();
            setReady(true);
        }

    }

    public void setDbHelper(ExhibitDatabaseHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    public void setFloors(ArrayList<Floor> floors) {
        this.floors = floors;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public int getCurrentFloor() {
        return currentFloor;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Returns an empty list, never null, when no helper is set or the table has no rows.
     */
    public ArrayList<Floor> loadFloors() {
        ArrayList<Floor> floorsTmp = new ArrayList<Floor>();
        if (dbHelper != null) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();

            try {
                String query = "SELECT " +
                        Floor.keyId + "," +
                        Floor.keyFloorAlias + "," +
                        Floor.keyDisplayName + "," +
                        Floor.keyViewOrder + "," +
                        Floor.keyDisplayNameBis + "," +
                        Floor.keyColorBackground + "," +
                        Floor.keyColorText + "," +
                        Floor.keyLat + "," +
                        Floor.keyLong + " " +
                        "FROM FLOORS " +
                        "ORDER BY " + Floor.keyViewOrder;
                Cursor cursor = db.rawQuery(query, null);
                // Rows with a null id are skipped. In every other row, a null column, or a text
                // column that is blank after trim, leaves that field of the Floor at its default.
                // For example, a display name of "  " is not set.
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        if (!cursor.isNull(0)) {
                            Floor f = new Floor();
                            f.setId(cursor.getInt(0));
                            if (!cursor.isNull(1))
                                f.setAlias(cursor.getString(1));
                            if (!cursor.isNull(2) && cursor.getString(2).trim().length() > 0)
                                f.setDisplayName(cursor.getString(2));
                            if (!cursor.isNull(3))
                                f.setViewOrder(cursor.getInt(3));
                            if (!cursor.isNull(4) && cursor.getString(4).trim().length() > 0)
                                f.setDisplayNameBis(cursor.getString(4));
                            if (!cursor.isNull(5) && cursor.getString(5).trim().length() > 0)
                                f.setColorBackground(cursor.getString(5));
                            if (!cursor.isNull(6) && cursor.getString(6).trim().length() > 0)
                                f.setColorText(cursor.getString(6));
                            if (!cursor.isNull(7))
                                f.setLat(cursor.getDouble(7));
                            if (!cursor.isNull(8))
                                f.setLng(cursor.getDouble(8));
                            floorsTmp.add(f);
                        }
                    }
                }

                if (cursor != null)
                    cursor.close();
            } catch (SQLiteException e) {
                // Floors collected before the error are discarded, because the fallback replaces
                // floorsTmp with a new list. The result then has no coordinates at all.
                Log.e("PIS (intern)", tag + ":" + e.toString());
                // fall back to the query without the coordinate columns
                floorsTmp = new ArrayList<Floor>(loadBasicFloors());
            }
            return  floorsTmp;
        } else
            return floorsTmp;
    }

    /**
     * Applies the same row rules as loadFloors to the first seven columns and leaves lat and lng
     * unset. An error is logged, not retried, and the list comes back with whatever rows were
     * added before the failure, possibly none.
     */
    public ArrayList<Floor> loadBasicFloors() {
        ArrayList<Floor> floorsTmp = new ArrayList<Floor>();
        if (dbHelper != null) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();

            try {
                String query = "SELECT " +
                        Floor.keyId + "," +
                        Floor.keyFloorAlias + "," +
                        Floor.keyDisplayName + "," +
                        Floor.keyViewOrder + "," +
                        Floor.keyDisplayNameBis + "," +
                        Floor.keyColorBackground + "," +
                        Floor.keyColorText + " " +
                        "FROM FLOORS " +
                        "ORDER BY " + Floor.keyViewOrder;
                Cursor cursor = db.rawQuery(query, null);
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        if (!cursor.isNull(0)) {
                            Floor f = new Floor();
                            f.setId(cursor.getInt(0));
                            if (!cursor.isNull(1))
                                f.setAlias(cursor.getString(1));
                            if (!cursor.isNull(2) && cursor.getString(2).trim().length() > 0)
                                f.setDisplayName(cursor.getString(2));
                            if (!cursor.isNull(3))
                                f.setViewOrder(cursor.getInt(3));
                            if (!cursor.isNull(4) && cursor.getString(4).trim().length() > 0)
                                f.setDisplayNameBis(cursor.getString(4));
                            if (!cursor.isNull(5) && cursor.getString(5).trim().length() > 0)
                                f.setColorBackground(cursor.getString(5));
                            if (!cursor.isNull(6) && cursor.getString(6).trim().length() > 0)
                                f.setColorText(cursor.getString(6));
                            floorsTmp.add(f);
                        }
                    }
                }

                if (cursor != null)
                    cursor.close();
            } catch (SQLiteException e) {
                Log.e("PIS (intern)", tag + ":" + e.toString());
            }
        }
        return  floorsTmp;
    }

    public ExhibitDatabaseHelper getDbHelper() {
        return dbHelper;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Returns the cached list itself, so a caller that changes it changes what every other user of
     * the singleton sees.
     */
    public ArrayList<Floor> getFloors() {
        return floors;
    }
}
