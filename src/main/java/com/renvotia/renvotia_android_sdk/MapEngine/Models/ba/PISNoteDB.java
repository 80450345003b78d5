/*
 * Looks up exhibitor data in two databases: exhibitor ids with notes come from the user database,
 * and an exhibitor's stand name comes from the map database. The context constructor gets both
 * through getInstance, while the other constructor takes ready-made instances. Neither method
 * throws on an SQLiteException: the error is logged at debug level and the caller gets an empty
 * list or null instead.
 */
package com.renvotia.renvotia_android_sdk.MapEngine.Models.ba;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.util.ArrayList;

import unnamed.ExhibitDatabaseHelper;
import unnamed.AppDatabase;

public class PISNoteDB {
	
	private static final String TAG = PISNoteDB.class.getSimpleName();

	private AppDatabase userDatabase;
	private ExhibitDatabaseHelper mapDatabase;
	
	public PISNoteDB(Context context)
	{
		this.userDatabase = AppDatabase.getInstance(context);
		this.mapDatabase = ExhibitDatabaseHelper.getInstance(context);
	}
	
	public PISNoteDB(ExhibitDatabaseHelper noteDB, AppDatabase userDBase)
	{
		userDatabase = userDBase;
		mapDatabase = noteDB;
	}
	
	/**
	 * Adds the first column of each NOTES row as an int, in cursor order, keeping duplicates. If
	 * an SQLiteException occurs partway through, the rows read so far are returned.
	 */
	public ArrayList<Integer> getAllIdsExposantsFromUserDB()
	{
		ArrayList<Integer> result = new ArrayList<Integer>();
		SQLiteDatabase db;
		db = this.userDatabase.getReadableDatabase();
		Cursor c = null;

		try
		{
			c = db.rawQuery(
					"SELECT id_exposant from NOTES where id_exposant!=?",
					new String[]
					{ "" });
			if (c != null)
				c.moveToFirst();
			if (c != null)
			{
				if (c.getCount() > 0)
				{
					for (int i = 0; i < c.getCount(); i++)
					{
						result.add(c.getInt(0));
						c.moveToNext();
					}
				}
				c.close();
			}
		} catch (SQLiteException e)
		{
			Log.d(TAG,"getAllIdsExposantsFromUserDB "+e.toString());
		} finally
		{
			if (c != null)
				c.close();
		}
		return result;
	}
	
	/**
	 * Joins stands to exposants on id_stand and returns Nom_stand from the first matching row.
	 * Returns null when no row matches or the query fails.
	 */
	public String getPlaceIdByIdExposant(int num_exposant)
	{
		String sql="SELECT stands.Nom_stand from stands,exposants where stands.id_stand=exposants.id_stand AND id_exposant=?";
		SQLiteDatabase db;
		db = this.mapDatabase.getReadableDatabase();
		
		String placeId=null;
		try
		{
			Cursor c = db.rawQuery(sql,new String[] { String.valueOf(num_exposant) });
			if (c != null)
				c.moveToFirst();
			if (c != null)
			{
				if (c.getCount() > 0)
				{
					placeId=c.getString(0);
				}
				c.close();
			}
		} catch (SQLiteException e)
		{
			Log.d(TAG,"getPlaceIdByIdExposant "+e.toString());
		}
		return placeId;
	}
	
}
