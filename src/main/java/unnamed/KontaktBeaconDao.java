/*
 * Stores scanned beacon rows in the KBEACONS table and queues a copy of each in KBEACONS_OUT for
 * later hand-off. saveBeacon updates the row with the same BEACONID, inserts it when none exists,
 * and appends an out row, all in one transaction. A consumer drains the queue by calling
 * getMaxOutId, then loadOutBeacons and deleteOutBeaconsUpTo with that same id, so rows queued in
 * between stay for the next round. Every read method closes the database when done.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.renvotia.renvotia_android_sdk.MapEngine.KontaktInterface.PISKontaktBeaconOutRow;
import com.renvotia.renvotia_android_sdk.MapEngine.KontaktInterface.PISKontaktBeaconRow;

import java.util.ArrayList;
import java.util.Date;

public class KontaktBeaconDao {
    private static final String logTag = KontaktBeaconDao.class.getSimpleName();
    /**
     * Shared singleton helper; it is null if it was never created with a non-null context.
     */
    private KontaktDatabaseHelper helper ;
	private Context context;

	public KontaktBeaconDao(Context context){
		this.context=context;
		this.helper  = KontaktDatabaseHelper.getInstance(context);
	}

	/**
	 * Returns true when the transaction commits, including when the row or its BEACONID is null
	 * and nothing is written; returns false when a SQLiteException is caught.
	 */
	public Boolean saveBeacon(PISKontaktBeaconRow pisbeaconrow){
		Boolean success=false;
		long insertafterupdate=-1;
		int updateafterinsert=-1;
		SQLiteDatabase db=helper.getWritableDatabase();
	    db.beginTransaction();
	    try {
	          if (pisbeaconrow != null) {
	        	  if (pisbeaconrow.get_beaconid() != null) {
	        		  //try update row
	        		  pisbeaconrow.set_timeCheck(new Date());
	        		  // update returns the number of rows matched by BEACONID; 0 means no row
	        		  // exists yet.
	        		  updateafterinsert = db.update("KBEACONS",pisbeaconrow.get_contentValues(),
	    					"BEACONID=?",new String[]{String.valueOf(pisbeaconrow.get_beaconid())});
	        		  Log.d(KontaktBeaconDao.logTag,"PIS Intern nb Update Kontakt Beacons detected:"+updateafterinsert);
	        		  // if update row failed, insert row
				      if (updateafterinsert == 0) {
				      	insertafterupdate = db.insertOrThrow("KBEACONS",
				                    null, pisbeaconrow.get_contentValues());
				        Log.d(KontaktBeaconDao.logTag,"PIS Intern nb inserted Kontakt Beacons detected::"+insertafterupdate);
	        		  }
				      // An out row is queued on every save, whether it updated or inserted, so
				      // KBEACONS_OUT gains one entry per save while KBEACONS keeps one per beacon.
				      PISKontaktBeaconOutRow pisbeaconoutrow=new PISKontaktBeaconOutRow(pisbeaconrow);
				      long insertoutrow = db.insertOrThrow("KBEACONS_OUT",
			                      null,pisbeaconoutrow.get_contentValues());
				      Log.d(KontaktBeaconDao.logTag,"PIS Intern nb ready Kontakt Beacons detected to out:"+insertoutrow);
	        	  }
	          }
	          db.setTransactionSuccessful();
	    	  success=true;
		} catch(SQLiteException e){
            Log.e(logTag,e.toString());
        } finally {
	      // Ending the transaction without setTransactionSuccessful rolls back both writes.
	      if ((db != null) && db.isOpen() && (db.inTransaction())) db.endTransaction();
	    }
		return success;
	}
	/**
	 * Returns an empty list when the table is empty, the query fails, or the platform is below
	 * JELLY_BEAN, since the cursor then stays null.
	 */
	public ArrayList<PISKontaktBeaconRow> loadBeacons(){
		ArrayList<PISKontaktBeaconRow> pisbeaconrows=new ArrayList<PISKontaktBeaconRow>();
		SQLiteDatabase kontaktdb=helper.getReadableDatabase();
        try { 
        	Cursor c = null;
        	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
        		c = kontaktdb.query (true, "KBEACONS", new String[] { "_ID", "TIMECHECK", "MACADR","BATTERYPOWER","FIRMEWARE",
        				"MAJOR","MINOR","NAME","UUID","TIMESTAMP","BEACONID","LAT","LONG","PISCODE","ALIASFLOOR","TX_POWER"}, null, null,
        		null, null, null, null, null);
        	if(c != null){
        		if(c.getCount() > 0){
        			while (c.moveToNext ()) {
        				PISKontaktBeaconRow pisbeaconrow=new PISKontaktBeaconRow();
        				// Fields are read by position, so their order must follow the projection
        				// above: for example index 10 is BEACONID and index 15 is TX_POWER.
        				int i=0;
        		     	pisbeaconrow.set_id(c.getInt(i++));
        		     	pisbeaconrow.set_timeCheck(c.getString(i++));
        				pisbeaconrow.set_macAdress(c.getString(i++));
        				pisbeaconrow.set_batteryPower(c.getInt(i++));
        				pisbeaconrow.set_firmWare(c.getString(i++));
        				pisbeaconrow.set_major(c.getInt(i++));
        				pisbeaconrow.set_minor(c.getInt(i++));
        				pisbeaconrow.set_name(c.getString(i++));
        				pisbeaconrow.set_UUID(c.getString(i++));
        				pisbeaconrow.set_timestamp(c.getLong(i++));
        				pisbeaconrow.set_beaconid(c.getString(i++));
                        pisbeaconrow.set_lat(c.getDouble(i++));
                        pisbeaconrow.set_long(c.getDouble(i++));
                        pisbeaconrow.set_pisCode(c.getString(i++));
                        pisbeaconrow.set_aliasFloor(c.getString(i++));
        				pisbeaconrow.set_tx_power(c.getInt(i++));
        				pisbeaconrows.add(pisbeaconrow);
        			}
          		}
          		c.close ();
          	}
        }catch(SQLiteException e){
          Log.e(logTag,e.toString());
        } finally {
          // The database is closed after each read, so the next call reopens it through the
          // helper.
          if ((kontaktdb!= null) && kontaktdb.isOpen()) kontaktdb.close();
        }
        return pisbeaconrows;
	}
    /**
     * Reads only queued rows with _ID up to maxid, in ascending _ID order, so rows added after
     * getMaxOutId are left for a later call.
     */
    public ArrayList<PISKontaktBeaconOutRow> loadOutBeacons(int maxid){
        ArrayList<PISKontaktBeaconOutRow> pisbeaconrows=new ArrayList<PISKontaktBeaconOutRow>();
        SQLiteDatabase kontaktdb=helper.getReadableDatabase();
        try {
            Cursor c = null;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
                c = kontaktdb.query (true, "KBEACONS_OUT", new String[] { "_ID", "TIMECHECK", "MACADR","BATTERYPOWER","FIRMEWARE",
                        "MAJOR","MINOR","NAME","UUID","TIMESTAMP","BEACONID","LAT","LONG","PISCODE","ALIASFLOOR","TX_POWER"}, "_ID<=?", new String[]{String.valueOf(maxid)},
                        null, null, "_ID", null);
            if(c != null){
                if(c.getCount() > 0){
                    while (c.moveToNext ()) {
                        PISKontaktBeaconOutRow pisbeaconrow=new PISKontaktBeaconOutRow();
                        int i=0;
                        pisbeaconrow.set_id(c.getInt(i++));
                        pisbeaconrow.set_timeCheck(c.getString(i++));
                        pisbeaconrow.set_macAdress(c.getString(i++));
                        pisbeaconrow.set_batteryPower(c.getInt(i++));
                        pisbeaconrow.set_firmWare(c.getString(i++));
                        pisbeaconrow.set_major(c.getInt(i++));
                        pisbeaconrow.set_minor(c.getInt(i++));
                        pisbeaconrow.set_name(c.getString(i++));
                        pisbeaconrow.set_UUID(c.getString(i++));
                        pisbeaconrow.set_timestamp(c.getLong(i++));
                        pisbeaconrow.set_beaconid(c.getString(i++));
                        pisbeaconrow.set_lat(c.getDouble(i++));
                        pisbeaconrow.set_long(c.getDouble(i++));
                        pisbeaconrow.set_pisCode(c.getString(i++));
                        pisbeaconrow.set_aliasFloor(c.getString(i++));
                        pisbeaconrow.set_tx_power(c.getInt(i++));
                        pisbeaconrows.add(pisbeaconrow);
                    }
                }
                c.close ();
            }
        }catch(SQLiteException e){
            Log.e(logTag,e.toString());
        } finally {
            if ((kontaktdb!= null) && kontaktdb.isOpen()) kontaktdb.close();
        }
        return pisbeaconrows;
    }
    /**
     * MAX is an aggregate and yields one row even on an empty table, so -1 comes back only when
     * the cursor is null or the query throws.
     */
    public int getMaxOutId(){
        int id=-1;
        SQLiteDatabase kontaktdb=helper.getReadableDatabase();
        try {
            Cursor cursor = kontaktdb.rawQuery("SELECT max(_ID) from KBEACONS_OUT", null);
            if (cursor != null){
                cursor.moveToFirst();
                if (cursor.getCount()>0) id=cursor.getInt(0); else id=-1;
            } else {
                id=-1;
            }
            try {
                if (cursor!=null) cursor.close();
            }catch (SQLiteException e){
                Log.d(KontaktBeaconDao.logTag,e.toString());
            }
        } catch (SQLiteException e) {
            Log.d(KontaktBeaconDao.logTag,e.toString());
        } finally {
            if ((kontaktdb!= null) && kontaktdb.isOpen()) kontaktdb.close();
        }
        return id;
    }
    /**
     * Deletes queued rows with _ID up to id; an id of 0 or less, such as the -1 from getMaxOutId,
     * deletes nothing.
     */
    public void deleteOutBeaconsUpTo(int id){
        if (id>0) {
            SQLiteDatabase db = null;
            String deleteOutbeacons = "DELETE from KBEACONS_OUT WHERE _ID<=" + id;
            db = helper.getWritableDatabase();
            db.beginTransaction();
            try {
                // the delete statement runs when the cursor is moved
                Cursor cursor = db.rawQuery(deleteOutbeacons, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                }
                if (cursor != null) {
                    cursor.close();
                }
                // Commits only when the statement ran without a SQLiteException; otherwise finally
                // ends the transaction and the delete is rolled back.
                db.setTransactionSuccessful();
            } catch (SQLiteException e) {
                Log.d(KontaktBeaconDao.logTag, e.toString());
            } finally {
                if ((db != null) && db.isOpen() && (db.inTransaction()))
                    db.endTransaction();
            }
        }
    }
}
