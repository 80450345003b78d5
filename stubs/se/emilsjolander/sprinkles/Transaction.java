// Stand-in for Sprinkles' Transaction, written from this project's calls.
package se.emilsjolander.sprinkles;

import android.database.sqlite.SQLiteDatabase;

/**
 * A database transaction on the database open when it is created. Saves given this transaction
 * are kept by finish only if setSuccessful(true) was called; otherwise they are rolled back.
 */
public class Transaction {

    final SQLiteDatabase db;
    private boolean successful;

    public Transaction() {
        db = Sprinkles.getDatabase();
        // Keeps the database open until finish, even if dropInstances runs in between.
        db.acquireReference();
        db.beginTransaction();
    }

    public void setSuccessful(boolean successful) {
        this.successful = successful;
    }

    public void finish() {
        try {
            if (successful) {
                db.setTransactionSuccessful();
            }
            db.endTransaction();
        } finally {
            db.releaseReference();
        }
    }
}
