/*
 * Holds one beacon reading for the KBEACONS_OUT table and turns it into ContentValues for that
 * table. Fields start at sentinel values (-1, -1L, NaN or null) that mean unset, and
 * get_contentValues writes only the fields that differ from them. A row can be built empty and
 * filled through setters, built from individual values, or copied from another out row or a
 * PISKontaktBeaconRow. The check time is kept as a Date and written as text in the pattern
 * dd/MM/yyyy HH:mm:ss, which set_timeCheck(String) parses back.
 */
package com.renvotia.renvotia_android_sdk.MapEngine.KontaktInterface;

import android.content.ContentValues;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PISKontaktBeaconOutRow
{
    // Table names
    public static final String KBEACON_OUT_TABLE_NAME = "KBEACONS_OUT";

    /**
     * Schema for the table. The column names here, including the spelling FIRMEWARE, must stay
     * identical to the column constants below, or the ContentValues keys will not match the table.
     */
    public static final String KBEACON_OUT_TABLE_CREATE =
            "CREATE TABLE `KBEACONS_OUT` (\n"+
                    "\t`_ID`\tINTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\n"+
                    "\t`TIMECHECK`\tDATETIME,\n"+
                    "\t`MACADR`\tCHARACTER(255),\n"+
                    "\t`BATTERYPOWER`\tINTEGER(4),\n"+
                    "\t`FIRMEWARE`\tCHARACTER(255),\n"+
                    "\t`MAJOR`\tINTEGER(6),\n"+
                    "\t`MINOR`\tINTEGER(6),\n"+
                    "\t`TX_POWER`\tINTEGER(6),\n"+
                    "\t`NAME`\tCHARACTER(255),\n"+
                    "\t`UUID`\tCHARACTER(255),\n"+
                    "\t`TIMESTAMP`\tNUMERIC,\n"+
                    "\t`BEACONID`\tCHARACTER(255),\n"+
                    "\t`LAT`\tNUMERIC,\n"+
                    "\t`LONG`\tNUMERIC,\n"+
                    "\t`PISCODE`\tCHARACTER(255),\n"+
                    "\t`ALIASFLOOR`\tCHARACTER(255)\n"+
            ");";


    // Column names
    public static final String _col_ID_kbeacons_out = "_ID";
    public static final String _col_BATTERYPOWER_kbeacons_out = "BATTERYPOWER";
    public static final String _col_BEACONID_kbeacons_out = "BEACONID";
    public static final String _col_FIRMEWARE_kbeacons_out = "FIRMEWARE";
    public static final String _col_MACADR_kbeacons_out = "MACADR";
    public static final String _col_MAJOR_kbeacons_out = "MAJOR";
    public static final String _col_MINOR_kbeacons_out = "MINOR";
    public static final String _col_TIMECHECK_kbeacons_out = "TIMECHECK";
    public static final String _col_NAME_kbeacons_out = "NAME";
    public static final String _col_TIMESTAMP_kbeacons_out = "TIMESTAMP";
    public static final String _col_TX_POWER_kbeacons_out = "TX_POWER";
    public static final String _col_UUID_kbeacons_out = "UUID";
    public static final String _col_LAT_kbeacons_out = "LAT";
    public static final String _col_LONG_kbeacons_out = "LONG";
    public static final String _col_PISCODE_kbeacons_out = "PISCODE";
    public static final String _col_ALIASFLOOR_kbeacons_out = "ALIASFLOOR";


    /**
     * batteryPower, id, major, minor and txPower use -1 to mean unset.
     */
    private int batteryPower;
    private String beaconId;
    private String firmWare;
    private int id;
    /**
     * Boxed so that NaN can mark an unset value. A null here makes get_contentValues throw
     * NullPointerException when it unboxes the value for the NaN test.
     */
    private Double lat;
    private Double longitude;
    private String macAddress;
    private int major;
    private int minor;
    private String name;
    private String pisCode;
    private String aliasFloor;
    /**
     * Kept as a Date and converted to text only in get_contentValues.
     */
    private Date timeCheck;
    /**
     * Stored as NUMERIC; -1L means unset.
     */
    private long timestamp;
    private int txPower;
    private String uuid;

    public PISKontaktBeaconOutRow()
    {
        reset();
    }

    /**
     * pisCode and aliasFloor are not parameters, so they remain null until their setters run.
     */
    public PISKontaktBeaconOutRow(int batteryPower, String beaconId, String firmware, int mId, String mac, int major, int minor, int txPower,
                                  String aName, Date aDate, long aTimeStamp, String anUUID, Double aLat, Double aLong)
    {
        reset();

        this.batteryPower = batteryPower;
        this.beaconId = beaconId;
        this.firmWare = firmware;
        this.id = mId;
        this.macAddress = mac;
        this.major = major;
        this.minor = minor;
        this.txPower = txPower;
        this.name = aName;
        this.timeCheck = aDate;
        this.timestamp = aTimeStamp;
        this.uuid = anUUID;
        this.lat = aLat;
        this.longitude = aLong;
    }

    /**
     * Copies every field, including pisCode and aliasFloor. The Date is shared by reference, so
     * changing it through one row's getter affects the other row too.
     */
    public PISKontaktBeaconOutRow(PISKontaktBeaconOutRow another)
    {
        reset();

        this.batteryPower = another.get_batteryPower();
        this.beaconId = another.get_beaconid();
        this.firmWare = another.get_firmWare();
        this.id = another.get_id();
        this.macAddress= another.get_macAdress();
        this.major = another.get_major();
        this.minor = another.get_minor();
        this.txPower = another.get_tx_power();
        this.name = another.get_name();
        this.timeCheck = another.get_timeCheck();
        this.timestamp = another.get_timestamp();
        this.uuid = another.get_UUID();

        this.lat = another.get_lat();
        this.longitude = another.get_long();
        this.pisCode = another.get_pisCode();
        this.aliasFloor = another.get_aliasFloor();

    }

    /**
     * Same field-by-field copy from an input row, producing an out row ready for
     * get_contentValues.
     */
    public PISKontaktBeaconOutRow(PISKontaktBeaconRow another)
    {
        reset();

        this.batteryPower = another.get_batteryPower();
        this.beaconId = another.get_beaconid();
        this.firmWare = another.get_firmWare();
        this.id = another.get_id();
        this.macAddress= another.get_macAdress();
        this.major = another.get_major();
        this.minor = another.get_minor();
        this.txPower = another.get_tx_power();
        this.name = another.get_name();
        this.timeCheck = another.get_timeCheck();
        this.timestamp = another.get_timestamp();
        this.uuid = another.get_UUID();

        this.lat = another.get_lat();
        this.longitude = another.get_long();
        this.pisCode = another.get_pisCode();
        this.aliasFloor = another.get_aliasFloor();
    }

    /**
     * Formats with the device's default locale as a two-digit day and month, a four-digit year,
     * then 24-hour time. Returns null for a null date.
     */
    private String formatDate(Date aDate)
    {
        if(aDate == null)
        {
            return null;
        }

        String pattern = "dd/MM/yyyy HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
        Date date = new Date();

        return sdf.format(aDate);
    }

    /**
     * Inverse of formatDate. Null or empty text returns null, and text that does not fit the
     * pattern prints a stack trace and also returns null. SimpleDateFormat is lenient by default,
     * so out-of-range fields such as month 13 roll over rather than failing.
     */
    private Date parseDate(String aDate)
    {
        Date date = new Date();
        date = null;

        if(aDate == null || aDate.contentEquals("") || aDate.length() == 0){
            return date;
        }

        String pattern = "dd/MM/yyyy HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());

        try
        {
            date = sdf.parse(aDate);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        return date;
    }

    /**
     * Sets every field to its unset sentinel. Because get_contentValues compares against these
     * values, a genuine reading of -1, such as a txPower of -1, is treated as unset and not
     * written.
     */
    private void reset()
    {
        this.batteryPower = -1;
        this.beaconId = null;
        this.firmWare = null;
        this.id = -1;
        this.macAddress = null;
        this.major = -1;
        this.minor = -1;
        this.txPower = -1;
        this.name = null;
        this.timeCheck = null;
        this.timestamp = -1L;
        this.uuid = null;
        this.lat = Double.NaN;
        this.longitude = Double.NaN;
        this.pisCode = null;
        this.aliasFloor = null;
    }

    /**
     * Returns the current time in the row's date pattern; it reads no field of the row.
     */
    public String getDateTime()
    {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
        Date currentTime = new Date();
        return sdf.format(currentTime);
    }

    public String get_UUID(){ return this.uuid; }

    public int get_batteryPower(){ return this.batteryPower; }

    public String get_beaconid() { return this.beaconId;}

    /**
     * Builds the column map field by field, putting a column only when its value differs from the
     * sentinel. The _ID column is never put, so id is not written. For example, a row made with
     * the no-argument constructor and then given set_macAdress("AA") and set_major(3) yields
     * exactly two entries, MACADR and MAJOR.
     */
    public ContentValues get_contentValues()
    {
        ContentValues theContents = new ContentValues();

        if(get_timeCheck() != null)
        {
            // Written as text in the same pattern that parseDate accepts, so a value read back as
            // text can go through set_timeCheck(String).
            theContents.put(_col_TIMECHECK_kbeacons_out, formatDate(get_timeCheck()));
        }

        if(get_macAdress() != null)
        {
            theContents.put(_col_MACADR_kbeacons_out, get_macAdress());
        }

        // A battery value of zero is real and is written; only -1 is skipped.
        if(-1 != get_batteryPower())
        {
            theContents.put(_col_BATTERYPOWER_kbeacons_out, get_batteryPower());
        }

        if(get_firmWare() != null)
        {
            theContents.put(_col_FIRMEWARE_kbeacons_out, get_firmWare());
        }

        if(-1 != get_major())
        {
            theContents.put(_col_MAJOR_kbeacons_out, get_major());
        }

        if(-1 != get_minor())
        {
            theContents.put(_col_MINOR_kbeacons_out, get_minor());
        }

        if(-1 != get_tx_power())
        {
            theContents.put(_col_TX_POWER_kbeacons_out, get_tx_power());
        }

        if(get_name() != null)
        {
            theContents.put(_col_NAME_kbeacons_out, get_name());
        }

        if(get_UUID() != null)
        {
            theContents.put(_col_UUID_kbeacons_out, get_UUID());
        }

        // Only -1L is skipped; any other negative timestamp is written.
        if(-1 != get_timestamp())
        {
            theContents.put(_col_TIMESTAMP_kbeacons_out, get_timestamp());
        }

        if(get_beaconid() != null)
        {
            theContents.put(_col_BEACONID_kbeacons_out, get_beaconid());
        }

        // Double.isNaN unboxes get_lat(), so lat must not be null here; the same holds for
        // longitude below.
        if(!Double.isNaN(get_lat()))
        {
            theContents.put(_col_LAT_kbeacons_out, get_lat());
        }

        if(!Double.isNaN(get_long()))
        {
            theContents.put(_col_LONG_kbeacons_out, get_long());
        }

        if(get_pisCode() != null)
        {
            theContents.put(_col_PISCODE_kbeacons_out, get_pisCode());
        }

        if(get_aliasFloor() != null)
        {
            theContents.put(_col_ALIASFLOOR_kbeacons_out, get_aliasFloor());
        }

        return theContents;
    }

    public String get_aliasFloor(){ return this.aliasFloor;     }

    public String get_firmWare(){ return this.firmWare; }

    public int get_id(){ return this.id; }

    public Double get_lat(){    return this.lat;    }

    public Double get_long(){    return this.longitude;    }

    public String get_macAdress() { return this.macAddress; }

    public int get_major()  { return this.major;    }

    public int get_minor()  {   return this.minor;  }

    public String get_name(){   return this.name;   }

    public String get_pisCode() {   return this.pisCode;    }

    public Date get_timeCheck(){    return this.timeCheck;    }

    public long get_timestamp(){ return this.timestamp; }

    public int get_tx_power(){ return this.txPower; }

    public void set_UUID(String anUUID){this.uuid = anUUID;}

    public void set_aliasFloor(String aName){   this.aliasFloor = aName;    }

    public void set_batteryPower(int aBatValue) { this.batteryPower = aBatValue;    }

    public void set_beaconid(String aId){   this.beaconId = aId;  }

    public void set_firmWare(String aFirm){ this.firmWare = aFirm;    }

    public void set_id(int aId){ this.id = aId; }

    /**
     * Pass Double.NaN, not null, to mark the latitude as unset.
     */
    public void set_lat(Double lat) {   this.lat = lat;    }

    public void set_long(Double longi){  this.longitude = longi; }

    public void set_macAdress(String mac){ this.macAddress = mac; };

    public void set_major(int aVal){    this.major = aVal;    }

    public void set_minor(int aVal){    this.minor = aVal;    }

    public void set_name(String aName){    this.name = aName;    }

    public void set_pisCode(String aVal){    this.pisCode = aVal;    }

    public void set_timeCheck(Date aDate){  this.timeCheck = aDate; }

    /**
     * Parses text in the dd/MM/yyyy HH:mm:ss pattern; empty or unparsable text sets the check time
     * to null.
     */
    public void set_timeCheck(String aDate){    this.timeCheck =  parseDate(aDate); }

    public void set_timestamp(long aVal){   this.timestamp = aVal; }

    public void set_tx_power(int aVal){    this.txPower = aVal; }

}//end class
