/*
 * Eagerly created singleton; once init is called with a context, it keeps that context and passes
 * it to the DatabaseHolder singleton's init, and before that call both fields stay null.
 */
package unnamed;

import android.content.Context;

public class StorageContextManager {
    public static final String TAG = StorageContextManager.class.getSimpleName();
    private static StorageContextManager instance;
    private DatabaseHolder storage = null;
    private Context appContext;
    static {
        instance = new StorageContextManager();
    }

    private StorageContextManager(){
    }

    public static StorageContextManager getInstance(){
        return instance;
    }

    public void init(Context appContext) {
        this.appContext = appContext;
        storage = DatabaseHolder.getInstance();
        storage.init(appContext);
    }
}
