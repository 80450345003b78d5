/*
 * Owns the version-2 SQLite file PISCoreAppDB.sqlite, which holds notification definitions and a
 * display status per notification; NotificationHistory reads and writes the status rows. One
 * shared helper is created on the first call that passes a non-null context. A fresh install
 * builds both tables, and moving from an older version drops both and rebuilds them, so stored
 * rows are lost.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class NotificationDatabase extends SQLiteOpenHelper {
    /**
     * Raising this number makes Android call onUpgrade on existing installs, which wipes both
     * tables.
     */
    private static final int DATABASE_VERSION = 2;
    private Context context = null;
    private static NotificationDatabase instance = null;

    private NotificationDatabase(Context context) {
        super(context, "PISCoreAppDB.sqlite", null, DATABASE_VERSION);
        this.context = context;
    }

    public static NotificationDatabase getInstance(Context context) {

        // A null context before the first successful creation returns null, so callers such as
        // NotificationHistory then hold a null database; once created, later contexts are ignored.
        if ((instance == null) && (context != null)) instance = new NotificationDatabase(context);

        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i("PIS (intern)", NotificationDatabase.class.getName() + ":create PISCoreAppDBSingleton db.");
        // Each notification is keyed by ID_NOTIF, so inserting an id that already exists fails on
        // the primary key.
        db.execSQL("CREATE TABLE `NOTIFICATIONS` (\n" +
                "\t`ID_NOTIF`\tCHARACTER(10) NOT NULL,\n" +
                "\t`DATEHH_DEBUT`\tDATETIME,\n" +
                "\t`DATEHH_FIN`\tDATETIME,\n" +
                "\t`LISTE_BEACONS`\tTEXT(500),\n" +
                "\t`DECLENCHEMENT`\tDATETIME,\n" +
                "\t`DELAIS_REAFFICH`\tINTEGER(6),\n" +
                "\t`DIST_NOTIF`\tINTEGER(3),\n" +
                "\t`URL_NOTIF_LOCAL`\tCHARACTER(255),\n" +
                "\t`FLAG_VUE`\tBOOLEAN(1),\n" +
                "\t`FLAG_DISPLAY`\tBOOLEAN(1),\n" +
                "\t`TITRE_NOTIF`\tCHARACTER(20),\n" +
                "\t`TITRE_NOTIF_LOCAL`\tCHARACTER(20),\n" +
                "\t`TEXTE_NOTIF`\tCHARACTER(255),\n" +
                "\t`TEXT_NOTIF_LOCAL`\tCHARACTER(50),\n" +
                "\t`IMAGE_NOTIF`\tCHARACTER(255),\n" +
                "\t`NAME_EXP_SESS`\tCHARACTER(255),\n" +
                "\t`TYPE_EXP_SESS`\tCHARACTER(20),\n" +
                "\t`ID_EXP_SESS`\tINTEGER(6),\n" +
                "\t`ID_PLACEID`\tCHARACTER(50),\n" +
                "\t`URL_NOTIF1`\tCHARACTER(255),\n" +
                "\t`URL_NOTIF2`\tCHARACTER(255),\n" +
                "\t`_ID`\tINTEGER(6),\n" +
                "\t`ID_SESSION`\tINTEGER(6),\n" +
                "\t`ID_EXPOSANT`\tINTEGER(6),\n" +
                "\tPRIMARY KEY(ID_NOTIF)\n" +
                ");");

        // Status rows also use ID_NOTIF as primary key, giving at most one status per
        // notification; NotificationHistory relies on this when it updates first and inserts only
        // if nothing was updated.
        db.execSQL("CREATE TABLE `NOTIFICATIONS_STATUS` (\n" +
                "\t`_ID`\tINTEGER(6),\n" +
                "\t`ID_NOTIF`\tCHARACTER(10) NOT NULL,\n" +
                "\t`DECLENCHEMENT`\tDATETIME,\n" +
                "\t`FLAG_DISPLAY`\tBOOLEAN(1),\n" +
                "\t`ENABLED`\tBOOLEAN(1),\n" +
                "\tPRIMARY KEY(ID_NOTIF)\n" +
                ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(NotificationDatabase.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS NOTIFICATIONS");
        db.execSQL("DROP TABLE IF EXISTS NOTIFICATIONS_STATUS");
        // Recreates the tables after dropping them, so the schema matches a fresh install.
        onCreate(db);
    }
}
