/*
 * Names the IDEXCHANGE table and its columns, and holds one row of that table. Each row pairs an
 * external object id with an internal id, an object type and a place id.
 */
package com.renvotia.renvotia_android_sdk.MapEngine.Interface;

public class PISInterfaceIDExchangeRow
{
    // Table names
    public static final String IDEXCHANGE_TABLE_NAME = "IDEXCHANGE";

    // Column names
    public static final String _col_ID_EXCH_idexchange = "ID_EXCH";
    /**
     * External and internal object ids; the PISInterfaceDB lookups match on one and return the
     * other.
     */
    public static final String _col_ID_OBJ_EXT_idexchange = "ID_OBJ_EXT";
    public static final String _col_ID_OBJ_PI_idexchange = "ID_OBJ_PI";
    public static final String _col_OBJ_TYPE_idexchange = "OBJ_TYPE";
    public static final String _col_PLACE_ID_idexchange = "PLACE_ID_PI";

    /**
     * Types are matched against OBJ_TYPE by their constant names, so renaming a constant changes
     * which rows the lookups find.
     */
    public enum PISObj_Type{
        EXHIBITOR,
        SESSION,
        STANDS,
        BOOTH,
        ROOM,
        SALLE,
        SERVICE,
        INFRASTRUCTURE,
        ZONE,
        POI,
        UNDEFINED
    };

    /**
     * Row key of the exchange entry; the lookups in PISInterfaceDB do not read it.
     */
    private int idExch;
    private String idObjExt;
    private String idObjPi;
    private String placeId;
    private PISObj_Type objType;

    public int get_id_exch(){
        return this.idExch;
    }

    public String get_id_obj_ext(){
        return this.idObjExt;
    }

    public String get_id_obj_pi(){
        return this.idObjPi;
    }

    public PISObj_Type get_obj_type(){
        return this.objType;
    }

    public String get_place_id(){
        return this.placeId;
    }

    public void set_id_exch(int anId){
        this.idExch = anId;
    }

    public void set_id_obj_ext(String anIdObjExt){
        this.idObjExt = anIdObjExt;
    }

    public void set_id_obj_pi(String anIdObjPi){
        this.idObjPi = anIdObjPi;
    }

    public void set_obj_type(PISObj_Type anType){
        this.objType = anType;
    }

    public void set_place_id(String anPlaceId){
        this.placeId = anPlaceId;
    }
}//end class
