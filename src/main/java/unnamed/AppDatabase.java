/*
 * Opens a version-1 SQLite database named PISUserDB.sqlite through one shared helper; its creation
 * and upgrade hooks leave the database untouched, so no tables are made or changed here.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AppDatabase extends SQLiteOpenHelper {
    private static String dbName = "PISUserDB.sqlite";
    private static AppDatabase instance = null;
    private String databasePath = "/databases/";
    private final Context context;

    private AppDatabase(Context context) {
        super(context, dbName, null, 1);
        this.context = context;
    }

    /**
     * The context from the first call builds the shared helper; contexts passed on later calls are
     * ignored.
     */
    public static AppDatabase getInstance(Context context) {

        if (instance == null) instance = new AppDatabase(context);

        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {}

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
}
