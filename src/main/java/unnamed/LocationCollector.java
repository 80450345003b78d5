package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.renvotia.renvotia_android_sdk.Common.PhoneInfoTools.PISInfoPhoneFactory;
import com.renvotia.renvotia_android_sdk.CoreEngine.Collect.PISCollectExchangeIService;
import com.renvotia.renvotia_android_sdk.CoreEngine.Settings.bo.PISCoreEngineSettings;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Like RangingCollector, for positions: writes the beacon positions to collect to a CSV file in
 * the cache dir at most once per collect interval (datacollection.userLocation), hands each file
 * to PISCollectExchangeIService's position outbox, and on a one-shot Timer asks the service to
 * upload that outbox to the userLocation upload URL.
 */
public class LocationCollector implements PositionManager.PositionListener {

    private static String TAG = LocationCollector.class.getSimpleName();
    private static LocationCollector instance = new LocationCollector();
    private static long unitMillis = 1000;

    private Context context;
    private File outputFile = null;
    private long lastWriteTime = 0;
    private Timer timer = null;
    private TimerTask task = null;
    private Handler handler = new Handler(Looper.getMainLooper());

    private LocationCollector() {
    }

    public static LocationCollector getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        lastWriteTime = 0;
        if (context != null)
            outputFile = new File(context.getCacheDir(), "PISposition" + System.currentTimeMillis() + ".csv");
    }

    public boolean hasContext() {
        return context != null;
    }

    /**
     * Cancels only the pending task; the Timer stays for reuse.
     */
    public void cancelTimer() {
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    /**
     * The userLocation settings when their upload URL is not blank, else null.
     */
    private UserLocationSettings getSettings() {
        if (context == null)
            return null;
        PISCoreEngineSettings settings = PISCoreEngineSettings.getFromPreferences(context);
        if (settings == null || settings.get_dataCollectionSettings() == null)
            return null;
        UserLocationSettings userLocation = settings.get_dataCollectionSettings().getUserLocationSettings();
        if (userLocation == null || userLocation.getUploadUrl() == null || userLocation.getUploadUrl().trim().isEmpty())
            return null;
        return userLocation;
    }

    private boolean isBackground() {
        return ForegroundStateManager.getInstance().getState() == ForegroundStateManager.AppState.BACKGROUND;
    }

    private DataCollectionIntervalSettings getInterval(UserLocationSettings settings) {
        return isBackground() ? settings.getBackgroundInterval() : settings.getForegroundInterval();
    }

    private String getOutboxDir() {
        return context.getExternalFilesDir(null) + StoragePaths.ROOT_DIR + StoragePaths.OUTBOX_POSITION_DIR;
    }

    private void writePosition(LocationFix pos, Beacon beacon) {
        if (outputFile == null || pos == null)
            return;
        try {
            String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            String advertisingId = PISInfoPhoneFactory.getInstance().getAdvertisingId();
            BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile, true));
            try {
            writer.append(pos.get_x() + ";" + pos.get_y() + ";" + pos.get_geox() + ";" + pos.get_geoy() + ";"
                    + pos.get_floor() + ";" + pos.get_aliasfloor() + ";" + pos.get_accuracy() + ";"
                    + pos.get_type() + ";" + pos.get_mapmatch() + ";"
                    + (beacon != null ? beacon.getLabel() : "") + ";"
                    + Math.round(System.currentTimeMillis() / (double) unitMillis) + ";"
                    + (deviceId != null ? deviceId : "") + ";"
                    + (advertisingId != null ? advertisingId : "") + ";"
                    + "ANDROID" + ";"
                    + (isBackground() ? "BACKGROUND" : "FOREGROUND") + ";"
                    + "POSITION");
            writer.newLine();
            } finally {
                writer.close();
            }

            String filename = outputFile.getAbsolutePath();
            outputFile = new File(context.getCacheDir(), "PISposition" + System.currentTimeMillis() + ".csv");
            Intent intent = new Intent(context, PISCollectExchangeIService.class)
                    .setAction("com.renvotia.CoreEngine.ExchangeManager.ACTION_MOVE_TO_OUTBOX");
            intent.putExtra("com.renvotia.CoreEngine.ExchangeManager.TOSEND_FILE", filename);
            intent.putExtra("com.renvotia.CoreEngine.ExchangeManager.SEND_FOLDER", getOutboxDir());
            context.startService(intent);

            lastWriteTime = System.currentTimeMillis();
        } catch (IOException e) {
            Log.e("PI (intern)", TAG + ":error write position:" + e.getMessage());
        }
    }

    private void uploadOutbox() {
        UserLocationSettings settings = getSettings();
        if (settings == null)
            return;
        Intent intent = new Intent(context, PISCollectExchangeIService.class)
                .setAction("com.renvotia.CoreEngine.ExchangeManager.ACTION_UPLOAD_OUTBOX");
        intent.putExtra("com.renvotia.CoreEngine.ExchangeManager.SEND_FOLDER", getOutboxDir());
        intent.putExtra("com.renvotia.CoreEngine.ExchangeManager.UPLOAD_URL", settings.getUploadUrl());
        context.startService(intent);
    }

    /**
     * Arms one run: an outbox upload after the upload interval, then the next schedule; without a
     * positive interval, a fresh check after 5 minutes.
     */
    private void scheduleUpload() {
        cancelTimer();
        if (context == null)
            return;
        UserLocationSettings settings = getSettings();
        DataCollectionIntervalSettings interval = settings != null ? getInterval(settings) : null;
        final long delay = interval != null && interval.getUploadInterval() > 0 ? (long) (interval.getUploadInterval() * unitMillis) : -1;
        task = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        task = null;
                        if (delay > 0 && context != null)
                            uploadOutbox();
                        scheduleUpload();
                    }
                });
            }
        };
        if (timer == null)
            timer = new Timer();
        try {
            timer.schedule(task, delay > 0 ? delay : 300 * unitMillis);
        } catch (Exception e) {
            Log.e("PI (intern)", TAG + ":error to schedule job:" + e.getMessage());
        }
    }

    /**
     * Writes only when position collection is on in the app settings, the upload URL is set, and
     * the collect interval has passed since the last write.
     */
    @Override
    public void notifyNewIBeaconPositionToCollect(LocationFix pos, Beacon beacon, int detectionLevel) {
        if (context == null)
            return;
        AppPreferences appSettings = AppPreferences.load(context);
        UserLocationSettings settings = getSettings();
        if (appSettings == null || !appSettings.isUserLocationDataCollectionEnabled() || settings == null)
            return;
        DataCollectionIntervalSettings interval = getInterval(settings);
        if (interval == null || interval.getCollectionInterval() <= 0)
            return;
        if (System.currentTimeMillis() > lastWriteTime + (long) (interval.getCollectionInterval() * unitMillis)) {
            if (task == null)
                scheduleUpload();
            writePosition(pos, beacon);
        }
    }

    @Override
    public void notifyNewPosition(LocationFix pos, Beacon beacon, int detectionLevel) {
    }

    @Override
    public void notifyNewIBeaconPosition(LocationFix pos, Beacon beacon, int detectionLevel) {
    }

    @Override
    public void notifyNewSystemPosition(LocationFix pos) {
    }
}
