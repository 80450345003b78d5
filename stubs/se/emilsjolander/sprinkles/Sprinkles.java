// Stand-in for the Sprinkles ORM, written from this project's calls: one database open at a time, over android.database.sqlite.
package se.emilsjolander.sprinkles;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Holds the database that queries, saves and deletes use. init names a file of the app's databases
 * folder (the SDK deploys the files there); it is opened read-write at first use and never created:
 * the ORM creates no schema. dropInstances closes it, so another file can be chosen with init.
 */
public final class Sprinkles {

    private static Sprinkles sInstance;

    final Context context;
    private final String dbName;
    private SQLiteDatabase db;

    private Sprinkles(Context context, String dbName) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.dbName = dbName;
    }

    /** version is the schema version the caller expects; there are no migrations to run. */
    public static synchronized void init(Context context, String dbName, int version) {
        dropInstances();
        sInstance = new Sprinkles(context, dbName);
    }

    /** Closes the open database; work already in a Transaction keeps it until finish. */
    public static synchronized void dropInstances() {
        if (sInstance != null && sInstance.db != null) {
            sInstance.db.close();
        }
        sInstance = null;
    }

    static synchronized Sprinkles getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("Sprinkles.init was not called");
        }
        return sInstance;
    }

    static synchronized SQLiteDatabase getDatabase() {
        Sprinkles s = getInstance();
        if (s.db == null || !s.db.isOpen()) {
            s.db = SQLiteDatabase.openDatabase(s.context.getDatabasePath(s.dbName).getPath(), null,
                    SQLiteDatabase.OPEN_READWRITE);
        }
        return s.db;
    }
}
