/*
 * Single shared gateway for reading stored Beacon entries. initialize must run with a non-null
 * context to obtain the DatabaseHelper and build the BeaconDao; until then, getRecords returns an
 * empty list.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;

public class RecordProvider {
    private Context context = null;

    private DatabaseHelper storage = null;
    private BeaconDao dataSource=null;

    private static RecordProvider instance = new RecordProvider();
    private RecordProvider() {

    }
    public static RecordProvider getInstance() {
        return instance;
    }
    /**
     * A null context is ignored. Later calls replace the context and storage but keep the
     * BeaconDao built on the first call.
     */
    public void initialize(Context con){
        if(con != null){
            context = con;

            storage = DatabaseHelper.getInstance(context);
            if(dataSource==null && storage!=null){
                dataSource = new BeaconDao(storage);
            }

        }
    }
    /**
     * Returns an empty list rather than null when not initialized.
     */
    public ArrayList<Beacon> getRecords(){
        ArrayList<Beacon> result = new ArrayList<>();
        if(dataSource!=null && storage!=null){
            result = dataSource.getAllBeaconEntries();
        }
        return result;
    }
}
