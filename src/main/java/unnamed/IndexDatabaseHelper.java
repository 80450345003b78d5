/*
 * Owns the SQLite file holding the INDEXDATA table that IndexDataStore fills and searches.
 * onCreate builds the table with NOT NULL on every column except zone and the two colours.
 * onUpgrade drops and recreates the table, so every indexed row is lost until reload refills it.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class IndexDatabaseHelper extends SQLiteOpenHelper{
    private static IndexDatabaseHelper instance = null;
    private static final int DATABASE_VERSION = 1;

    public static String TAG = IndexDatabaseHelper.class.getSimpleName();

    private Context context;


    public IndexDatabaseHelper(Context context) {
        super(context,"PISSearchToolAppDB.sqlite", null, IndexDatabaseHelper.DATABASE_VERSION);
        setContext(context);
    }


    /**
     * The first call with a non-null context creates the helper, and later contexts are ignored. A
     * null context before that first creation returns null.
     */
    public static IndexDatabaseHelper getInstance(Context context) {
        if (instance == null && context != null) {
            instance = new IndexDatabaseHelper(context);
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        String sqltable = "CREATE TABLE `INDEXDATA` (\n"+
                "`id` INTEGER PRIMARY KEY AUTOINCREMENT,\n"+
                "`value` TEXT NOT NULL,\n"+
                "`geocode` TEXT NOT NULL,\n"+
                "`floorAlias` TEXT NOT NULL,\n"+
                "`CriteriaToOrderByType` INTEGER NOT NULL,\n"+
                "`DisplayNameType` TEXT NOT NULL,\n"+
                "`DisplayName` TEXT NOT NULL,\n"+
                "`DisplayNameFloor` TEXT NOT NULL,\n"+
                "`CriteriaToOrderByFloor` INTEGER NOT NULL,\n"+
                "`DisplayNameZone` TEXT,\n"+
                "`ColorBackground` TEXT,\n"+
                "`ColorTxt` TEXT\n"+
                ");";
        sqLiteDatabase.execSQL(sqltable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(IndexDatabaseHelper.TAG, "Upgrading database from version " +oldVersion+ " to "+ newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS INDEXDATA");
        onCreate(db);
    }
}
