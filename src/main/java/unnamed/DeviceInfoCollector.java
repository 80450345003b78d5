/*
 * Periodically asks a background service to upload device information to a configured URL. The
 * schedule depends on whether the app is in the foreground and on the battery state. init stores
 * the context and reads the device upload URL from the stored core settings. Only when that URL is
 * non-blank does it post one immediate send and start the timer chain. scheduleSend arms a
 * TimerTask that calls sendDeviceInfo, which hops to the handler thread, starts the service and,
 * while a task is still set, rebuilds the timer and schedules the next send; with no positive
 * delay it re-checks every 300 seconds instead.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.renvotia.renvotia_android_sdk.Common.PhoneInfoTools.PISInfoPhoneFactory;
import com.renvotia.renvotia_android_sdk.CoreEngine.Collect.PISCollectExchangeIService;
import com.renvotia.renvotia_android_sdk.CoreEngine.Settings.bo.PISCoreEngineSettings;
import com.renvotia.renvotia_android_sdk.R;

import java.util.Timer;
import java.util.TimerTask;

public class DeviceInfoCollector {

    private static String TAG = DeviceInfoCollector.class.getSimpleName();
    /**
     * Receives a new intent on every send; it is only read within that same send.
     */
    private Intent intent = null;
    /**
     * Timer and pending task are shared by scheduleSend, cancelTask and the posted send runnable;
     * the runnable reschedules only while task is non-null, so cancelTask ends the chain after any
     * send already posted.
     */
    private Timer timer = null;
    private TimerTask task = null;
    /**
     * The no-argument Handler binds to the Looper of the thread that creates the instance, which
     * for the static instance is the thread initialising the class; that thread needs a Looper,
     * and sends run there rather than on the Timer thread.
     */
    private Handler handler = new Handler();

    /**
     * Turns the configured interval values into the milliseconds Timer.schedule expects, so a
     * setting of 30 becomes 30000.
     */
    private static long unitMillis = 1000;

    private String uploadUrl;
    private Context context;
    /**
     * Eagerly created shared instance handed out by getInstance; the public constructor still lets
     * callers build separate instances with their own timer and handler.
     */
    private static DeviceInfoCollector instance = new DeviceInfoCollector();

    public DeviceInfoCollector()
    {
        // Both fields start null, so isReady stays false until init finds a usable URL.
        setContext(null);
        setUploadUrl((String) null);
    }

    public static DeviceInfoCollector getInstance()
    {
        return instance;
    }



    /**
     * Returns the milliseconds to wait before the next device send, or -1 when there is no context
     * or the settings chain down to the device settings is missing; scheduleSend treats any result
     * of zero or less as "not configured".
     */
    private float getUploadDelay()
    {
        if (getContext() != null)
        {

            String state = "FOREGROUND";

            // MAPDISPLAYED, FOCUSONLOCATION and FOREGROUND all count as foreground and only
            // BACKGROUND selects the background interval; any other state keeps the "FOREGROUND"
            // default.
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
                  && settings.get_dataCollectionSettings().getDeviceSettings() != null )
            {
                // -1 stays when the interval for the current state is absent or not positive;
                // scaling it by a positive coefficient keeps it negative, so the caller still
                // falls back to its 300-second re-check.
                float delay = -1;
                if (state.equals("FOREGROUND"))
                {
                    if (settings.get_dataCollectionSettings().getDeviceSettings().getForeground() != null
                          && settings.get_dataCollectionSettings().getDeviceSettings().getForeground().getUploadInterval() > 0)
                    {
                        delay = (settings.get_dataCollectionSettings().getDeviceSettings().getForeground().getUploadInterval() * unitMillis);
                    }
                }
                else
                {
                    if (settings.get_dataCollectionSettings().getDeviceSettings().getBackground() != null
                          && settings.get_dataCollectionSettings().getDeviceSettings().getBackground().getUploadInterval() > 0)
                    {
                        delay = (settings.get_dataCollectionSettings().getDeviceSettings().getBackground().getUploadInterval() * unitMillis);
                    }
                }

                // Bounds and coefficients come from integer resources and are the same band
                // resources used by the ranging collector, so changing them affects both
                // schedules.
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
                // The battery level is multiplied by 100 before the comparisons, so the band
                // bounds are expressed on that scaled range.
                Float pourcentagebattery = PISInfoPhoneFactory.getInstance().getBatteryLevel()*100 ;

                // If battery present and power pluged, let's upload at normal rate
                if (PISInfoPhoneFactory.getInstance().isBatteryPresent() && PISInfoPhoneFactory.getInstance().isPluggedIn())
                {
                    //continue
                }
                else if ((pourcentagebattery >= boundinfbatl1)
                      && (pourcentagebattery <= boundsupbatl1)) {
                    // Bands are tested in order 1 to 4 with inclusive bounds, and the first match
                    // wins; a present battery on external power skips scaling, as does a level in
                    // no band. Example: a foreground interval of 30 gives 30000 ms, and unplugged
                    // in band 2 with a coefficient of 150 gives 30000 × 1.5 = 45000 ms.
                    delay = delay * (coefbatl1 / 100);
                }
                else if ((pourcentagebattery >= boundinfbatl2)
                      && (pourcentagebattery <= boundsupbatl2)) {
                    delay = delay * (coefbatl2 / 100);
                }
                else if ((pourcentagebattery >= boundinfbatl3)
                      && (pourcentagebattery <= boundsupbatl3)) {
                    delay = delay * (coefbatl3 / 100);
                } else if ((pourcentagebattery >= boundinfbatl4)
                      && (pourcentagebattery <= boundsupbatl4)) {
                    delay = delay * (coefbatl4 / 100);
                }
                return (delay);
            }
        }
        return -1;
    }

    /**
     * The context is stored even when the URL check fails, but then nothing is sent or scheduled
     * and uploadUrl keeps its previous value.
     */
    public void init(Context context) {
        setContext(context);

        if (getContext() != null)
        {
            PISCoreEngineSettings settings = PISCoreEngineSettings.getFromPreferences(getContext());

            // The URL must be non-null and contain something other than whitespace before any send
            // is posted.
            if (settings != null
                  && settings.get_dataCollectionSettings() != null
                  && settings.get_dataCollectionSettings().getDeviceSettings() != null
                  && settings.get_dataCollectionSettings().getDeviceSettings().getUploadUrl() != null
                  && !settings.get_dataCollectionSettings().getDeviceSettings().getUploadUrl().isEmpty()
                  && !settings.get_dataCollectionSettings().getDeviceSettings().getUploadUrl().trim().equals("")
                  )
            {
                setUploadUrl(settings.get_dataCollectionSettings().getDeviceSettings().getUploadUrl());
                // The send is posted to the handler and runs later, while scheduleSend arms the
                // timer now; when the posted send runs and finds that task, it rebuilds the timer
                // and reschedules.
                sendDeviceInfo();
                scheduleSend();
                Log.i("PI (intern)",TAG + ":Collect " +
                      "Device Info initialized");

            }
        }
    }

    public void setUploadUrl(String uploadUrl)
    {
        this.uploadUrl = uploadUrl;
    }

    public void setContext(Context context)
    {
        this.context = context;
    }

    /**
     * Used by the posted send runnable, so a send fired before init, or after a failed init, does
     * nothing beyond the timer handling.
     */
    public boolean isReady()
    {
        return  getContext() != null
              && getUploadUrl() != null;
    }

    /**
     * The work is posted rather than run inline, so a TimerTask firing on the Timer thread moves
     * onto the handler's thread before it touches the service or the timer fields.
     */
    public void sendDeviceInfo()
    {
        handler.post(new Runnable() {
                @Override
                public void run() {
                    if (isReady())
                    {
                        PISCoreEngineSettings settings = PISCoreEngineSettings.getFromPreferences(getContext());

                        // Settings are re-read on each send, so a device settings entry removed
                        // since init suppresses the service start, although the timer chain below
                        // still continues.
                        if (settings != null
                              && settings.get_dataCollectionSettings() != null
                              && settings.get_dataCollectionSettings().getDeviceSettings() != null
                              && getUploadUrl() != null)
                        {
                            Log.i("PI (intern)",TAG + ":send intent device Info");
                            intent =  new Intent(getContext(), PISCollectExchangeIService.class)
                                  .setAction("com.renvotia.CoreEngine.ExchangeManager.ACTION_DEVICEINFO_SEND");
                            intent.putExtra("com.renvotia.CoreEngine.ExchangeManager.UPLOAD_URL",getUploadUrl());
                            // The upload itself happens in the exchange service, which gets only
                            // the action and the URL extra from here.
                            getContext().startService(intent);
                        }
                    }

                    //Stop timer
                    if (task != null)
                    {
                        // Cancels the whole Timer, not just the task, then builds a fresh schedule
                        // so the next delay reflects the current foreground and battery state.
                        task.cancel();
                        if (timer != null)
                        {
                            timer.cancel();
                            timer.purge();
                        }
                        task = null;
                        timer = null;
                        scheduleSend();
                    }
                }
            });
    }

    public void scheduleSend()
    {
        // Only the pending task is cancelled; the Timer object and its thread are kept and reused
        // for the new task.
        cancelTask();

        if (getContext() != null)
        {
            //check if we can scheduled next send
            float delay = getUploadDelay();
            if (delay > 0)
            {
                //schedule service to send device informations
                try
                {
                    if (task == null)
                    {
                        task = new TimerTask()
                        {
                            @Override
                            public void run() {
                                sendDeviceInfo();
                            }
                        };
                    }

                    if (task != null)
                    {
                        if (timer == null)
                        {
                            timer = new Timer();
                        }

                        // The cast truncates any fraction of a millisecond; Timer.schedule throws
                        // IllegalStateException if the timer was already cancelled, which lands in
                        // the catch below.
                        timer.schedule(task,(long) delay);
                    }
                }
                catch (Exception e)
                {
                    Log.e("PI (intern)",TAG + ":error to schedule job:" + e.getMessage());
                }
            }
            else
            {
                try
                {
                    // Fallback task that only calls scheduleSend again, so a missing or
                    // non-positive interval is retried without sending anything.
                    task = new TimerTask()
                    {
                        @Override
                        public void run() {
                            scheduleSend();
                        }
                    };

                    if (timer == null)
                    {
                        timer = new Timer();
                    }

                    // 300 × 1000 = 300000 ms, the five-minute re-check.
                    timer.schedule(task,300*unitMillis); //check in the 5 minutes
                }
                catch (Exception e)
                {
                    Log.e("PI (intern)",TAG + ":error to schedule job:" + e.getMessage());
                }
            }
        }
    }

    /**
     * Nulling task also stops the reschedule in a send runnable that is already posted, because
     * that runnable reschedules only when task is non-null.
     */
    public void cancelTask()
    {
        if (task != null)
        {
            task.cancel();
        }

        task = null;
    }

    public Context getContext()
    {
        return (context);
    }

    public String getUploadUrl()
    {
        return (uploadUrl);
    }
}
