/*
 * Opens the beacon database at schema version 1 through one shared helper and creates its two
 * tables: KBEACONS for the latest row per beacon and KBEACONS_OUT for the queue of saved rows,
 * both with the same columns.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class KontaktDatabaseHelper extends SQLiteOpenHelper{
	public static String className=KontaktDatabaseHelper.class.getName();
	private final static String DATABASE_NAME = "PISKontaktAppDB.sqlite";
	private final Context context;
	private static KontaktDatabaseHelper instance = null;
	
	private KontaktDatabaseHelper(Context context){
        super(context,DATABASE_NAME,null,1); 
        this.context=context;
	}
	/**
	 * The first non-null context creates the helper and is kept; a null context before that
	 * returns null, and later contexts are ignored.
	 */
	public static KontaktDatabaseHelper getInstance(Context context){
		if (instance == null){
			if (context != null){
				instance = new KontaktDatabaseHelper(context);
			}
		}
		return instance;
	}
	/**
	 * Create PISApp databases & table at initialisation
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Column order here need not match the reads, because the queries name their columns;
		// TX_POWER sits after MINOR here but last in the projections.
		String TABLE_CREATE_TABLE_KONTAKT = "CREATE TABLE `KBEACONS` (\n" + 
				"\t`_ID`\tINTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\n" + 
				"\t`TIMECHECK`\tDATETIME,\n" + 
				"\t`MACADR`\tCHARACTER(255),\n" + 
				"\t`BATTERYPOWER`\tINTEGER(4),\n" + 
				"\t`FIRMEWARE`\tCHARACTER(255),\n" + 
				"\t`MAJOR`\tINTEGER(6),\n" + 
				"\t`MINOR`\tINTEGER(6),\n" + 
				"\t`TX_POWER`\tINTEGER(6),\n" + 
				"\t`NAME`\tCHARACTER(255),\n" + 
				"\t`UUID`\tCHARACTER(255),\n" + 
				"\t`TIMESTAMP`\tINTEGER,\n" + 
				"\t`BEACONID`\tCHARACTER(255),\n" + 
				"\t`LAT`\tREAL,\n" + 
				"\t`LONG`\tREAL,\n" + 
				"\t`PISCODE`\tCHARACTER(255),\n" + 
				"\t`ALIASFLOOR`\tCHARACTER(255)\n" +
				");";
		db.execSQL(TABLE_CREATE_TABLE_KONTAKT);
		// Same columns as KBEACONS, but TIMESTAMP, LAT and LONG are NUMERIC instead of INTEGER and
		// REAL.
		String TABLE_CREATE_TABLE_KONTAKT_OUT = "CREATE TABLE `KBEACONS_OUT` (\n" + 
				"\t`_ID`\tINTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\n" + 
				"\t`TIMECHECK`\tDATETIME,\n" + 
				"\t`MACADR`\tCHARACTER(255),\n" + 
				"\t`BATTERYPOWER`\tINTEGER(4),\n" + 
				"\t`FIRMEWARE`\tCHARACTER(255),\n" + 
				"\t`MAJOR`\tINTEGER(6),\n" + 
				"\t`MINOR`\tINTEGER(6),\n" + 
				"\t`TX_POWER`\tINTEGER(6),\n" + 
				"\t`NAME`\tCHARACTER(255),\n" + 
				"\t`UUID`\tCHARACTER(255),\n" + 
				"\t`TIMESTAMP`\tNUMERIC,\n" + 
				"\t`BEACONID`\tCHARACTER(255),\n" + 
				"\t`LAT`\tNUMERIC,\n" + 
				"\t`LONG`\tNUMERIC,\n" + 
				"\t`PISCODE`\tCHARACTER(255),\n" + 
				"\t`ALIASFLOOR`\tCHARACTER(255)\n" +
				");";
		db.execSQL(TABLE_CREATE_TABLE_KONTAKT_OUT);
	}

	/**
	 * Replace PISApp database structure with a new version.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db,int oldVersion, int newVersion) {
		 Log.d(KontaktDatabaseHelper.className,
	                "Upgrading database from version " + oldVersion + " to " + newVersion
	                        + ", which will destroy all old data");
		 // Both tables are dropped before onCreate rebuilds them, so any version change loses
		 // every stored and queued row.
		 db.execSQL("DROP TABLE IF EXISTS " + "KBEACONS");
		 db.execSQL("DROP TABLE IF EXISTS " + "KBEACONS_OUT");
		onCreate(db);
	}
}
