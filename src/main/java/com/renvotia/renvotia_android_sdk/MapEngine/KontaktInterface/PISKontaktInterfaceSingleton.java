package com.renvotia.renvotia_android_sdk.MapEngine.KontaktInterface;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

import unnamed.BeaconDao;
import unnamed.DatabaseHelper;
import unnamed.KontaktBeaconDao;
import unnamed.KontaktDatabaseHelper;
import unnamed.ZoneInfo;

/**
 * The gate way singleton between persistence and beacon interface
 *
 * \class PISKontaktInterfaceSingleton
 * @ingroup SDK_KONTAKT_API
 */
public class PISKontaktInterfaceSingleton {

    /**
     * The instance is created eagerly when the class loads. Nothing does any work until initialize
     * receives a non-null Context.
     */
    private static PISKontaktInterfaceSingleton instance =
            new PISKontaktInterfaceSingleton();

    public static String LOG_TAG                        = PISKontaktInterfaceSingleton.class.getName();

    private Context context                             = null;
    private ArrayList<ZoneInfo> beaconList              = new ArrayList<ZoneInfo>();
    private BeaconDao beaconDataSource                  = null;
    private KontaktBeaconDao kbeaconStore               = null;

    /**
     * @fn Private constructor
     */
    private PISKontaktInterfaceSingleton() {}

    /**
     * @fn enrichRow
     * @param beaconInfoRow
     * @return
     */
    private PISKontaktBeaconRow enrichRow (PISKontaktBeaconRow beaconInfoRow) {

        // Works on a copy, so the caller's row is unchanged whether or not enrichment succeeds.
        PISKontaktBeaconRow newBeaconInfoRow =  new PISKontaktBeaconRow(beaconInfoRow);

        if (null != newBeaconInfoRow &&
                null != this.beaconDataSource &&
                null != this.kbeaconStore) {

            ZoneInfo info = this.beaconDataSource.findBeaconByAlias(newBeaconInfoRow.get_beaconid());
            // All five checks must pass. Otherwise the copy keeps NaN coordinates and a null
            // aliasFloor, and updateKontakt then skips the save.
            if (null != info                            &&
                (-1 != info.getLatitude())              &&
                (!Double.isNaN(info.getMaxSpeed()))     &&
                (!Double.isNaN(info.getWest()))         &&
                (null != info.getMessage())) {

                newBeaconInfoRow.set_lat(info.getMaxSpeed());
                newBeaconInfoRow.set_long(info.getWest());
                newBeaconInfoRow.set_pisCode(info.getTitle());
                newBeaconInfoRow.set_aliasFloor(info.getMessage());

                Log.d(LOG_TAG,"PIS (intern) get Lat/long:" +
                        newBeaconInfoRow.get_lat() + "/" +
                        newBeaconInfoRow.get_long() + ":" +
                        newBeaconInfoRow.get_aliasFloor());
            }
        }
        return newBeaconInfoRow;
    }

    /**
     * get the the singleton object
     *
     * @return PISKontaktInterfaceSingleton instance
     */
    public static PISKontaktInterfaceSingleton getInstance() {
        return PISKontaktInterfaceSingleton.instance;
    }


    /**
     * get max out beacon id still in the table
     *
     * @fn getIdMaxBeaconOut
     * @return int max id
     */
     public int getIdMaxBeaconOut() {

         // Returns -1 when initialize has not created the store.
         int ret = -1;
         if (null != this.kbeaconStore)
             ret = this.kbeaconStore.getMaxOutId();

         return ret;
     }

    /**
     * loadBeacons from the datastore
     *
     * @fn get_ListKBeaconDisplay
     * @return ArrayList<PISKontaktBeaconRow>
     */
    public ArrayList<PISKontaktBeaconRow>get_ListKBeaconDisplay() {

        ArrayList<PISKontaktBeaconRow> result = new ArrayList<PISKontaktBeaconRow>();
        if (null != this.kbeaconStore)
            result = this.kbeaconStore.loadBeacons();

        return result;
    }

    /**
     * loadOutBeacons up to max limit
     *
     * @param maxLimitRow
     * @return ArrayList<PISKontaktBeaconOutRow>
     */
    public ArrayList<PISKontaktBeaconOutRow>get_ListKBeaconToSend(int maxLimitRow) {

        ArrayList<PISKontaktBeaconOutRow> result = new ArrayList<PISKontaktBeaconOutRow>();

        // A limit of zero or less returns an empty list without querying.
        if (maxLimitRow > 0 && null != this.kbeaconStore)
            result = this.kbeaconStore.loadOutBeacons(maxLimitRow);

        return result;
    }

    /**
     * delete the out beacons up to the given id
     *
     * @param deleteUpToThisId
     */
    public void emptyBeaconOut(int deleteUpToThisId) {

        if (null != this.kbeaconStore)
            this.kbeaconStore.deleteOutBeaconsUpTo(deleteUpToThisId);
    }

    /**
     * initialize the beacon data sources
     *
     * @param pContext
     */
    public void initialize (Context pContext) {

        // A null context is ignored. Each data source is created only once. A later call replaces
        // the stored context and retries beaconDataSource if the database was unavailable before.
        if (null != pContext) {

            this.context = pContext;

            DatabaseHelper datasource = DatabaseHelper.getInstance(this.context);

            if (null == this.beaconDataSource   && null != datasource)
                this.beaconDataSource = new BeaconDao(datasource);

            if (null == this.kbeaconStore)
                this.kbeaconStore = new KontaktBeaconDao(this.context);
        }
    }

    /**
     * close the kontakt database helper if it exists
     *
     * @return void
     */
    public void finish() {
        // Closes the shared helper but keeps both DAOs. initialize will not recreate them, because
        // they are non-null.
        if (this.context != null && KontaktDatabaseHelper.getInstance(this.context) != null)
            KontaktDatabaseHelper.getInstance(this.context).close();
    }

    /**
     * save persistence object
     *
     *  @fn updateKontakt
     *  @param batteryPower
     *  @param beaconid
     *  @param firmWare
     *  @param macAdress
     *  @param major
     *  @param minor
     *  @param tx_power
     *  @param name
     *  @param timestamp
     *  @param UUID
     *  @return boolean
     */
    public boolean updateKontakt(int batteryPower, String beaconid, String firmWare,
                                 String macAdress, int major, int minor, int tx_power,
                                 String name, int timestamp, String UUID) {

        boolean ret = false;

        // The row starts from sentinels, so -1 in any int argument leaves that value out of the
        // stored row.
        PISKontaktBeaconRow beaconInfoRow =  new PISKontaktBeaconRow();

        beaconInfoRow.set_batteryPower(batteryPower);
        beaconInfoRow.set_beaconid(beaconid);
        beaconInfoRow.set_firmWare(firmWare);
        beaconInfoRow.set_macAdress(macAdress);
        beaconInfoRow.set_major(major);
        beaconInfoRow.set_minor(minor);
        beaconInfoRow.set_tx_power(tx_power);
        beaconInfoRow.set_name(name);
        // The int timestamp widens to long. A value of -1 is treated as unset.
        beaconInfoRow.set_timestamp(timestamp);
        beaconInfoRow.set_UUID(UUID);

        PISKontaktBeaconRow enrichedRow =  this.enrichRow(beaconInfoRow);

        // Only rows whose beacon alias was found are saved. aliasFloor is non-null only after
        // enrichRow succeeds, and that requires kbeaconStore, so saveBeacon is never reached with
        // a null store.
        if (null != enrichedRow && null != enrichedRow.get_aliasFloor())
            ret = this.kbeaconStore.saveBeacon(enrichedRow);

        return ret;
    }

}
