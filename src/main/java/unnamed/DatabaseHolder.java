/*
 * Keeps one process-wide AppDatabase reference, which the first init call creates.
 */
package unnamed;

import android.content.Context;

public class DatabaseHolder {

    // Log tag
    private static final String TAG = DatabaseHolder.class.getSimpleName();
    AppDatabase database = null; // Database holder
    private static DatabaseHolder instance = new DatabaseHolder();

    private DatabaseHolder() {}

    public static DatabaseHolder getInstance() {
        return instance;
    }

    /**
     * Only the first call, while database is still null, creates it; contexts passed to later
     * calls are ignored.
     */
    public void init(Context context) {
        if ( this.database == null ) {
            this.database = AppDatabase.getInstance(context);
        }
    }

}
