/*
 * Buffers scanned beacon readings into CSV files and hands them to a background service for
 * upload, throttled by intervals that depend on foreground state and battery. The scan callback
 * writes a batch only when the collection interval has passed since the last write. Each write
 * appends to the current cache file, asks the service to move it into the ranging outbox and
 * starts a fresh file name. A Timer, started from the first qualifying callback, fires
 * pushRanging, which on the handler thread asks the service to upload the outbox and then
 * reschedules. init must run first to set the context, output file and send folder.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.Settings;
import android.util.Log;

import com.renvotia.renvotia_android_sdk.Common.PhoneInfoTools.PISInfoPhoneFactory;
import com.renvotia.renvotia_android_sdk.CoreEngine.Collect.PISCollectExchangeIService;
import com.renvotia.renvotia_android_sdk.CoreEngine.ScanBeacon.PISScanBeaconFactory;
import com.renvotia.renvotia_android_sdk.CoreEngine.Settings.bo.PISCoreEngineSettings;
import com.renvotia.renvotia_android_sdk.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The scan factory calls notifyCollectedIBeaconFound, which drives both the writes and the start
 * of the upload timer; the other listener callbacks are ignored.
 */
public class RangingCollector  implements PISScanBeaconFactory.ScanListener {

    private static String TAG = RangingCollector.class.getSimpleName();
    /**
     * Current CSV file being filled; it stays null until prepareOutputFile runs in init and is
     * replaced with a new name after every write.
     */
    private File outputFile = null;
    /**
     * Milliseconds of the last completed write; 0 after init, so the first qualifying batch is
     * written at once.
     */
    private long lastWriteTime = 0;
    private Intent intent = null;
    /**
     * Timer and pending upload task are shared by scheduleRanging, cancelTimer, pushRanging and
     * the scan callback, and are touched under this object's monitor in those places.
     */
    private Timer timer = null;
    private TimerTask task = null;

    private Context context;

    /**
     * Converts the configured interval values to the milliseconds used for Timer delays and write
     * throttling, and divides the timestamp down to seconds in the CSV.
     */
    private static float unitMillis = 1000;

    private static RangingCollector instance = new RangingCollector();
    /**
     * The no-argument Handler binds to the Looper of the thread that initialises the class and
     * creates the static instance, so pushRanging's work runs there.
     */
    private Handler handler = new Handler();

    //constructor
    private RangingCollector() {
        setContext(null);
    }

    public static RangingCollector getInstance()
    {
        return instance;
    }

    /**
     * Writes nothing for an empty list or a null output file, and in that case lastWriteTime is
     * not updated, so the next non-empty batch is not throttled.
     */
    private void writeBeacons(ArrayList<Beacon> beacons)
    {
        if (getContext() != null)
        {
            try
            {
                if ((beacons.size()>0) && (outputFile !=null))
                {
                    if (!outputFile.exists())
                    {
                        outputFile.createNewFile();
                    }

                    // Opens the file in append mode; the inner finally closes the writer even if
                    // an append throws.
                    BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile, true));
                    try
                    {
                    // The device id, state and advertising id are read once per batch and repeated
                    // on every row.
                    String deviceId = Settings.Secure.getString(getContext().getContentResolver(),
                          Settings.Secure.ANDROID_ID);

                    String state = "FOREGROUND";

                    switch (ForegroundStateManager.getInstance().getState())
                    {
                        case MAPDISPLAYED:
                        case FOCUSONLOCATION:
                        {
                            state = "FOREGROUND";
                        }
                        break;
                        case FOREGROUND:
                        { state = "FOREGROUND";}
                        break;
                        case BACKGROUND:
                        { state = "BACKGROUND";}
                        break;
                    }

                    String advertisingId = PISInfoPhoneFactory.getInstance().getAdvertisingId();

                    for(Beacon beacon : beacons)
                    {
                        // Row layout:
                        // address;minor;major;rssi;proximity;;;txPower;seconds;deviceId;advertisingId;ANDROID;state;RANGING.
                        // The three separators after proximity leave two empty fields, and seconds
                        // is Math.round(ms / 1000.0), so a 1500 ms remainder rounds up a second.
                        writer.append(beacon.getAddress() + ";" +  beacon.getMinor() + ";"+ beacon.getMajor() + ";" + beacon.getRssi() + ";" +
                              beacon.estimateProximity() +";"+";"+";" +
                              beacon.getTxPower() +";"+
                              String.valueOf(Math.round(System.currentTimeMillis()/(double) unitMillis)) + ";" +
                              (deviceId!=null?deviceId:"") + ";" +
                              (advertisingId!=null?advertisingId:"") + ";"+
                              "ANDROID"+ ";" +
                              (state!=null?state:"") + ";" +
                              "RANGING");
                        writer.newLine();
                    }
                    }
                    finally
                    {
                        writer.close();
                    }

                    //put the current file into waiting sending folder
                    if (outputFile.exists())
                    {
                        // Captures the old path before outputFile is replaced, so each batch ends
                        // up as its own file in the outbox and later writes go to the new name.
                        String filename = outputFile.getAbsolutePath();
                        //then recreate the outputFile
                        outputFile = new File(getContext().getCacheDir(),"PISbeacon"+String.valueOf(System.currentTimeMillis())+".csv");
                        File file = new File(filename);
                        if (file.exists())
                        {
                            //Move to push folder
                            moveToOutbox(file.getAbsolutePath());
                        }

                    }

                    // Set only after a successful write and hand-off; an IOException skips it, so
                    // the next callback tries again without waiting an interval.
                    lastWriteTime = System.currentTimeMillis();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Needs only the ranging settings to exist, not an upload URL; the returned flag is not used
     * by writeBeacons.
     */
    private boolean moveToOutbox(String file)
    {
        Boolean bRet = false;

        if (getContext() != null)
        {
            PISCoreEngineSettings settings = PISCoreEngineSettings.getFromPreferences(getContext());

            if (settings != null
                  && settings.get_dataCollectionSettings() != null
                  && settings.get_dataCollectionSettings().getRangingSettings() != null)
            {

                // The outbox path is built by string concatenation of the external files directory
                // with the two storage path constants, and the same expression is used by
                // initSendDir and uploadOutbox, so all three point the service at one folder.
                String filesdir = getContext().getExternalFilesDir(null)+StoragePaths.ROOT_DIR;
                String outboxDir = filesdir + StoragePaths.OUTBOX_RANGING_DIR;

                Log.i("PI (intern)",TAG + ":Move file:"+ outboxDir);

                // The move is done by the exchange service from the file path and folder extras,
                // so this method only reports that the request was started.
                intent = new Intent(getContext(), PISCollectExchangeIService.class)
                      .setAction("com.renvotia.CoreEngine.ExchangeManager.ACTION_MOVE_TO_OUTBOX");

                intent.putExtra("com.renvotia.CoreEngine.ExchangeManager.TOSEND_FILE",file);
                intent.putExtra("com.renvotia.CoreEngine.ExchangeManager.SEND_FOLDER",outboxDir);
                getContext().startService(intent);
                bRet = true;
            }
        }

        return bRet;
    }

    private void prepareOutputFile()
    {
        if (getContext() !=  null)
        {
            // Keeps an existing file so a repeated init continues the same CSV; the name carries
            // the current millisecond time.
            if (outputFile ==null)
            {
                String timestamp = String.valueOf(System.currentTimeMillis());
                outputFile = new File(getContext().getApplicationContext()
                      .getCacheDir(),"PISbeacon"+timestamp+".csv");
            }

            // Runs even when the output file already existed, so the service is told the send
            // folder and URL on every init.
            initSendDir();
        }
    }

    /**
     * Requires a ranging upload URL with non-whitespace content; without it the service gets no
     * send folder and false is returned.
     */
    private boolean initSendDir()
    {
        Boolean bRet = false;
        if (getContext() != null)
        {

            PISCoreEngineSettings settings = PISCoreEngineSettings.getFromPreferences(getContext());

            if (settings != null
                  && settings.get_dataCollectionSettings() != null
                  && settings.get_dataCollectionSettings().getRangingSettings() != null
                  && settings.get_dataCollectionSettings().getRangingSettings().getUploadUrl() != null
                  && !settings.get_dataCollectionSettings().getRangingSettings().getUploadUrl().isEmpty()
                  && !settings.get_dataCollectionSettings().getRangingSettings().getUploadUrl().trim().equals("")
                  )
            {
                String filesdir = getContext().getExternalFilesDir(null) + StoragePaths.ROOT_DIR;
                String outboxDir = filesdir + StoragePaths.OUTBOX_RANGING_DIR;

                // Hands the service both the outbox folder and the upload URL so it can prepare
                // the folder.
                intent = new Intent(getContext(), PISCollectExchangeIService.class)
                      .setAction("com.renvotia.CoreEngine.ExchangeManager.ACTION_INIT_SENDDIR");

                intent.putExtra("com.renvotia.CoreEngine.ExchangeManager.SEND_FOLDER",outboxDir);
                intent.putExtra("com.renvotia.CoreEngine.ExchangeManager.UPLOAD_URL", settings.get_dataCollectionSettings().getRangingSettings().getUploadUrl());

                getContext().startService(intent);
                bRet = true;
            }
        }

        return bRet;
    }


    /**
     * Called from pushRanging on each timer firing; it only asks the service to upload whatever is
     * in the outbox, and returns false without a non-blank URL.
     */
    private boolean uploadOutbox()
    {
        Boolean bRet = false;

        if (getContext() != null)
        {
            PISCoreEngineSettings settings = PISCoreEngineSettings.getFromPreferences(getContext());

            if (settings != null
                  && settings.get_dataCollectionSettings() != null
                  && settings.get_dataCollectionSettings().getRangingSettings() != null
                  && settings.get_dataCollectionSettings().getRangingSettings().getUploadUrl() != null
                  && !settings.get_dataCollectionSettings().getRangingSettings().getUploadUrl().isEmpty()
                  && !settings.get_dataCollectionSettings().getRangingSettings().getUploadUrl().trim().equals("")
                  )
            {
                String filesdir = getContext().getExternalFilesDir(null) + StoragePaths.ROOT_DIR;
                String outboxDir = filesdir + StoragePaths.OUTBOX_RANGING_DIR;

                intent = new Intent(getContext(), PISCollectExchangeIService.class)
                      .setAction("com.renvotia.CoreEngine.ExchangeManager.ACTION_UPLOAD_OUTBOX");

                intent.putExtra("com.renvotia.CoreEngine.ExchangeManager.SEND_FOLDER",outboxDir);
                intent.putExtra("com.renvotia.CoreEngine.ExchangeManager.UPLOAD_URL", settings.get_dataCollectionSettings().getRangingSettings().getUploadUrl());
                getContext().startService(intent);
                bRet = true;
            }
        }

        return bRet;
    }

    /**
     * Returns the milliseconds between outbox uploads, or -1 without a context or ranging
     * settings; it uses the ranging upload intervals and the same upload coefficients as the
     * device collector.
     */
    private  float getUploadInterval()
    {
        if (getContext() != null)
        {
            String state = "FOREGROUND";

            // MAPDISPLAYED, FOCUSONLOCATION and FOREGROUND map to the foreground interval and
            // BACKGROUND to the background one; any other state keeps the default.
            switch (ForegroundStateManager.getInstance().getState())
            {
                case MAPDISPLAYED:
                case FOCUSONLOCATION:
                {
                    state = "FOREGROUND";
                }
                break;
                case FOREGROUND:
                { state = "FOREGROUND";}
                break;
                case BACKGROUND:
                { state = "BACKGROUND";}
                break;
            }

            PISCoreEngineSettings settings = PISCoreEngineSettings.getFromPreferences(getContext());

            if (settings != null
                  && settings.get_dataCollectionSettings() != null
                  && settings.get_dataCollectionSettings().getRangingSettings() != null)
            {
                // -1 remains when the interval for the current state is absent or not positive,
                // and a positive coefficient keeps it negative, so scheduleRanging takes its
                // five-minute re-check path.
                float delay = -1;
                if (state.equals("FOREGROUND"))
                {
                    if (settings.get_dataCollectionSettings().getRangingSettings().getForegroundInterval() != null
                          && settings.get_dataCollectionSettings().getRangingSettings().getForegroundInterval().getUploadInterval() > 0)
                    {
                        delay = (settings.get_dataCollectionSettings().getRangingSettings().getForegroundInterval().getUploadInterval() * unitMillis);
                    }
                }
                else
                {
                    if (settings.get_dataCollectionSettings().getRangingSettings().getBackgroundInterval() != null
                          && settings.get_dataCollectionSettings().getRangingSettings().getBackgroundInterval().getUploadInterval() > 0)
                    {
                        delay = (settings.get_dataCollectionSettings().getRangingSettings().getBackgroundInterval().getUploadInterval() * unitMillis);
                    }
                }

                float boundinfbatl1 =  getContext().getResources().getInteger(R.integer.boundInfBatL1);
                float boundsupbatl1 =  getContext().getResources().getInteger(R.integer.boundSupBatL1);
                float boundinfbatl2 =  getContext().getResources().getInteger(R.integer.boundInfBatL2);
                float boundsupbatl2 =  getContext().getResources().getInteger(R.integer.boundSupBatL2);
                float boundinfbatl3 =  getContext().getResources().getInteger(R.integer.boundInfBatL3);
                float boundsupbatl3 =  getContext().getResources().getInteger(R.integer.boundSupBatL3);
                float boundinfbatl4 =  getContext().getResources().getInteger(R.integer.boundInfBatL4);
                float boundsupbatl4 =  getContext().getResources().getInteger(R.integer.boundSupBatL4);

                float coefbatl1 =  getContext().getResources().getInteger(R.integer.uploadCoefBatl1);
                float coefbatl2 =  getContext().getResources().getInteger(R.integer.uploadCoefBatl2);
                float coefbatl3 =  getContext().getResources().getInteger(R.integer.uploadCoefBatl3);
                float coefbatl4 =  getContext().getResources().getInteger(R.integer.uploadCoefBatl4);

                //Init phone info service
                PISInfoPhoneFactory.getInstance().initialize(getContext());
                // The level is scaled by 100 before it is compared with the inclusive band bounds.
                Float pourcentagebattery = PISInfoPhoneFactory.getInstance().getBatteryLevel()*100 ;

                // If battery present and power pluged, let's upload at normal rate
                if (PISInfoPhoneFactory.getInstance().isBatteryPresent() && PISInfoPhoneFactory.getInstance().isPluggedIn())
                {
                    //Continue
                }
                else if ((pourcentagebattery >= boundinfbatl1) && (pourcentagebattery <= boundsupbatl1))
                {
                    // The first band that matches, in order 1 to 4, wins; a present battery on
                    // external power or a level in no band leaves the delay unchanged. Example: an
                    // interval of 60 gives 60000 ms, and a coefficient of 50 gives 30000 ms.
                    delay = delay*(coefbatl1/100);
                }
                else if ((pourcentagebattery >= boundinfbatl2)
                      && (pourcentagebattery <= boundsupbatl2)) {
                    delay = delay * (coefbatl2 / 100);
                }
                else if ((pourcentagebattery >= boundinfbatl3)
                      && (pourcentagebattery <= boundsupbatl3))
                {
                    delay = delay * (coefbatl3 / 100);
                } else if ((pourcentagebattery >= boundinfbatl4)
                      && (pourcentagebattery <= boundsupbatl4))
                {
                    delay = delay * (coefbatl4 / 100);
                }
                return (delay);
            }
        }

        return (-1);
    }

    /**
     * Returns the minimum milliseconds between CSV writes, or -1; it follows the same state and
     * battery rules as getUploadInterval but reads the collection intervals and the collect
     * coefficients.
     */
    private float getCollectInterval()
    {
        if (getContext() != null)
        {
            String state = "FOREGROUND";

            switch (ForegroundStateManager.getInstance().getState())
            {
                case MAPDISPLAYED:
                case FOCUSONLOCATION:
                {
                    state = "FOREGROUND";
                }
                break;
                case FOREGROUND:
                { state = "FOREGROUND";}
                break;
                case BACKGROUND:
                { state = "BACKGROUND";}
                break;
            }

            PISCoreEngineSettings settings = PISCoreEngineSettings.getFromPreferences(getContext());

            if (settings.get_dataCollectionSettings() != null
                  && settings.get_dataCollectionSettings().getRangingSettings() != null)
            {
                float interval = -1;
                if (state.equals("FOREGROUND"))
                {
                    if (settings.get_dataCollectionSettings().getRangingSettings().getForegroundInterval() != null
                          && settings.get_dataCollectionSettings().getRangingSettings().getForegroundInterval().getCollectionInterval() > 0)
                    {
                        interval = (settings.get_dataCollectionSettings().getRangingSettings().getForegroundInterval().getCollectionInterval() * unitMillis);
                    }
                }
                else
                {
                    if (settings.get_dataCollectionSettings().getRangingSettings().getBackgroundInterval() != null
                          && settings.get_dataCollectionSettings().getRangingSettings().getBackgroundInterval().getCollectionInterval() > 0)
                    {
                        interval = (settings.get_dataCollectionSettings().getRangingSettings().getBackgroundInterval().getCollectionInterval() * unitMillis);
                    }
                }

                float boundinfbatl1 =  getContext().getResources().getInteger(R.integer.boundInfBatL1);
                float boundsupbatl1 =  getContext().getResources().getInteger(R.integer.boundSupBatL1);
                float boundinfbatl2 =  getContext().getResources().getInteger(R.integer.boundInfBatL2);
                float boundsupbatl2 =  getContext().getResources().getInteger(R.integer.boundSupBatL2);
                float boundinfbatl3 =  getContext().getResources().getInteger(R.integer.boundInfBatL3);
                float boundsupbatl3 =  getContext().getResources().getInteger(R.integer.boundSupBatL3);
                float boundinfbatl4 =  getContext().getResources().getInteger(R.integer.boundInfBatL4);
                float boundsupbatl4 =  getContext().getResources().getInteger(R.integer.boundSupBatL4);

                // These collect coefficients are separate resources from the upload ones, so write
                // throttling and upload timing can scale differently at the same battery level.
                float coefbatl1 =  getContext().getResources().getInteger(R.integer.collectCoefBatl1);
                float coefbatl2 =  getContext().getResources().getInteger(R.integer.collectCoefBatl2);
                float coefbatl3 =  getContext().getResources().getInteger(R.integer.collectCoefBatl3);
                float coefbatl4 =  getContext().getResources().getInteger(R.integer.collectCoefBatl4);

                //Init phone info service
                PISInfoPhoneFactory.getInstance().initialize(getContext());
                Float pourcentagebattery = PISInfoPhoneFactory.getInstance().getBatteryLevel()*100 ;

                // If battery present and power pluged, let's collect at normal rate
                if (PISInfoPhoneFactory.getInstance().isBatteryPresent() && PISInfoPhoneFactory.getInstance().isPluggedIn())
                {
                    //continue
                }
                else if ((pourcentagebattery >= boundinfbatl1) && (pourcentagebattery <= boundsupbatl1))
                {
                    // Example: a collection interval of 10 gives 10000 ms, and unplugged in band 1
                    // with a coefficient of 200 gives 20000 ms between writes.
                    interval = interval*(coefbatl1/100);
                }
                else if ((pourcentagebattery >= boundinfbatl2)
                      && (pourcentagebattery <= boundsupbatl2)) {
                    interval = interval * (coefbatl2 / 100);
                }
                else if ((pourcentagebattery >= boundinfbatl3)
                      && (pourcentagebattery <= boundsupbatl3))
                {
                    interval = interval * (coefbatl3 / 100);
                } else if ((pourcentagebattery >= boundinfbatl4)
                      && (pourcentagebattery <= boundsupbatl4))
                {
                    interval = interval * (coefbatl4 / 100);
                }
                // A result of zero or less makes notifyCollectedIBeaconFound skip writing
                // entirely.
                return (interval);
            }
        }

        return (-1);
    }

    /**
     * Called by the upload TimerTask on the Timer thread; posting moves the upload request and the
     * timer rebuild onto the handler thread.
     */
    private void pushRanging()
    {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try
                {
                    if (getContext() != null)
                    {
                        // Exceptions from the upload request are caught so the reschedule below
                        // still runs.
                        uploadOutbox();
                    }
                }
                catch (Exception e)
                {
                    Log.e("PI (intern)",TAG + ":error push ranging:" + e.getMessage());
                }

                //Stop timer
                synchronized (RangingCollector.this)
                {
                // Reschedules only while task is still set, so a cancelTimer call before this runs
                // ends the upload chain; the whole Timer is discarded and rebuilt so the next
                // delay uses the current state and battery.
                if (task != null)
                {
                    task.cancel();
                    if (timer != null)
                    {
                        timer.cancel();
                        timer.purge();
                    }
                    task = null;
                    timer = null;
                    scheduleRanging();
                }
                }
            }
        });
    }

    /**
     * The context is stored unconditionally, but the file setup and reset run only on API levels
     * above 9.
     */
    public void init(Context context) {
        setContext(context);

        if (android.os.Build.VERSION.SDK_INT > 9)
        {
            // Permits all operations on the calling thread's StrictMode policy; the file writes
            // and service starts here may run on that thread.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

            // Resetting to 0 makes the first qualifying batch after init be written immediately.
            lastWriteTime = 0;

            // Without this call outputFile stays null and writeBeacons writes nothing.
            prepareOutputFile();

            Log.i("PI (intern)",TAG + ":Collect " +
                  "Ranging initialized");
        }
    }

    public void setContext(Context context)
    {
        this.context = context;
    }

    /**
     * True once a context is set; it does not check settings or the output file.
     */
    public boolean isReady()
    {
        return  getContext() != null;
    }

    /**
     * Synchronized together with cancelTimer and the blocks in pushRanging and the scan callback,
     * so the timer fields are replaced under the same monitor.
     */
    public synchronized void scheduleRanging()
    {
        // Drops any pending upload task but keeps the Timer, which is reused below when it still
        // exists.
        cancelTimer();

        if (getContext() != null)
        {
            //check if we can scheduled next send
            float delay = getUploadInterval();
            // A positive interval schedules a real upload; otherwise only a re-check is scheduled.
            if (delay > 0)
            {
                //schedule service to send Beacon informations
                try
                {
                    if (task == null)
                    {
                        task = new TimerTask()
                        {
                            @Override
                            public void run() {
                                pushRanging();
                            }
                        };
                    }

                    if (task != null)
                    {
                        if (timer == null)
                        {
                            timer = new Timer();
                        }

                        // The cast drops any fraction of a millisecond; a cancelled Timer makes
                        // schedule throw IllegalStateException, which the catch handles.
                        timer.schedule(task,(long)delay);
                    }
                }
                catch (Exception e)
                {
                    Log.e("PI (intern)",TAG + ":error to schedule job:" + e.getMessage());
                    // Clearing both fields lets the next scan callback see task as null and try
                    // scheduling again with a fresh Timer.
                    task = null;
                    timer = null;
                }
            }
            else
            {
                try
                {
                    // Fallback task that only calls scheduleRanging, so missing or non-positive
                    // upload settings are retried without an upload.
                    task = new TimerTask()
                    {
                        @Override
                        public void run() {
                            scheduleRanging();
                        }
                    };

                    if (timer == null)
                    {
                        timer = new Timer();
                    }

                    // 300 × 1000 = 300000 ms, matching the five-minute note.
                    timer.schedule(task,300*(long)unitMillis); //check in the 5 minutes
                }
                catch (Exception e)
                {
                    // As above, nulling the fields lets a later scan callback restart scheduling.
                    Log.e("PI (intern)",TAG + ":error to schedule job:" + e.getMessage());
                    task = null;
                    timer = null;
                }
            }
        }
    }

    /**
     * Cancels only the pending task; the Timer thread stays alive for reuse by scheduleRanging.
     */
    public synchronized void cancelTimer()
    {
        if (task != null)
        {
            task.cancel();
            task = null;
        }
    }

    public Context getContext()
    {
        return (context);
    }

    /**
     * Main entry from the scanner: each collected batch may be written, and the first qualifying
     * batch also starts the upload timer.
     */
    @Override
    public void notifyCollectedIBeaconFound(ArrayList<Beacon> records) {
        if (getContext()!=null)
        {
            PISCoreEngineSettings pisSettings = PISCoreEngineSettings.getFromPreferences(getContext());
            AppPreferences appSettings = AppPreferences.load(getContext());

            // Writing needs ranging collection enabled in the app preferences and a ranging upload
            // URL with non-whitespace content; otherwise batches are dropped.
            if (appSettings != null && appSettings.isRangingDataCollectionEnabled()
                  && pisSettings != null
                  && pisSettings.get_dataCollectionSettings() != null
                  && pisSettings.get_dataCollectionSettings().getRangingSettings() != null
                  && pisSettings.get_dataCollectionSettings().getRangingSettings().getUploadUrl() != null
                  && !pisSettings.get_dataCollectionSettings().getRangingSettings().getUploadUrl().isEmpty()
                  && !pisSettings.get_dataCollectionSettings().getRangingSettings().getUploadUrl().trim().equals("")
                  )
            {
                float interval = getCollectInterval();
                if (interval > 0)
                {
                    // Example: with lastWriteTime 50000 and an interval of 10000, a batch is
                    // written only once the clock passes 60000 ms; the strict comparison means
                    // exactly 60000 still waits.
                    long nextWriteTime = lastWriteTime + (long)interval;
                    if (System.currentTimeMillis() > nextWriteTime)
                    {
                        synchronized (this)
                        {
                            // Scheduling only when no task is pending keeps each batch from
                            // cancelling and re-arming the upload timer, which under a steady
                            // stream of scans would keep pushing uploads back.
                            if (task == null)
                            {
                                scheduleRanging();
                            }
                        }

                        // Runs outside the synchronized block, after the timer check.
                        writeBeacons(records);
                    }
                }
            }
        }
    }

    /**
     * Per-scan results with a rate are ignored; only the collected callback feeds this collector.
     */
    @Override
    public void notifyIBeaconFound(ArrayList<Beacon> records, int rate) {
            //nothing to do
    }
    /**
     * Scan quality reports are ignored.
     */
    @Override
    public void notifyIBeaconScanQuality(int quality, int totalBeacons) {
            //nothing to do
    }
    /**
     * Raw scan results are ignored.
     */
    @Override
    public void notifyRawIBeaconFound(ArrayList<Beacon> records) {
           //nothing to do
    }
}
