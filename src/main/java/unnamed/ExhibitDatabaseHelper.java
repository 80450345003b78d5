/*
 * Opens the exhibit SQLite database by name at schema version 1 through one shared helper and runs
 * raw read queries on it.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

	public class ExhibitDatabaseHelper extends SQLiteOpenHelper {
		final public static String tag = ExhibitDatabaseHelper.class.getSimpleName();
		private String databasesPath = "/databases/";
	    private static String dbName = "PISExhibitDB.sqlite";
		private final Context context;
		private static ExhibitDatabaseHelper instance = null;

		public ExhibitDatabaseHelper(Context context) {
				super(context, dbName, null, 1);
				this.context = context;
		}

	    /**
	     * Created lazily on the first call; the context passed then is kept, and later contexts
	     * are ignored.
	     */
	    public static ExhibitDatabaseHelper getInstance(Context context) {
			if (instance == null) {
				instance = new ExhibitDatabaseHelper(context);
			}
			return instance;
		}

	public Cursor query(final String exhibitQuery, final String[] selectionArgs) {
		return instance.getReadableDatabase().rawQuery(exhibitQuery, selectionArgs);
	}

	/**
	 * Both callbacks do nothing, so this helper creates and upgrades no tables.
	 */
	@Override
		public void onCreate(SQLiteDatabase db) {
		}
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}
}
