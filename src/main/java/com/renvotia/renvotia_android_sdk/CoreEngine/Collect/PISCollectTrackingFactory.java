/*
 * Records user actions as rows of the SQLite tracking table and arranges their upload through
 * PISCollectExchangeIService. initialize binds the singleton to a context and database, keeps the
 * upload URL from stored settings and posts a first sendData. track turns the action, object and
 * target enums into strings, inserts a row and, when no push task is pending, arms a one-shot
 * Timer task whose delay comes from get_uploadInterval; when that task fires it clears itself and
 * calls sendData, which starts the service with the URL on the Handler's thread. getMaxIdTracking,
 * getArrListTracking and deleteTracking read and remove rows bounded by id_tracking, and stop
 * closes the database and drops the URL so later sends do nothing until initialize runs again.
 */
package com.renvotia.renvotia_android_sdk.CoreEngine.Collect;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.util.Log;

import com.renvotia.renvotia_android_sdk.Common.PhoneInfoTools.PISInfoPhoneFactory;
import com.renvotia.renvotia_android_sdk.CoreEngine.Settings.bo.PISCoreEngineSettings;
import com.renvotia.renvotia_android_sdk.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.ActionRecord;
import unnamed.AppDatabase;
import unnamed.ForegroundStateManager;

/**
 * Singleton that stores user actions in the tracking table and hands them to PISCollectExchangeIService
 * for upload after a delay that depends on app state and battery.
 */
public class PISCollectTrackingFactory {

    /****************************************
     * STATIC FIELDS
     ****************************************/
    private static String LOG_TAG = PISCollectTrackingFactory.class.getSimpleName();
    /**
     * Created eagerly when the class loads; every caller shares this one instance and therefore
     * its context, database, URL and timer state.
     */
    private static PISCollectTrackingFactory ourInstance = new PISCollectTrackingFactory();
    /**
     * Milliseconds per second: upload intervals from settings are in seconds and are multiplied by
     * this because Timer.schedule takes a delay in milliseconds.
     */
    private static long ONE_SECOND = 1000;

    /**
     * Set by initialize; track, startTaskPushCollects and get_uploadInterval do nothing useful
     * while it is null.
     */
    private Context _context = null;
    /**
     * Only set when the settings hold a non-null, non-blank upload URL; stop resets it to null,
     * which makes is_initialized false.
     */
    private String _trackingURL = null;

    private Intent mServiceIntent = null;

    /**
     * Created lazily on first scheduling and kept afterwards; stopPushCollects cancels only the
     * task, so the same timer thread serves later schedules.
     */
    private Timer mTimer = null;
    /**
     * Non-null while a push is armed and has not yet run; track treats null as the signal to arm a
     * new one, and the task clears it itself before sending.
     */
    private TimerTask mPushCollectTask = null;
    /**
     * A Handler built with no arguments binds to the Looper of the thread that creates it, here
     * the thread that first loads this class, so sendData's work runs there rather than on the
     * Timer thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Obtained once in initialize and reused; stop closes and nulls it. track and initialize skip
     * their work while it is null, but deleteTracking, getArrListTracking and getMaxIdTracking use
     * it directly, so initialize must have run first.
     */
    private AppDatabase mUserDB = null;

    private PISCollectTrackingFactory() {
    }

    public static PISCollectTrackingFactory getInstance() {
        return ourInstance;
    }
    /****************************************
    * PRIVATE METHODS
    ****************************************/

    /**
     * Renvoit l'interval de remontée des données
     */
    private float get_uploadInterval() {

        // Without a context neither settings nor resources can be read, so -1 is returned and
        // startTaskPushCollects then schedules nothing.
        if (get_context() != null) {

            /**
             * Selon l'etat de l'application, on recupere un interval en mode foreground ou backgound
             */
            String collectMode = null;

            // Every state except BACKGROUND, including any state reaching the default branch, uses
            // the foreground interval.
            switch (ForegroundStateManager.getInstance().getState()) {

                case FOCUSONLOCATION:
                    collectMode = "FOREGROUND";
                    break;
                case MAPDISPLAYED:
                    collectMode = "FOREGROUND";
                    break;
                case FOREGROUND:
                    collectMode = "FOREGROUND";
                    break;
                case BACKGROUND:
                    collectMode = "BACKGROUND";
                    break;
                default:
                    collectMode = "FOREGROUND";
                    break;
            }


            // Settings are read from preferences on each call, so a change takes effect at the
            // next scheduling.
            PISCoreEngineSettings settings = PISCoreEngineSettings.getFromPreferences(PISCollectTrackingFactory.getInstance().get_context());

            if ((settings.get_dataCollectionSettings() != null) && (settings.get_dataCollectionSettings().getTrackingSettings() != null)) {

                /**
                 * On recupere l'interval selon le mode
                 */
                float interval = -1;
                // interval stays -1 when the chosen interval block is missing or its upload
                // interval is not positive, and the battery scaling below is still applied to that
                // value.
                if (collectMode.equals("FOREGROUND")) {

                    if ((settings.get_dataCollectionSettings().getTrackingSettings().getForegroundInterval() != null) && (settings.get_dataCollectionSettings().getTrackingSettings().getForegroundInterval().getUploadInterval() > 0)) {
                        // Converts seconds to milliseconds, e.g. an upload interval of 30 gives 30
                        // × 1000 = 30000 ms.
                        interval = (float) (settings.get_dataCollectionSettings().getTrackingSettings().getForegroundInterval().getUploadInterval()) * ONE_SECOND;
                    }
                } else {
                    if ((settings.get_dataCollectionSettings().getTrackingSettings().getBackgroundInterval() != null) && (settings.get_dataCollectionSettings().getTrackingSettings().getBackgroundInterval().getUploadInterval() > 0)) {
                        interval = (float) (settings.get_dataCollectionSettings().getTrackingSettings().getBackgroundInterval().getUploadInterval()) * ONE_SECOND;
                    }
                }

                /**
                 * Puis selon l'état de la batterie, on applique un coef multiplicateur
                 */
                float boundInfBatL1 = PISCollectTrackingFactory.getInstance().get_context().getResources().getInteger(R.integer.boundInfBatL1);
                // Four battery bands, each an inclusive range [boundInf, boundSup] read from
                // integer resources and compared against the scaled battery level.
                float boundSupBatL1 = PISCollectTrackingFactory.getInstance().get_context().getResources().getInteger(R.integer.boundSupBatL1);
                float boundInfBatL2 = PISCollectTrackingFactory.getInstance().get_context().getResources().getInteger(R.integer.boundInfBatL2);
                float boundSupBatL2 = PISCollectTrackingFactory.getInstance().get_context().getResources().getInteger(R.integer.boundSupBatL2);
                float boundInfBatL3 = PISCollectTrackingFactory.getInstance().get_context().getResources().getInteger(R.integer.boundInfBatL3);
                float boundSupBatL3 = PISCollectTrackingFactory.getInstance().get_context().getResources().getInteger(R.integer.boundSupBatL3);
                float boundInfBatL4 = PISCollectTrackingFactory.getInstance().get_context().getResources().getInteger(R.integer.boundInfBatL4);
                float boundSupBatL4 = PISCollectTrackingFactory.getInstance().get_context().getResources().getInteger(R.integer.boundSupBatL4);

                // Each coefficient is divided by 100 before use, so 100 leaves the interval
                // unchanged and 150 makes it 1.5 times longer.
                float uploadCoefBatl1 = PISCollectTrackingFactory.getInstance().get_context().getResources().getInteger(R.integer.uploadCoefBatl1);
                float uploadCoefBatl2 = PISCollectTrackingFactory.getInstance().get_context().getResources().getInteger(R.integer.uploadCoefBatl2);
                float uploadCoefBatl3 = PISCollectTrackingFactory.getInstance().get_context().getResources().getInteger(R.integer.uploadCoefBatl3);
                float uploadCoefBatl4 = PISCollectTrackingFactory.getInstance().get_context().getResources().getInteger(R.integer.uploadCoefBatl4);

                // The phone info helper is initialized with the context before its battery values
                // are queried.
                PISInfoPhoneFactory.getInstance().initialize(PISCollectTrackingFactory.getInstance().get_context());
                // The battery level is multiplied by 100 so it is on the same scale as the
                // resource bounds it is compared with.
                Float currentBatteryLevel = PISInfoPhoneFactory.getInstance().getBatteryLevel() * 100;
                // With a battery present and the device plugged in, the base interval is returned
                // without any coefficient.
                if ((PISInfoPhoneFactory.getInstance().isBatteryPresent()) && (PISInfoPhoneFactory.getInstance().isPluggedIn())) {
                    return interval;
                } else {
                    // Bands are tested in order L1 to L4 and the first inclusive match wins, so a
                    // level inside two overlapping bands takes the lower-numbered one; e.g. a
                    // 60000 ms interval with the level in band 1 and uploadCoefBatl1 of 200
                    // returns 60000 × 2 = 120000 ms.
                    if ((currentBatteryLevel >= boundInfBatL1) && (currentBatteryLevel <= boundSupBatL1)) {
                        return interval * (uploadCoefBatl1 / 100);
                    } else {
                        if ((currentBatteryLevel >= boundInfBatL2) && (currentBatteryLevel <= boundSupBatL2)) {
                            return interval * (uploadCoefBatl2 / 100);
                        } else {
                            if ((currentBatteryLevel >= boundInfBatL3) && (currentBatteryLevel <= boundSupBatL3)) {
                                return interval * (uploadCoefBatl3 / 100);
                            } else {
                                if ((currentBatteryLevel >= boundInfBatL4) && (currentBatteryLevel <= boundSupBatL4)) {
                                    return interval * (uploadCoefBatl4 / 100);
                                } else {
                                    // A level that falls in none of the four bands keeps the base
                                    // interval.
                                    return interval;
                                }
                            }
                        }
                    }
                }
            }
        }

        // Reached when there is no context or when the data collection or tracking settings are
        // missing.
        return -1;
    }

    /*****************************************
     * PUBLIC METHODS
     *****************************************/

    public void deleteTracking(int trid) {

        // Removes every row whose id_tracking is at most trid, e.g. trid 42 removes rows 1 to 42
        // and keeps rows written later with higher ids.
        String deleteQuery = "DELETE from tracking WHERE id_tracking<=" + trid;
        SQLiteDatabase db = mUserDB.getWritableDatabase();

        db.beginTransaction();
        try {
            // Android's rawQuery defers running the statement until the cursor is first moved, so
            // the moveToFirst call below is what actually performs the delete.
            Cursor c = db.rawQuery(deleteQuery, null);

            if (c != null) {
                c.moveToFirst();
            }

            if (c != null) {
                c.close();
            }

            // Marked successful only when no exception occurred; on a SQLiteException
            // endTransaction runs without this mark and the delete is rolled back.
            db.setTransactionSuccessful();

        } catch (SQLiteException e) {
            android.util.Log.d(LOG_TAG, e.toString());
        } finally {
            // endTransaction is only called on an open database that is still inside the
            // transaction begun above.
            if (db != null && db.isOpen() && db.inTransaction()) {
                db.endTransaction();
            }

        }

    }

    /**
     * Returns the rows with id_tracking up to and including maxTrid, in ascending id_tracking
     * order, or an empty list if the query fails.
     */
    public ArrayList<ActionRecord> getArrListTracking(int maxTrid) {
        ArrayList<ActionRecord> arrListTrack = new ArrayList<ActionRecord>();

        SQLiteDatabase db = mUserDB.getReadableDatabase();

        db.beginTransaction();

        try {

            // The order of these columns matters: the loop below reads them by index 0 to 7.
            String[] resultColumns = {"_id", "type_action", "tm_ecriture", "type_object", "id_object", "type_target", "id_target", "id_tracking"};
            String whereClause = "id_tracking<=?";
            String[] whereArgs = {String.valueOf(maxTrid)};
            String groupBy = null;
            String having = null;
            String orderBy = "id_tracking";
            String limit = null;

            /**
             * On instancie ensuite notre cursor en déclenchant la query
             */
            Cursor c = db.query("tracking", resultColumns,        // Les colonnes à renvoyer
                    whereClause,                // Les colonnes pour la clause WHERE
                    whereArgs,                  // Les valeurs pour la clause WHERE
                    groupBy,               // la colonne pour le GROUP BY
                    having,                // la clause HAVING pour le groupement
                    orderBy,               // l'ordre de tri
                    limit);

            if (c != null) {

                if (c.getCount() > 0) {

                    // The cursor starts before the first row, so moveToNext visits each row
                    // exactly once.
                    while (c.moveToNext()) {
                        ActionRecord tmpActionRecord = new ActionRecord();

                        // _id goes into the priority field and id_tracking into the row number, so
                        // callers can match records back to the ids used by deleteTracking.
                        tmpActionRecord.setPriority(c.getInt(0));
                        tmpActionRecord.setActionType(c.getString(1));
                        // tm_ecriture is stored as text and turned back into a Date through
                        // ActionRecord.parseDate.
                        tmpActionRecord.setWriteTime(tmpActionRecord.parseDate(c.getString(2)));
                        tmpActionRecord.setObjectType(c.getString(3));
                        tmpActionRecord.setObjectId(c.getString(4));
                        tmpActionRecord.setTargetType(c.getString(5));
                        tmpActionRecord.setTargetId(c.getString(6));
                        tmpActionRecord.setRowNumber(c.getInt(7));


                        arrListTrack.add(tmpActionRecord);
                    }
                    if (c != null) {
                        c.close();
                    }
                }
            } else {
                arrListTrack.clear();
            }

            db.setTransactionSuccessful();

        } catch (SQLiteException e) {
            android.util.Log.d(LOG_TAG, e.toString());
            // A list partly filled before the error is emptied so the caller gets either all
            // matching rows or none.
            arrListTrack.clear();
        } finally {
            if (db != null && db.isOpen() && db.inTransaction()) {
                db.endTransaction();
            }

        }

        return arrListTrack;
    }

    /**
     * Returns the largest id_tracking in the table, or -1 when the query throws.
     */
    public int getMaxIdTracking() {
        int maxIdTracking = -1;

        SQLiteDatabase db = mUserDB.getReadableDatabase();

        db.beginTransaction();
        try {
            String query = "SELECT max(id_tracking) from tracking";
            Cursor c = db.rawQuery(query, null);
            if (c != null) {
                c.moveToFirst();
                // An aggregate such as max() returns one row even on an empty table, with a NULL
                // value in that case.
                if (c.getCount() > 0) {
                    maxIdTracking = c.getInt(0);
                }
            }

            if (c != null) {
                c.close();
            }
            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            android.util.Log.d(LOG_TAG, e.toString());
        } finally {
            if (db != null && db.isOpen() && db.inTransaction()) {
                db.endTransaction();
            }

        }
        return maxIdTracking;
    }

    public Context get_context() {
        return _context;
    }

    public String get_trackingURL() {
        return _trackingURL;
    }

    /**
     * Order matters: the context is stored first because the database, settings and later sendData
     * all depend on it; the database is fetched only once across repeated calls.
     */
    public void initialize(Context context) {
        this.set_context(context);

        if (mUserDB == null) {
            mUserDB = AppDatabase.getInstance(context);
        }


        if ((PISCollectTrackingFactory.getInstance().get_context() != null)) {

            /**
             * On recupere la settings
             */
            PISCoreEngineSettings settings = PISCoreEngineSettings.getFromPreferences(PISCollectTrackingFactory.getInstance().get_context());

            if ((settings != null) && (settings.get_dataCollectionSettings() != null) && (mUserDB != null)) {

                // The URL must be non-null and non-blank; otherwise the previous URL is kept and
                // no send is posted.
                if ((settings.get_dataCollectionSettings().getTrackingSettings() != null) && (settings.get_dataCollectionSettings().getTrackingSettings().getUploadUrl() != null) && !settings.get_dataCollectionSettings().getTrackingSettings().getUploadUrl().isEmpty() && !settings.get_dataCollectionSettings().getTrackingSettings().getUploadUrl().trim().equals("")) {
                    // With the URL stored, is_initialized can succeed, so the sendData call just
                    // after pushes rows left from earlier sessions.
                    this.set_trackingURL(settings.get_dataCollectionSettings().getTrackingSettings().getUploadUrl());

                    // envoi des tracking s'ils existent
                    PISCollectTrackingFactory.getInstance().sendData();

                }

            }

        }


    }

    /**
     * Retourne si la factory est initializé
     */
    public boolean is_initialized() {
        // True only with a context, an open database reference and a non-blank URL; after stop it
        // is false.
        if ((get_context() != null) && (mUserDB != null) && (get_trackingURL() != null) && !get_trackingURL().isEmpty() && !get_trackingURL().trim().equals("")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Posting to mHandler moves the service start off whichever thread calls this, including the
     * Timer thread; is_initialized is checked again when the runnable runs, so a stop in between
     * cancels the send.
     */
    public void sendData() {

        mHandler.post(new Runnable() {
            @Override
            public void run() {

                /**
                 * On declenche la fonction d'upload
                 */
                if (is_initialized()) {
                    PISCoreEngineSettings settings = PISCoreEngineSettings.getFromPreferences(PISCollectTrackingFactory.getInstance().get_context());

                    if ((settings != null) && (settings.get_dataCollectionSettings() != null)) {
                        // The action string and the URL extra below are what
                        // PISCollectExchangeIService receives to perform the upload.
                        mServiceIntent = new Intent(get_context(), PISCollectExchangeIService.class).setAction("com.renvotia.CoreEngine.ExchangeManager.ACTION_TRACKING_SEND");
                        mServiceIntent.putExtra("com.renvotia.CoreEngine.ExchangeManager.UPLOAD_URL", get_trackingURL());

                        get_context().startService(mServiceIntent);
                    }
                }
            }
        });
    }

    public void set_context(Context context) {
        this._context = context;
    }

    public void set_trackingURL(String _trackingURL) {
        this._trackingURL = _trackingURL;
    }

    /**
     * Any pending task is cancelled first, so each call leaves at most one push scheduled from
     * here.
     */
    public void startTaskPushCollects() {

        /**
         * Stop any previous task
         */
        this.stopPushCollects();


        if (PISCollectTrackingFactory.getInstance().get_context() != null) {

            // A non-positive interval, such as the -1 from missing settings or context, means
            // nothing is scheduled.
            float interval = this.get_uploadInterval();

            if (interval > 0) {
                try {


                    // A fresh TimerTask is built each time because a TimerTask cannot be scheduled
                    // twice; stopPushCollects has just set the field to null, so this branch runs
                    // on every call.
                    if (mPushCollectTask == null) {
                        mPushCollectTask = new TimerTask() {
                            @Override
                            public void run() {
                                // the task has run: the next write arms a new one
                                mPushCollectTask = null;
                                // Runs on the Timer thread; sendData hands the actual work back to
                                // mHandler.
                                sendData();
                            }
                        };
                    }
                    if (mPushCollectTask != null) {

                        if (mTimer == null) {
                            mTimer = new Timer();
                        }

                        // A one-shot delay: the float interval is cast to long, dropping any
                        // fraction of a millisecond.
                        mTimer.schedule(mPushCollectTask, (long) interval);
                    }


                } catch (Exception e) {
                    // Scheduling errors are logged and swallowed, so the insert in track that
                    // triggered this call is still committed.
                    Log.e("PI (intern)", LOG_TAG +
                            ":error to schedule job:" + e.getMessage());
                }
            }
        }
    }

    /**
     * Closes the database and clears the URL; the context and any pending timer task stay, and if
     * that task fires its sendData finds is_initialized false and does nothing.
     */
    public void stop(Context context) {

        if (mUserDB != null) {
            mUserDB.close();
        }

        mUserDB = null;
        this.set_trackingURL(null);
    }

    /**
     * Cancels and forgets the pending push; the Timer itself is kept for later schedules.
     */
    public void stopPushCollects() {
        if (mPushCollectTask != null) {
            mPushCollectTask.cancel();
            mPushCollectTask = null;
        }
    }

    /**
     * Has the same effect as stopPushCollects.
     */
    public void stopPushTrackings() {
        if (mPushCollectTask != null) {
            mPushCollectTask.cancel();
            mPushCollectTask = null;
        }
    }

    /**
     * A row is stored only when there is a context, a database and a non-blank upload URL in the
     * settings; otherwise the call does nothing.
     */
    public void track(PISAction action, PISObject object, String objectId, PISTarget target, String targetId) {


        if (PISCollectTrackingFactory.getInstance().get_context() != null) {
            PISCoreEngineSettings settings = PISCoreEngineSettings.getFromPreferences(PISCollectTrackingFactory.getInstance().get_context());

            Log.d(LOG_TAG, "PIS (intern) We track :" + action.name());

            if ((settings != null) && (settings.get_dataCollectionSettings() != null) && (mUserDB != null)) {

                if ((settings.get_dataCollectionSettings().getTrackingSettings() != null) && (settings.get_dataCollectionSettings().getTrackingSettings().getUploadUrl() != null) && !settings.get_dataCollectionSettings().getTrackingSettings().getUploadUrl().isEmpty() && !settings.get_dataCollectionSettings().getTrackingSettings().getUploadUrl().trim().equals("")) {


                    // Each field is set below from the enum arguments; a null argument matches no
                    // branch and leaves the matching fields unset.
                    ActionRecord action_record = new ActionRecord();

                    /**
                     * 1 on indique l'objet pour lequel l
                     * 'action s'effectue
                     */
                    if (object == PISObject.PISObjectExhibitor) {
                        // Maps the object kind to the stored type string; the id is kept only for
                        // exhibitor and session objects.
                        action_record.setObjectType("EXPOSANTS");
                        action_record.setObjectId(objectId);
                    }

                    if (object == PISObject.PISObjectSession) {
                        action_record.setObjectType("SESSIONS");
                        action_record.setObjectId(objectId);
                    }

                    if (object == PISObject.PISObjectNull) {
                        action_record.setObjectType("");
                        action_record.setObjectId("");
                    }



                    /*
                     * Le type d'action
                     */
                    if (action == PISAction.PISActionClick) {
                        // Each of the six PISAction constants maps to its own ACTION string.
                        action_record.setActionType("ACTIONCLICK");
                    }

                    if (action == PISAction.PISActionDisplay) {
                        action_record.setActionType("ACTIONDISPLAY");
                    }

                    if (action == PISAction.PISActonInsert) {
                        action_record.setActionType("ACTIONINSERT");
                    }

                    if (action == PISAction.PISActionLocate) {
                        action_record.setActionType("ACTIONLOCATE");
                    }

                    if (action == PISAction.PISActionCancel) {
                        action_record.setActionType("ACTIONCANCEL");
                    }

                    if (action == PISAction.PISActionDelete) {
                        action_record.setActionType("ACTIONDELETE");
                    }



                    // Each non-null target maps to a PISTARGET string and keeps targetId.
                    if (target == PISTarget.PISTargetBanner) {
                        action_record.setTargetType("PISTARGETBANNER");
                        action_record.setTargetId(targetId);
                    }

                    if (target == PISTarget.PISTargetNote) {
                        action_record.setTargetType("PISTARGETNOTE");
                        action_record.setTargetId(targetId);
                    }

                    if (target == PISTarget.PISTargetNotification) {
                        action_record.setTargetType("PISTARGETNOTIFICATION");
                        action_record.setTargetId(targetId);
                    }

                    if (target == PISTarget.PISTargetExhibitor) {
                        action_record.setTargetType("PISTARGETEXHIBITOR");
                        action_record.setTargetId(targetId);
                    }

                    if (target == PISTarget.PISTargetSession) {
                        action_record.setTargetType("PISTARGETSESSION");
                        action_record.setTargetId(targetId);
                    }

                    if (target == PISTarget.PISTargetMap) {
                        action_record.setTargetType("PISTARGETMAP");
                        action_record.setTargetId(targetId);
                    }

                    if (target == PISTarget.PISTargetMyVisit) {
                        action_record.setTargetType("PISTARGETMYVISIT");
                        action_record.setTargetId(targetId);
                    }

                    if (target == PISTarget.PISTargetPark) {
                        action_record.setTargetType("PISTARGETPARK");
                        action_record.setTargetId(targetId);
                    }

                    if (target == PISTarget.PISTargetAds) {
                        action_record.setTargetType("PISTARGETADS");
                        action_record.setTargetId(targetId);
                    }

                    if(target==PISTarget.PISTargetNews){
                        action_record.setTargetType("PISTARGETNEWS");
                        action_record.setTargetId(targetId);
                    }

                    if(target==PISTarget.PISTargetPOI){
                        action_record.setTargetType("PISTARGETPOI");
                        action_record.setTargetId(targetId);
                    }


                    // PISTargetNull stores empty strings rather than leaving the target fields
                    // unset.
                    if (target == PISTarget.PISTargetNull) {
                        action_record.setTargetType("");
                        action_record.setTargetId("");
                    }


                    // The write time is the moment of insertion, not the moment of the action.
                    action_record.setWriteTime(new Date());

                    SQLiteDatabase db = mUserDB.getWritableDatabase();

                    db.beginTransaction();

                    try {

                        // insertOrThrow raises SQLiteException when the insert fails; it is caught
                        // below, so no push is armed for a row that was not stored.
                        db.insertOrThrow("tracking", null, action_record.toContentValues());
                        db.setTransactionSuccessful();


                        // A push is armed only when none is pending, so a burst of calls shares
                        // one upload whose delay is measured from the first write.
                        if (mPushCollectTask == null) {
                            startTaskPushCollects();
                        }

                    } catch (SQLiteException e) {
                        android.util.Log.d(LOG_TAG, e.toString());
                    } finally {
                        if (db != null && db.isOpen() && db.inTransaction()) {
                            db.endTransaction();
                        }

                        // The database is closed after every track call, whether or not the insert
                        // succeeded.
                        if (db != null && db.isOpen()) {
                            db.close();
                        }
                    }
                }
            }
        }
    }

    /**
     * Ensemble de constante pour définir le type de target
     */

    public enum PISTarget {
        /**
         * In track each constant maps to a PISTARGET string, and PISTargetNull maps to empty
         * target fields.
         */
        PISTargetNull,
        // no target type  : general usage
        PISTargetBanner,
        // banner
        PISTargetNote,
        // note
        PISTargetNotification,
        // notification
        PISTargetMap,
        // map
        PISTargetPark,
        // park
        PISTargetMyVisit,
        // my visit
        PISTargetExhibitor,
        // exhibitor
        PISTargetSession,
        // session
        PISTargetPOI,
        // POI
        PISTargetAds,
        // Ads
        PISTargetNews
        // News
    }

    /**
     * Ensemble de constante pour définir le type de l'objet sur lequel peut
     * porter l'action
     */

    public enum PISObject {
        /**
         * In track exhibitor and session map to EXPOSANTS and SESSIONS, and PISObjectNull maps to
         * empty object fields.
         */
        PISObjectNull,
        // sans objet : usage general
        PISObjectExhibitor,
        // exposant
        PISObjectSession
        // session
    }

    /**
     * définir le type d'action du user
     */
    public enum PISAction {
        /**
         * In track each constant maps to its ACTION string, e.g. PISActionClick to ACTIONCLICK.
         */
        PISActionClick,
        // click
        PISActionDisplay,
        // display
        PISActonInsert,
        // insert
        PISActionLocate,
        // locate
        PISActionCancel,
        // cancel
        PISActionDelete
        ;
        // delete

    }
}
