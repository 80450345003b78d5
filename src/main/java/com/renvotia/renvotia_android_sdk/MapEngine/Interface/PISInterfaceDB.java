/*
 * Resolves identifiers for exhibitors, sessions and other objects by querying a SQLite database
 * reached through the ExhibitDatabaseHelper. The single shared instance must receive initialize
 * first. Until then the helper is null, so every lookup returns null and isFilled returns false.
 * Each lookup opens a readable database, runs one query and reads the first column of the first
 * row. It then closes both the database and the helper in its finally block, so each call fetches
 * the database again.
 */
package com.renvotia.renvotia_android_sdk.MapEngine.Interface;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import unnamed.ExhibitDatabaseHelper;

public class PISInterfaceDB
{
    private static PISInterfaceDB instance = new PISInterfaceDB();

    private Context context = null;
    /**
     * Set by initialize and kept afterwards; every query method checks it before touching the
     * database.
     */
    private ExhibitDatabaseHelper dbHelper = null;
    public static String LOG_TAG = PISInterfaceDB.class.getName();

    public static PISInterfaceDB getInstance()
    {
        return instance;
    }

    /**
     * Finds the place name for an object: an exhibitor id yields its stand name through the stands
     * and exposants join, and a session id yields its room name through the salles and sessions
     * join. Any other type leaves the query null and returns null, so ROOM with any id gives null.
     * A null type throws NullPointerException, since only SQLiteException is caught.
     */
    public String get_placeid_pi(String id, PISInterfaceIDExchangeRow.PISObj_Type type)
    {
        String result = null;

        if(dbHelper != null && id != null)
        {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            try
            {
                String query = null;

                if(type.equals(PISInterfaceIDExchangeRow.PISObj_Type.EXHIBITOR))
                {
                    query = "select nom_stand from stands,exposants where id_exposant=? and stands.ID_STAND=exposants.id_STAND";
                }
                else if(type.equals(PISInterfaceIDExchangeRow.PISObj_Type.SESSION))
                {
                    query = "select nom_salle from salles,sessions where id_session=? and salles.id_salle=sessions.id_salle";
                }

                if (query != null)
                {
                    // The id is bound as a selection argument rather than concatenated into the
                    // SQL text.
                    Cursor c = db.rawQuery(query, new String[]{id});
                    if (c != null)
                    {
                        c.moveToFirst();
                    }

                    // Only the first matching row is read; no match leaves result null.
                    if (c.getCount() > 0)
                    {
                        result = c.getString(0);
                    }

                    c.close();
                }
            }
            catch (SQLiteException aSQLE)
            {
                // Database errors are logged at debug level and swallowed, so callers see null
                // just as for a missing match.
                Log.d(LOG_TAG, aSQLE.toString());
            }
            finally
            {
                db.close();
                dbHelper.close();
            }
        }

        return result;
    }

    /**
     * Maps an external object id to its internal id through the IDEXCHANGE table, matching
     * OBJ_TYPE against the enum constant's name. For example, id "42" with EXHIBITOR selects
     * ID_OBJ_PI where ID_OBJ_EXT is '42' and OBJ_TYPE is 'EXHIBITOR'.
     */
    public String get_id_pi(String id, PISInterfaceIDExchangeRow.PISObj_Type type)
    {
        String result = null;

        if(dbHelper != null && id != null)
        {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            try
            {
                Cursor c = db.query(PISInterfaceIDExchangeRow.IDEXCHANGE_TABLE_NAME, new String[]{PISInterfaceIDExchangeRow._col_ID_OBJ_PI_idexchange}, PISInterfaceIDExchangeRow._col_ID_OBJ_EXT_idexchange+"=? AND "+PISInterfaceIDExchangeRow._col_OBJ_TYPE_idexchange+"=?", new String[]{id, type.name()}, null, null, null, null);
                if (c != null)
                {
                    c.moveToFirst();
                }
                if (c.getCount() > 0)
                {
                    result = c.getString(0);
                }
                c.close();
            }
            catch (SQLiteException aSQLE)
            {
                Log.d(LOG_TAG, aSQLE.toString());
            }
            finally
            {
                db.close();
                dbHelper.close();
            }
        }

        return result;
    }

    /**
     * Inverse of get_id_pi: it matches ID_OBJ_PI and the type name and returns ID_OBJ_EXT, or null
     * when nothing matches.
     */
    public String get_id_ext(String id, PISInterfaceIDExchangeRow.PISObj_Type type)
    {
        String result = null;

        if(dbHelper != null && id != null)
        {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            try
            {
                Cursor c = db.query(PISInterfaceIDExchangeRow.IDEXCHANGE_TABLE_NAME, new String[]{PISInterfaceIDExchangeRow._col_ID_OBJ_EXT_idexchange}, PISInterfaceIDExchangeRow._col_ID_OBJ_PI_idexchange+"=? AND "+PISInterfaceIDExchangeRow._col_OBJ_TYPE_idexchange+"=?", new String[]{id, type.name()}, null, null, null, null);
                if (c != null)
                {
                    c.moveToFirst();
                }
                if (c.getCount() > 0)
                {
                    result = c.getString(0);
                }
                c.close();
            }
            catch (SQLiteException aSQLE)
            {
                Log.d(LOG_TAG, aSQLE.toString());
            }
            finally
            {
                db.close();
                dbHelper.close();
            }
        }

        return result;
    }

    /**
     * Stores the context on every call but fetches the helper only while it is still null, so
     * later contexts do not replace it. Returns true only when both the context and the helper are
     * non-null.
     */
    public boolean initialize(Context aContext)
    {
        this.context = aContext;

        if(dbHelper == null)
        {
            dbHelper = ExhibitDatabaseHelper.getInstance(aContext);
        }

        return (this.context != null && dbHelper != null);
    }//end initialize method

    /**
     * Reports whether IDEXCHANGE holds at least one row by reading count(*). An uninitialized
     * helper or a SQLite error, such as a missing table, leaves the count at 0 and gives false.
     */
    public boolean isFilled()
    {
        int result = 0;

        if(dbHelper != null)
        {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            try
            {
                String sql = "select count(*) from "+PISInterfaceIDExchangeRow.IDEXCHANGE_TABLE_NAME;
                if(sql != null)
                {
                    Cursor c = db.rawQuery(sql, null);
                    if (c != null)
                    {
                        c.moveToFirst();
                    }

                    if (c.getCount() > 0)
                    {
                        result = c.getInt(0);
                    }

                    c.close();
                }
            }
            catch (SQLiteException aSQLE)
            {
                Log.d(LOG_TAG, aSQLE.toString());
            }
            finally
            {
                db.close();
                dbHelper.close();
            }
        }

        return (result > 0);
    }
}//end class
