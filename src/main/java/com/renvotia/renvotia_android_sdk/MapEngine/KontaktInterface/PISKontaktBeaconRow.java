/*
 * Holds one beacon reading as a row of the KBEACONS table and turns it into Android ContentValues
 * for storage. Every field starts at an unset mark set by initFields, which each constructor calls
 * first: -1 for the ints and the long, null for objects, and NaN for the coordinates.
 * get_contentValues puts only the fields that differ from their mark, so unset columns stay out of
 * the values. The capture time is kept as a Date and turned to and from text with one dd/MM/yyyy
 * HH:mm:ss pattern in the default locale, so the stored text keeps whole seconds only.
 */
package com.renvotia.renvotia_android_sdk.MapEngine.KontaktInterface;

import android.content.ContentValues;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The persistence wrapper class for the service to collect kontakt beacon for export
 * \class PISKontaktBeaconRow
 * @ingroup SDK_KONTAKT_API
 */
public class PISKontaktBeaconRow {

    /**
     *  Database table and column names
     */
    public final static String  KBEACON_TABLE_NAME = "KBEACONS";

    /**
     * Each column name matches a backticked name in KBEACON_TABLE_CREATE, and renaming one without
     * the other makes get_contentValues write to a column the table does not have.
     */
    public final static String _col_ID_kbeacons = "_ID";
    public final static String _col_ALIASFLOOR_kbeacons = "ALIASFLOOR";
    public final static String _col_BATTERYPOWER_kbeacons= "BATTERYPOWER";
    public final static String _col_BEACONID_kbeacons = "BEACONID";
    public final static String _col_FIRMEWARE_kbeacons = "FIRMEWARE";
    public final static String _col_LAT_kbeacons  = "LAT";
    public final static String _col_LONG_kbeacons  = "LONG";
    public final static String _col_MACADR_kbeacons = "MACADR";
    public final static String _col_MAJOR_kbeacons = "MAJOR";
    public final static String _col_MINOR_kbeacons = "MINOR";
    public final static String _col_NAME_kbeacons = "NAME";
    public final static String _col_PISCODE_kbeacons  = "PISCODE";
    public final static String _col_TIMESTAMP_kbeacons = "TIMESTAMP";
    public final static String _col_TIMECHECK_kbeacons = "TIMECHECK";
    public final static String _col_TX_POWER_kbeacons = "TX_POWER";
    public final static String _col_UUID_kbeacons = "UUID";

    /**
     * In this SQLite DDL, _ID is filled by AUTOINCREMENT, TIMECHECK receives the text made by
     * formatDate, and TIMESTAMP receives the long from get_timestamp.
     */
    public final static String KBEACON_TABLE_CREATE =
            "CREATE TABLE `KBEACONS` (\n" +
            "\t`_ID`\tINTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\n" +
            "\t`TIMECHECK`\tDATETIME,\n" +
            "\t`MACADR`\tCHARACTER(255),\n" +
            "\t`BATTERYPOWER`\tINTEGER(4),\n" +
            "\t`FIRMEWARE`\tCHARACTER(255),\n" +
            "\t`MAJOR`\tINTEGER(6),\n" +
            "\t`MINOR`\tINTEGER(6),\n" +
            "\t`TX_POWER`\tINTEGER(6),\n" +
            "\t`NAME`\tCHARACTER(255),\n" +
            "\t`UUID`\tCHARACTER(255),\n" +
            "\t`TIMESTAMP`\tINTEGER,\n" +
            "\t`BEACONID`\tCHARACTER(255),\n" +
            "\t`LAT`\tREAL,\n" +
            "\t`LONG`\tREAL,\n" +
            "\t`PISCODE`\tCHARACTER(255),\n" +
            "\t`ALIASFLOOR`\tCHARACTER(255)\n" +
            ");";

    /**
     * -1 means not yet assigned, and get_contentValues never reads id, so no _ID entry is ever
     * put.
     */
    private int 	        id;
    private Date 	        timeCheck;
    private String 	        macAdress;
    private int             batteryPower;
    private String          firmWare;
    private int             major;
    private int             minor;
    private int             tx_power;
    private String          name;
    private String          UUID;
    private long            timestamp;
    private String          beaconid;
    /**
     * These are boxed Doubles that use NaN, not null, as the unset mark, because get_contentValues
     * tests them with Double.isNaN.
     */
    private Double          lat;
    private Double          longitude;
    private String          pisCode;
    private String          aliasFloor;


    /**
     * @fn PISKontaktBeaconRow
     */
    public PISKontaktBeaconRow()  {
        super();
        // Every field is left at its unset mark, so get_contentValues on a fresh row returns an
        // empty ContentValues.
        initFields();
    }

    /**
     * @fn PISKontaktBeaconRow
     * @param batteryPower
     * @param beaconid
     * @param firmWare
     * @param id
     * @param macAdress
     * @param major
     * @param minor
     * @param tx_power
     * @param name
     * @param timeCheck
     * @param timestamp
     * @param UUID
     * @param lat
     * @param longitude
     */
    public PISKontaktBeaconRow(int batteryPower, String  beaconid, String  firmWare, int  id,String  macAdress,
                               int major, int minor, int tx_power, String name,
                               Date timeCheck, long  timestamp, String  UUID,
                               Double lat, Double longitude)  {
        super();
        // The unset marks are set first, then the fourteen arguments overwrite every field except
        // pisCode and aliasFloor, which stay null until their setters run.
        initFields();
        this.batteryPower = batteryPower;
        this.beaconid = beaconid;
        this.firmWare = firmWare;
        this.id = id;
        this.macAdress = macAdress;
        this.major = major;
        this.minor = minor;
        this.tx_power = tx_power;
        this.name = name;
        this.timeCheck = timeCheck;
        this.timestamp = timestamp;
        this.UUID = UUID;
        this.lat = lat;
        this.longitude = longitude;
    }

    /**
     * @fn PISKontaktBeaconRow
     * @param oRow
     */
    public PISKontaktBeaconRow(PISKontaktBeaconRow oRow)  {
        super();
        // All sixteen fields are copied through the getters, but the Date is shared by reference,
        // so changing the original's timeCheck object also changes the copy.
        initFields();
        this.batteryPower = oRow.get_batteryPower();
        this.beaconid = oRow.get_beaconid();
        this.firmWare = oRow.get_firmWare();
        this.id = oRow.get_id();
        this.macAdress = oRow.get_macAdress();
        this.major = oRow.get_major();
        this.minor = oRow.get_minor();
        this.tx_power = oRow.get_tx_power();
        this.name = oRow.get_name();
        this.timeCheck = oRow.get_timeCheck();
        this.timestamp = oRow.get_timestamp();
        this.UUID = oRow.get_UUID();
        this.lat = oRow.get_lat();
        this.longitude = oRow.get_long();
        this.pisCode = oRow.get_pisCode();
        this.aliasFloor = oRow.get_aliasFloor();
    }

    /**
     * @fn formatDate
     * @param timeCheck
     * @return
     */
    private String formatDate (Date timeCheck) {

        // Returns null for a null Date, otherwise the Date as dd/MM/yyyy HH:mm:ss in the default
        // time zone, with milliseconds dropped.
        String ret = null;

        if (null ==timeCheck) {
            ret = null;
        } else {
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss",Locale.getDefault());
            Date date = new Date();
            ret = dateFormat.format(timeCheck).toString();
        }
        return ret;
    }

    /**
     * @fn parseDate
     * @param uiTimeCheck
     * @return
     */
    private Date parseDate (String uiTimeCheck) {

        // This is the inverse of formatDate. Null or empty text gives null without parsing. Text
        // that does not fit the pattern also gives null, because the ParseException is only
        // printed and ret keeps its initial null.
        Date ret = null;
        Date date = new Date();

        if (uiTimeCheck == null || uiTimeCheck.contentEquals("") || uiTimeCheck.length() == 0) {
            ret = null;
        } else {
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss",Locale.getDefault());

                try {
                    ret = dateFormat.parse(uiTimeCheck);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
        }
        return ret;
    }

    /**
     * @fn initFields
     */
    private void initFields () {

        // These are the marks get_contentValues tests against, so a real batteryPower, major,
        // minor or tx_power of -1, or a timestamp of -1, is treated as unset and left out.
        this.batteryPower = -1;
        this.beaconid = null;
        this.firmWare = null;
        this.id = -1;
        this.macAdress = null;
        this.major = -1;
        this.minor = -1;
        this.tx_power = -1;
        this.name = null;
        this.timeCheck = null;
        this.timestamp = -1;
        this.UUID = null;
        this.lat = Double.NaN;
        this.longitude = Double.NaN;
        this.pisCode = null;
        this.aliasFloor = null;
    }

    /**
     * Formats the current moment, not timeCheck, using the same pattern as formatDate.
     */
    public String getDateTime() {

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss",Locale.getDefault());
        Date date = new Date();

        return dateFormat.format(date).toString();
    }

    public String get_UUID() {
        return UUID;
    }

    public String get_aliasFloor() {
        return aliasFloor;
    }

    public int get_batteryPower() {
        return batteryPower;
    }

    public String get_beaconid() {
        return beaconid;
    }

    /**
     * @fn get_contentValues
     * @return
     */
    public ContentValues get_contentValues() {

        // A column is added only when its field differs from its unset mark. For example, a row
        // with major 3 and minor still -1 yields MAJOR=3 and no MINOR key.
        ContentValues values = new ContentValues();

        // TIMECHECK is stored as formatted text, not as the Date itself.
        if (null != this.get_timeCheck())
            values.put(PISKontaktBeaconRow._col_TIMECHECK_kbeacons, formatDate(this.get_timeCheck()));

        if (null != this.get_macAdress())
            values.put(PISKontaktBeaconRow._col_MACADR_kbeacons,this.get_macAdress());

        if (-1 != this.get_batteryPower())
            values.put(PISKontaktBeaconRow._col_BATTERYPOWER_kbeacons, this.get_batteryPower());

        if (null != this.get_firmWare())
            values.put(PISKontaktBeaconRow._col_FIRMEWARE_kbeacons, this.get_firmWare());

        if (-1 != this.get_major())
            values.put(PISKontaktBeaconRow._col_MAJOR_kbeacons, this.get_major());

        if (-1 != this.get_minor())
            values.put(PISKontaktBeaconRow._col_MINOR_kbeacons, this.get_minor());

        if (-1 != this.get_tx_power())
            values.put(PISKontaktBeaconRow._col_TX_POWER_kbeacons, this.get_tx_power());

        if (null != this.get_name())
            values.put(PISKontaktBeaconRow._col_NAME_kbeacons, this.get_name());

        if (null != this.get_UUID())
            values.put(PISKontaktBeaconRow._col_UUID_kbeacons, this.get_UUID());

        if (-1 != this.get_timestamp())
            values.put(PISKontaktBeaconRow._col_TIMESTAMP_kbeacons, this.get_timestamp());

        if (null != this.get_beaconid())
            values.put(PISKontaktBeaconRow._col_BEACONID_kbeacons, this.get_beaconid());

        // NaN never equals itself, so the coordinates need Double.isNaN rather than a !=
        // comparison.
        if (!Double.isNaN(this.get_lat()))
            values.put(PISKontaktBeaconRow._col_LAT_kbeacons,  this.get_lat());

        if (!Double.isNaN(this.get_long()))
            values.put(PISKontaktBeaconRow._col_LONG_kbeacons, this.get_long());

        if (null != this.get_pisCode())
            values.put(PISKontaktBeaconRow._col_PISCODE_kbeacons, this.get_pisCode());

        // pisCode and aliasFloor get values only through their setters or the copy constructor.
        if (null != this.get_aliasFloor())
            values.put(PISKontaktBeaconRow._col_ALIASFLOOR_kbeacons, this.get_aliasFloor());

        return values;
    }

    public String get_firmWare() {
        return firmWare;
    }

    public int get_id() {
        return id;
    }

    /**
     * Returns NaN when the latitude was never set.
     */
    public Double get_lat() {
        return lat;
    }

    public Double get_long() {
        return longitude;
    }

    public String get_macAdress() {
        return macAdress;
    }

    public int get_major() {
        return major;
    }

    public int get_minor() {
        return minor;
    }

    public String get_name() {
        return name;
    }

    public String get_pisCode() {
        return pisCode;
    }

    public Date get_timeCheck() {
        return timeCheck;
    }

    /**
     * Returns -1 when the timestamp was never set.
     */
    public long get_timestamp() {
        return timestamp;
    }

    public int get_tx_power() {
        return tx_power;
    }

    public void set_UUID(String UUID) {
        this.UUID = UUID;
    }

    public void set_aliasFloor(String aliasFloor) {
        this.aliasFloor = aliasFloor;
    }

    public void set_batteryPower(int batteryPower) {
        this.batteryPower = batteryPower;
    }

    public void set_beaconid(String beaconid) {
        this.beaconid = beaconid;
    }

    public void set_firmWare(String firmWare) {
        this.firmWare = firmWare;
    }

    /**
     * The id value never reaches get_contentValues.
     */
    public void set_id(int id) {
        this.id = id;
    }

    /**
     * Pass NaN rather than null to mark an unknown coordinate, since get_contentValues unboxes the
     * value for Double.isNaN.
     */
    public void set_lat(Double lat) {
        this.lat = lat;
    }

    public void set_long(Double longitude) {
        this.longitude = longitude;
    }

    public void set_macAdress(String macAdress) {
        this.macAdress = macAdress;
    }

    public void set_major(int major) {
        this.major = major;
    }

    public void set_minor(int minor) {
        this.minor = minor;
    }

    public void set_name(String name) {
        this.name = name;
    }

    public void set_pisCode(String pisCode) {
        this.pisCode = pisCode;
    }

    /**
     * The text goes through parseDate, so an empty or unparseable string sets timeCheck to null
     * rather than keeping the old value.
     */
    public void set_timeCheck(String timeCheck) {
        this.timeCheck = parseDate(timeCheck);
    }

    /**
     * Stores the caller's Date reference without copying it.
     */
    public void set_timeCheck(Date timeCheck) {
        this.timeCheck = timeCheck;
    }

    public void set_timestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void set_tx_power(int tx_power) {
        this.tx_power = tx_power;
    }

}
