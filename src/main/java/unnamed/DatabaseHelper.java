/*
 * Gives access to a version-1 SQLite database named PISSystemDB.sqlite, mostly through one shared
 * helper; AreaRepository obtains it this way to build its BeaconDao, and the empty creation and
 * upgrade hooks leave the schema as it is.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    public static final String TAG = DatabaseHelper.class.getSimpleName();

    private static String dbName = "PISSystemDB.sqlite";
    private static DatabaseHelper instance = null;
    private String databasePath = "/databases/";
    private final Context context;

    /**
     * Public, so calling it directly makes a helper separate from the shared one returned by
     * getInstance.
     */
    public DatabaseHelper(Context context) {
        super(context, dbName, null, 1);
        this.context = context;
    }

    public static DatabaseHelper getInstance(Context context) {

        if (instance == null)
            instance = new DatabaseHelper(context);

        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {}

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
}
