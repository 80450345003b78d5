/*
 * Exposes the identifier lookups of PISInterfaceDB through one shared instance that records
 * whether setup succeeded. initialize wires up the database layer when a context and the
 * ExhibitDatabaseHelper instance are both available. Until then, the lookups return fallback
 * values instead of querying.
 */
package com.renvotia.renvotia_android_sdk.MapEngine.Interface;

import android.content.Context;

import unnamed.ExhibitDatabaseHelper;

public class PISInterfaceSingleton
{
    private static PISInterfaceSingleton instance = new PISInterfaceSingleton();

    private boolean initialized;
    private Context context = null;
    private PISInterfaceDB db = null;

    public static String LOG_TAG = PISInterfaceSingleton.class.getName();

    private PISInterfaceSingleton(){
        set_initialized(false);
    }

    public static PISInterfaceSingleton getInstance()
    {
        return instance;
    }

    public boolean is_initialized(){return this.initialized;}

    /**
     * Before initialize sets db, this returns the marker "NOT_DEFINED". After that, a missing
     * place comes back as null from the database layer.
     */
    public String get_placeid_pi(String id, PISInterfaceIDExchangeRow.PISObj_Type type)
    {
        if(db != null)
        {
            return this.db.get_placeid_pi(id, type);
        }

        return "NOT_DEFINED";
    }

    public String get_id_pi(String id, PISInterfaceIDExchangeRow.PISObj_Type type)
    {
        if(db != null)
        {
            return this.db.get_id_pi(id, type);
        }

        return null;
    }

    public String get_id_ext(String id, PISInterfaceIDExchangeRow.PISObj_Type type)
    {
        if(db != null)
        {
            return this.db.get_id_ext(id, type);
        }

        return null;
    }

    public Context getmContext(){ return this.context; }

    /**
     * A null context is ignored and leaves the previous state unchanged. If the helper instance is
     * null, db is not wired up and the initialized flag is left as it was.
     */
    public void initialize(Context aContext)
    {
        if(aContext != null)
        {
            this.context = aContext;
            ExhibitDatabaseHelper aDB = ExhibitDatabaseHelper.getInstance(context);
            if (aDB != null)
            {
                this.db = PISInterfaceDB.getInstance();
                set_initialized(this.db.initialize(aContext));
            }//else DB is not yet ready
        }
    }//end initialize method

    /**
     * True only when the database layer is set and its exchange table has rows.
     */
    public boolean isLinked()
    {
        if (this.db != null){
            return db.isFilled();
        }
        return false;
    }

    public void set_initialized(boolean aVal){this.initialized = aVal;}
    public void setmContext(Context aContext){this.context = aContext;}

}//end class
