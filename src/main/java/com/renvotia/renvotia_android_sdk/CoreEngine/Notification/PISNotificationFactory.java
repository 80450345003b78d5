/*
 * Decides when map-based, beacon-based and time-based notifications fire, and sends each firing to
 * listeners, the system tray and remote callbacks. A single eager instance is set up by init,
 * which stores the context, registers a local broadcast receiver, asks the notification service
 * for data and starts two timers: a one-shot refresh timer that reschedules itself through
 * refreshNotifications, and a fixed-rate timer that runs checkTimeEvents. Position updates feed
 * notifyPosition and raw beacon scans feed checkBeacons. All three checks walk the same
 * notificationItems list, filter on type, date window and the per-notification history record, and
 * save a new history status before dispatching. When the service broadcasts that notifications are
 * loaded, the current lists are written to JSON files and listeners are told. init must run before
 * the checks, since they read the context and the history held in fields.
 */
package com.renvotia.renvotia_android_sdk.CoreEngine.Notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.renvotia.renvotia_android_sdk.Common.PhoneInfoTools.PISInfoPhoneFactory;
import com.renvotia.renvotia_android_sdk.CoreEngine.NotificationDisplay.PISNotificationsViewFragment;
import com.renvotia.renvotia_android_sdk.CoreEngine.ScanBeacon.PISScanBeaconFactory;
import com.renvotia.renvotia_android_sdk.CoreEngine.Settings.bo.PISCoreEngineSettings;
import com.renvotia.renvotia_android_sdk.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentSkipListMap;

import unnamed.DateTimeUtils;
import unnamed.LogMessageBuilder;
import unnamed.NotificationCallbackSender;
import unnamed.NotifText;
import unnamed.NotificationHelper;
import unnamed.NotificationHistory;
import unnamed.NotificationItem;
import unnamed.NotificationLogCallbackSender;
import unnamed.Beacon;
import unnamed.LocationFix;
import unnamed.PositionManager;
import unnamed.ScheduledNotification;
import unnamed.StoragePaths;

/**
 * Acts as both a PositionListener and a ScanListener, but only notifyNewPosition and
 * notifyRawIBeaconFound among those callbacks do any work.
 */
public class PISNotificationFactory implements PositionManager.PositionListener, PISScanBeaconFactory.ScanListener
{
    private static final String TAG = PISNotificationFactory.class.getSimpleName();
    /**
     * Created when the class loads, so getInstance never returns null, and the private constructor
     * keeps it the only instance.
     */
    private static PISNotificationFactory instance = new PISNotificationFactory();

    /**
     * Non-static inner receiver, so it calls back into the factory that built it; init creates it
     * once and registers it with the local broadcast manager using the intent filter that
     * PISNotificationIService supplies.
     */
    public class PISGeoCoreNotificationIServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            // Only the loaded action is handled, and other broadcasts are ignored; the constant
            // comes first in equals, so a null action simply fails the test.
            if ("com.renvotia.CoreEngine.GeoCoreNotification.NOTIFICATIONS_LOADED".equals(action))
            {
                Log.d(TAG, "PIS (intern) number of notifications:"+PISNotificationFactory.instance.notificationItems.size());

                // Rewrites the files and then notifies the loaded listeners, so listeners hear of
                // a load only after the item list is set and the write raises no IOException.
                saveNotifications();
            }
        }

        @Override
        public IBinder peekService(Context myContext, Intent service)
        {
            return super.peekService(myContext, service);
        }
    }

    /**
     * Callbacks a client can receive: notifyPISNotification once per firing, notifyChecked after a
     * check pass that fired at least one notification, and notifyNotificationsLoaded after the
     * loaded lists are saved.
     */
    public interface NotificationListener
    {
        public void notifyNotificationsLoaded();
        public void notifyPISNotification(NotificationItem notification);
        public void notifyChecked();
    }

    /**
     * The one listener set by setListener; it gets notifyPISNotification and
     * notifyNotificationsLoaded without the resumed test applied to map listeners, and it never
     * gets notifyChecked.
     */
    private NotificationListener listener = null;
    /**
     * The list that all three checks iterate; setNotifications replaces it with a fresh copy, and
     * release clears it and drops it.
     */
    private ArrayList<NotificationItem> notificationItems = null;
    /**
     * Lookup by notification id built alongside the list; a later item with the same id replaces
     * an earlier one here, while both stay in the list.
     */
    private Map<String, NotificationItem> notificationsById = null;
    private ArrayList<NotifText> langNotifications = null;
    /**
     * Named listeners keyed by name; adding under a name already present replaces the earlier
     * listener.
     */
    private Map<String, NotificationListener> listeners = null;
    /**
     * Delay before the next refresh. The default here is 3600 × 1000 = 3,600,000 ms, and it is
     * overwritten from the update settings each time startUpdateTimer finds scheduling enabled.
     */
    private long updateIntervalMillis = 3600*1000;
    /**
     * Milliseconds per unit; both timers multiply their configured values by it.
     */
    private long timeUnitMillis = 1000;
    private TimerTask updateTask = null;
    private Timer updateTimer = null;
    /**
     * Period of the time-event check in units of timeUnitMillis: 60 × 1000 gives a first run after
     * 60,000 ms and another every 60,000 ms after that.
     */
    private long timeEventPeriodSeconds = 60;
    private TimerTask timeEventTask = null;
    private Timer timeEventTimer = null;
    /**
     * Per-notification record of the last trigger date and an enabled flag, read with getStatus
     * and written with saveStatus; init creates it once and release drops it.
     */
    private NotificationHistory notificationHistory = null;
    private Context context = null;
    /**
     * Kept so that init registers only one receiver, however often it is called.
     */
    private PISGeoCoreNotificationIServiceReceiver receiver = null;

    private PISNotificationFactory()
    {
    }

    /**
     * Returns the eager singleton; the instance exists before init, but its fields stay empty
     * until init runs.
     */
    public static PISNotificationFactory getInstance()
    {
        return instance;
    }

    /**
     * Sends a fired notification to each named listener in key order. A
     * PISNotificationsViewFragment is skipped unless it is resumed, and every other listener
     * always gets the call. A null item, or a map that init has not created yet, makes this do
     * nothing.
     */
    private void notifyNotification(NotificationItem item)
    {
        if ((listeners != null)&&(item != null))
        {
            for (NotificationListener listener : listeners.values())
            {
                if(listener != null)
                {
                    if(listener instanceof PISNotificationsViewFragment)
                    {
                        if(((PISNotificationsViewFragment) listener).isResumed())
                            listener.notifyPISNotification(item);
                    }
                    else
                        listener.notifyPISNotification(item);
                }
            }
        }
    }

    /**
     * Fires notifications that have no beacon pack, for a new position. Each one needs points and
     * a date window that holds the current time in the app's GMT. It also needs an enabled or
     * absent history record, must pass isActiveAt for its last trigger date, and must pass
     * isAllowedAt for the position. notifyChecked goes out once at the end if anything fired.
     */
    private void notifyPosition(LocationFix pos)
    {
        boolean checked = false;

        // Settings are read fresh from preferences on every call, so a change takes effect on the
        // next position without another init.
        PISCoreEngineSettings settings = PISCoreEngineSettings.getFromPreferences(context);

        if ((notificationItems != null)&&(settings != null))
        {
            if((notificationItems.size() > 0)&&(settings.get_appSettings() != null))
            {
                Log.i(TAG, "PIS (intern) nb Notification size:" + notificationItems.size());

                for (NotificationItem notif : notificationItems)
                {
                    if (!notif.getType().equals("TIME_EVENT"))//l'évènement est de type carto
                    {
                        // noBeaconPack is true when the pack is null, empty or blank, so this
                        // method only matches notifications with no beacon pack; those with a pack
                        // are matched by checkBeacons.
                        boolean noBeaconPack = (notif.getPackBeacons() == null) ? true : (notif.getPackBeacons().isEmpty() || notif.getPackBeacons().trim().equals("")) ? true : false;//Pas de BeaconPack ou ct le master
                        if (noBeaconPack)
                        {
                            Log.i(TAG, "PIS (intern) Notification Carto 1:" + notif.getNotifId()+" GMT:"+settings.get_appSettings().getAppGMT());
                            // A notification missing points or either date is skipped; an empty
                            // point list still passes here and is handled below as a match on
                            // place only.
                            if ((notif.getPoints() != null)&&(notif.getStartDate() != null)&&(notif.getEndDate() != null))
                            {
                                // The window is tested against the current time in the app's GMT
                                // setting, not the device zone.
                                Date currentTime = DateTimeUtils.currentDateIn(settings.get_appSettings().getAppGMT());
                                Log.i(TAG, "PIS (intern) Notification Carto 1 1:" + notif.getStartDate()+" GMT:"+settings.get_appSettings().getAppGMT());
                                // Both bounds are exclusive, so at exactly the start or end
                                // instant the notification does not fire.
                                if (currentTime.after(notif.getStartDate()))
                                {

                                    if (currentTime.before(notif.getEndDate()))
                                    {
                                        ScheduledNotification scheduledNotif =null;
                                        // A null status means the notification has no record yet,
                                        // which counts as allowed with no last launch.
                                        scheduledNotif=notificationHistory.getStatus(notif.getNotifId());

                                        Date lastLaunch = null;
                                        boolean allowed = true;

                                        if (scheduledNotif != null)
                                        {
                                            lastLaunch = scheduledNotif.getTriggerDate();
                                            // A disabled record blocks the notification outright,
                                            // and nothing is saved for it on this pass.
                                            allowed = scheduledNotif.isEnabled();
                                        }

                                        if (allowed)
                                        {
                                            Log.i(TAG, "PIS (intern) Notification Carto 2:" + notif.getNotifId() + " last launch:" + ((scheduledNotif != null) ? lastLaunch.toString() : "null")+" GMT:"+settings.get_appSettings().getAppGMT());
                                            // isActiveAt receives the last trigger date, which is
                                            // null when the notification never fired, and decides
                                            // whether it may fire again now.
                                            boolean date_valid = notif.isActiveAt(lastLaunch,settings.get_appSettings().getAppGMT());
                                            if (date_valid)
                                            {
                                                boolean place_valid = notif.isAllowedAt(pos);
                                                if (place_valid)
                                                {
                                                    // With points, the position must share a floor alias
                                                    // with a point (compared without case) and lie
                                                    // within the notification's distance of it. The
                                                    // first point that passes ends the search, so one
                                                    // position fires a notification at most once per
                                                    // pass.
                                                    if (notif.getPoints().size() > 0)
                                                    {
                                                        for (LocationFix point : notif.getPoints())
                                                        {
                                                            if (pos.get_aliasfloor().equalsIgnoreCase(point.get_aliasfloor()))
                                                            {
                                                                Log.i(TAG, "PIS (intern) Notification Carto 4:" + notif.getNotifId() + " distance:" + pos.get_distance(point,settings.get_appSettings().getMapZone()) + " last launch:" + ((scheduledNotif != null) ? lastLaunch.toString() : "null")+" GMT:"+settings.get_appSettings().getAppGMT());
                                                                // The distance is measured with the map zone from
                                                                // settings, and passesDistance applies the
                                                                // notification's own threshold to it.
                                                                if (notif.passesDistance(pos.get_distance(point,settings.get_appSettings().getMapZone())))
                                                                {
                                                                    // saveStatus records the firing and returns the
                                                                    // updated record; a null return means nothing is
                                                                    // dispatched, yet the point loop still ends at the
                                                                    // break below.
                                                                    scheduledNotif =notificationHistory.saveStatus(notif,scheduledNotif,settings.get_appSettings().getAppGMT(),true);
                                                                    if (scheduledNotif!=null)
                                                                    {
                                                                        // The single listener set through setListener and
                                                                        // the listeners in the map are both told of a fired
                                                                        // notification.
                                                                        if (listener != null)
                                                                        {
                                                                            listener.notifyPISNotification(notif);
                                                                        }
                                                                        notifyNotification(notif);
                                                                        // Only when the resource integer
                                                                        // PISLocalNotificationHandleByPIS is 1 does this
                                                                        // class post the system notification itself, and
                                                                        // isDisplayNotif can still turn that off for each
                                                                        // notification; any other value skips posting here.
                                                                        if (context.getResources().getInteger(R.integer.PISLocalNotificationHandleByPIS)==1)
                                                                        {
                                                                            if (notif.isDisplayNotif())
                                                                            {
                                                                                NotificationHelper.showNotification(context, scheduledNotif.parseIdNumber(), notif);
                                                                            }
                                                                        }

                                                                        //destination Url
                                                                        if ((notif.getDestinationUrl() != null)&&(notif.getDestinationUrl().trim().length() > 0)&&(!notif.getDestinationUrl().isEmpty()))
                                                                            NotificationCallbackSender.getInstance().sendNotificationCallback(notif.getDestinationUrl(), notif.getNotifId());

                                                                        //LogCallback
                                                                        if((settings.get_logSettings() != null)&&(settings.get_logSettings().getUrl() != null)&&((!settings.get_logSettings().getUrl().isEmpty()))&&(settings.get_logSettings().getUrl().trim().length() > 0))
                                                                        {
                                                                            // The log URL from settings has its placeholders
                                                                            // filled by LogMessageBuilder and is sent with the
                                                                            // notification id; like the destination callback
                                                                            // above, it goes out only when the URL is not blank.
                                                                            NotificationLogCallbackSender.getInstance().sendNotificationLogCallback(LogMessageBuilder.getInstance().replacePlaceholders(settings.get_logSettings().getUrl()), notif.getNotifId());
                                                                            checked = true;
                                                                        }
                                                                        // checked is set whether or not a log URL exists, so
                                                                        // the assignment inside the branch above changes
                                                                        // nothing.
                                                                        checked=true;
                                                                    }
                                                                    // Leaves the point loop once the distance test
                                                                    // passes, even when saveStatus returned null.
                                                                    break;

                                                                }
                                                            }
                                                        }
                                                    }
                                                    else
                                                    {
                                                        // With no points, the notification fires on the date
                                                        // and place checks alone, since there is no distance
                                                        // to test.
                                                        scheduledNotif =notificationHistory.saveStatus(notif,scheduledNotif,settings.get_appSettings().getAppGMT(),true);
                                                        if (scheduledNotif!=null)
                                                        {
                                                            if (listener != null)
                                                            {
                                                                listener.notifyPISNotification(notif);
                                                            }
                                                            notifyNotification(notif);
                                                            if (context.getResources().getInteger(R.integer.PISLocalNotificationHandleByPIS)==1)
                                                            {
                                                                if (notif.isDisplayNotif())
                                                                {
                                                                    NotificationHelper.showNotification(context, scheduledNotif.parseIdNumber(), notif);
                                                                }
                                                            }

                                                            //destination Url
                                                            if ((notif.getDestinationUrl() != null)&&(notif.getDestinationUrl().trim().length() > 0)&&(!notif.getDestinationUrl().isEmpty()))
                                                                NotificationCallbackSender.getInstance().sendNotificationCallback(notif.getDestinationUrl(), notif.getNotifId());

                                                            //LogCallback
                                                            if((settings.get_logSettings() != null)&&(settings.get_logSettings().getUrl() != null)&&((!settings.get_logSettings().getUrl().isEmpty())&&(settings.get_logSettings().getUrl().trim().length() > 0)))
                                                            {
                                                                NotificationLogCallbackSender.getInstance().sendNotificationLogCallback(LogMessageBuilder.getInstance().replacePlaceholders(settings.get_logSettings().getUrl()), notif.getNotifId());
                                                                checked = true;
                                                            }
                                                            checked = true;
                                                        }
                                                    }
                                                }
                                                else
                                                {
                                                    // When isAllowedAt rejects the position, the status
                                                    // is still saved with false, so the history records
                                                    // the miss; no listener or callback is told.
                                                    scheduledNotif=notificationHistory.saveStatus(notif, scheduledNotif,settings.get_appSettings().getAppGMT(),false);
                                                    if (scheduledNotif!=null)
                                                        Log.i("TEST",scheduledNotif.toString());
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Map listeners hear notifyChecked once per pass, not once per fired notification; the
        // single listener is not told.
        if(checked)
            notifyListenersChecked();
    }

    /**
     * Ties the factory to a context and starts it, and always returns true. Calling it again keeps
     * the history and receiver, but both timers are stopped and rescheduled because each start
     * method cancels its earlier timer.
     */
    public boolean init(Context myContext)
    {
        context = myContext;

        PISInfoPhoneFactory.getInstance().initialize(context);

        if (notificationHistory == null)
            notificationHistory = new NotificationHistory(context);

        if(receiver == null)
        {
            // The receiver is stored on and read from the shared instance, and it is registered
            // for the intent filter that PISNotificationIService builds.
            instance.setReceiver(new PISGeoCoreNotificationIServiceReceiver());
            LocalBroadcastManager.getInstance(context).registerReceiver(instance.getReceiver(), PISNotificationIService.createIntentFilter());
        }

        // Each init replaces the map, so listeners added before an earlier init are dropped, and
        // addListener calls made before the first init are ignored. The sorted map calls listeners
        // in name order.
        listeners = new ConcurrentSkipListMap<String, NotificationListener>();

        // Both calls need the context stored above. refreshNotifications requests data and
        // schedules the next refresh, and startTimeEvents begins the periodic time-event check.
        refreshNotifications();
        startTimeEvents();

        return true;
    }

    private void setReceiver(PISGeoCoreNotificationIServiceReceiver aReceiver)
    {
        receiver = aReceiver;
    }

    /**
     * Fires notifications that have a beacon pack, from a raw scan. Each one needs a non-blank
     * pack, no outside event, a date window holding the current time, an enabled or absent history
     * record and a pass from isActiveAt. Then a beacon named in the pack must pass the distance
     * test, or the master beacon must pass it when the pack is ALL.
     */
    private void checkBeacons(ArrayList<Beacon> beaconList)
    {
        Log.i(TAG, "PIS (intern) Notification nb beacon Raw:" + beaconList.size());
        boolean checked = false;

        PISCoreEngineSettings settings = PISCoreEngineSettings.getFromPreferences(context);

        // Unlike notifyPosition, this check also requires a context.
        if ((context != null)&&(notificationItems != null)&&(settings != null))
        {
            if((beaconList != null)&&(notificationItems.size() > 0))
            {
                if(settings.get_appSettings() != null)
                {
                    // Needs a non-empty list; notifyRawIBeaconFound only calls this with at least
                    // one beacon. The master is built from the first beacon in scan order.
                    Beacon master = new Beacon(beaconList.get(0));

                    for (NotificationItem notif : notificationItems)
                    {
                        if(!notif.getType().equals("TIME_EVENT"))//l'évènement est de type carto
                        {
                            // A notification with an outside event never matches here, whatever
                            // its pack.
                            if ((notif.getPackBeacons() != null) &&(notif.getOutsideEvent() == null))
                            {
                                if (!notif.getPackBeacons().isEmpty() && !notif.getPackBeacons().trim().equals(""))
                                {

                                    if((notif.getStartDate() != null)&&(notif.getEndDate() != null))
                                    {
                                        Date currentTime = DateTimeUtils.currentDateIn(settings.get_appSettings().getAppGMT());
                                        if (currentTime.after(notif.getStartDate()))
                                        {
                                            if (currentTime.before(notif.getEndDate()))
                                            {
                                                ScheduledNotification scheduledNotif = notificationHistory.getStatus(notif.getNotifId());

                                                Date lastLaunch = null;
                                                boolean allowed = true;

                                                if (scheduledNotif != null)
                                                {
                                                    lastLaunch = scheduledNotif.getTriggerDate();
                                                    allowed = scheduledNotif.isEnabled();
                                                }

                                                Log.i(TAG, "PIS (intern) Notification Radio:" + notif.getNotifId() + " last launch:" + ((scheduledNotif != null) ? lastLaunch.toString() : "null")+" GMT:"+settings.get_appSettings().getAppGMT());
                                                // A disabled record or a failed isActiveAt skips the
                                                // notification before any beacon is looked at.
                                                if ((allowed)&&(notif.isActiveAt(lastLaunch,settings.get_appSettings().getAppGMT())))
                                                {
                                                    // A pack of ALL, in any letter case, matches on the
                                                    // master beacon alone; any other pack is read as a
                                                    // comma-separated list of labels.
                                                    if (!notif.getPackBeacons().equalsIgnoreCase("ALL"))
                                                    {
                                                        // Entries are not trimmed, so in a pack written "b1,
                                                        // b2" the second entry is " b2" with its leading
                                                        // space, and it matches no beacon labelled "b2".
                                                        String[] packBeacons = notif.getPackBeacons().split(",");
                                                        // Beacons are tried in scan order. One whose label
                                                        // is in the pack but fails the distance test does
                                                        // not end the search; the first one that passes
                                                        // does.
                                                        for (Beacon beacon : beaconList)
                                                        {
                                                            boolean found = false;
                                                            for (String beaconName : packBeacons)
                                                            {
                                                                if (beaconName.equalsIgnoreCase(beacon.getLabel()))
                                                                {
                                                                    found = true;
                                                                    break;
                                                                }
                                                            }
                                                            if (found)
                                                            {
                                                                Log.i(TAG, "PIS (intern) Notification Radio:" + notif.getNotifId() + " dist:" + beacon.estimateProximity());

                                                                // The beacon's estimateProximity value is the
                                                                // distance given to passesDistance.
                                                                if (notif.passesDistance(beacon.estimateProximity()))
                                                                {
                                                                    // As in the position check, a null record from
                                                                    // saveStatus means no dispatch, but the break below
                                                                    // still ends the beacon loop.
                                                                    scheduledNotif = notificationHistory.saveStatus(notif, scheduledNotif,settings.get_appSettings().getAppGMT(),true);
                                                                    if (scheduledNotif!=null)
                                                                    {
                                                                        if (listener != null)
                                                                        {
                                                                            listener.notifyPISNotification(notif);
                                                                        }
                                                                        notifyNotification(notif);
                                                                        // Here checked is set before the display and the
                                                                        // callbacks, but only when saveStatus returned a
                                                                        // record.
                                                                        checked = true;
                                                                        if (context.getResources().getInteger(R.integer.PISLocalNotificationHandleByPIS)==1)
                                                                        {
                                                                            if (notif.isDisplayNotif())
                                                                            {
                                                                                NotificationHelper.showNotification(context, scheduledNotif.parseIdNumber(), notif);
                                                                            }
                                                                        }

                                                                        //destination Url
                                                                        if ((notif.getDestinationUrl() != null)&&(notif.getDestinationUrl().trim().length() > 0)&&(!notif.getDestinationUrl().isEmpty()))
                                                                            NotificationCallbackSender.getInstance().sendNotificationCallback(notif.getDestinationUrl(), notif.getNotifId());

                                                                        //LogCallback
                                                                        if((settings.get_logSettings() != null)&&(settings.get_logSettings().getUrl() != null)&&((!settings.get_logSettings().getUrl().isEmpty())&&(settings.get_logSettings().getUrl().trim().length() > 0)))
                                                                        {
                                                                            NotificationLogCallbackSender.getInstance().sendNotificationLogCallback(LogMessageBuilder.getInstance().replacePlaceholders(settings.get_logSettings().getUrl()), notif.getNotifId());
                                                                            checked = true;
                                                                        }
                                                                    }
                                                                    // At most one firing per notification per scan.
                                                                    break;
                                                                }
                                                            }
                                                        }
                                                    }
                                                    else//ALL
                                                    {
                                                        if (master != null)
                                                        {
                                                            Log.i(TAG, "PIS (intern) Notification Radio:" + notif.getNotifId() + " dist:" + master.estimateProximity());
                                                            // Only the master's proximity counts for ALL, so no
                                                            // other beacon in the scan can make the notification
                                                            // fire.
                                                            if (notif.passesDistance(master.estimateProximity()))
                                                            {
                                                                scheduledNotif=notificationHistory.saveStatus(notif, scheduledNotif,settings.get_appSettings().getAppGMT(),true);
                                                                if (scheduledNotif!=null)
                                                                {
                                                                    if (listener != null)
                                                                    {
                                                                        listener.notifyPISNotification(notif);
                                                                    }
                                                                    notifyNotification(notif);
                                                                    checked = true;
                                                                    if (context.getResources().getInteger(R.integer.PISLocalNotificationHandleByPIS)==1)
                                                                    {
                                                                        if (notif.isDisplayNotif())
                                                                        {
                                                                            NotificationHelper.showNotification(context, scheduledNotif.parseIdNumber(), notif);
                                                                        }
                                                                    }

                                                                    //destination Url
                                                                    if ((notif.getDestinationUrl() != null)&&(notif.getDestinationUrl().trim().length() > 0)&&(!notif.getDestinationUrl().isEmpty()))
                                                                        NotificationCallbackSender.getInstance().sendNotificationCallback(notif.getDestinationUrl(), notif.getNotifId());

                                                                    //LogCallback
                                                                    if((settings.get_logSettings() != null)&&(settings.get_logSettings().getUrl() != null)&&((!settings.get_logSettings().getUrl().isEmpty())&&(settings.get_logSettings().getUrl().trim().length() > 0)))
                                                                    {
                                                                        NotificationLogCallbackSender.getInstance().sendNotificationLogCallback(LogMessageBuilder.getInstance().replacePlaceholders(settings.get_logSettings().getUrl()), notif.getNotifId());
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // As with the position check, there is one notifyChecked per scan that fired anything.
        if(checked)
            notifyListenersChecked();
    }

    /**
     * Calls map listeners only, with the same resumed-fragment rule as notifyNotification.
     */
    private void notifyListenersChecked()
    {
        if (listeners != null)
        {
            for (NotificationListener listener : listeners.values())
            {
                if(listener != null)
                {
                    if(listener instanceof PISNotificationsViewFragment)
                    {
                        if(((PISNotificationsViewFragment) listener).isResumed())
                            listener.notifyChecked();
                    }
                    else
                        listener.notifyChecked();
                }
            }
        }
    }

    /**
     * Calls map listeners only; saveNotifications tells the single listener itself just before
     * calling this.
     */
    private void notifyListenersLoaded()
    {
        if (listeners != null)
        {
            for (NotificationListener listener : listeners.values())
            {
                if(listener != null)
                {
                    if(listener instanceof PISNotificationsViewFragment)
                    {
                        if(((PISNotificationsViewFragment) listener).isResumed())
                            listener.notifyNotificationsLoaded();
                    }
                    else
                        listener.notifyNotificationsLoaded();
                }
            }
        }
    }

    /**
     * Rewrites two JSON array files under the app's external files directory. notifications.json
     * comes from the item list, and notifications-<language>.json comes from the text list, named
     * with the default locale's language code, for example notifications-fr.json for French. Each
     * block runs only if its list is set, and a failure in the first does not stop the second.
     */
    private void saveNotifications()
    {

        if((context != null)&&(instance.notificationItems != null))
        {
            // StoragePaths.ROOT_DIR is appended as a subfolder. createNewFile throws IOException
            // if that folder is missing, which lands in the catch below and skips the listeners.
            String path = context.getExternalFilesDir(null)+StoragePaths.ROOT_DIR;
            File fileTarget = new File(path+"/notifications.json");
            OutputStream writer = null;
            try
            {
                // The old file is deleted and a new one created, so if creation fails the file is
                // left absent and nothing is written.
                if (fileTarget.exists())
                    fileTarget.delete();

                if (fileTarget.createNewFile())
                {
                    writer = new BufferedOutputStream(new FileOutputStream(fileTarget));
                    // Items are joined by commas with none after the last one: two items give
                    // [a,b], and an empty list gives []. Each item supplies its own JSON through
                    // toJsonString, turned into bytes with the platform default charset.
                    writer.write("[".getBytes());
                    if(instance.notificationItems.size() > 0)
                    {
                        for(int i = 0; i < instance.notificationItems.size(); i++)
                        {
                            if(i < instance.notificationItems.size()-1)
                                writer.write((instance.notificationItems.get(i).toJsonString()+",").getBytes());
                            else
                                writer.write((instance.notificationItems.get(i).toJsonString()).getBytes());
                        }
                    }
                    writer.write("]".getBytes());
                    // Closed here so the data is flushed before listeners are told; the finally
                    // block closes it again.
                    writer.close();

                    Log.d(TAG, "PIS (intern) Notifications saved");
                }
                // Listeners are told even when createNewFile returned false and nothing was
                // written, but not after an IOException.
                if (listener != null)
                    listener.notifyNotificationsLoaded();
                notifyListenersLoaded();
            }
            catch (IOException e)
            {
                e.printStackTrace();
                Log.e(TAG, "PIS (intern) Error saving Notifications");
            }
            finally
            {
                if (writer != null)
                    try { writer.close(); } catch (IOException e) { e.printStackTrace(); }
            }
        }

        if ((context != null)&&(instance.langNotifications != null))
        {
            String path = context.getExternalFilesDir(null)+StoragePaths.ROOT_DIR;
            File fileTarget = new File(path+"/notifications-"+Locale.getDefault().getLanguage()+".json");
            OutputStream writer = null;
            try
            {
                if (fileTarget.exists())
                    fileTarget.delete();

                if (fileTarget.createNewFile())
                {
                    writer = new BufferedOutputStream(new FileOutputStream(fileTarget));
                    writer.write("[".getBytes());
                    if(instance.langNotifications.size() > 0)
                    {
                        for(int i = 0; i < instance.langNotifications.size(); i++)
                        {
                            // Same comma joining as the item file, using each text's toJson.
                            if(i < instance.langNotifications.size()-1)
                                writer.write((instance.langNotifications.get(i).toJson()+",").getBytes());
                            else
                                writer.write((instance.langNotifications.get(i).toJson()).getBytes());
                        }
                    }
                    writer.write("]".getBytes());
                    writer.close();
                    Log.d(TAG, "PIS (intern) Notifications Lang saved");
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
                Log.e(TAG, "PIS (intern) Error saving Notifications Lang ");
            }
            finally
            {
                if (writer != null)
                    try { writer.close(); } catch (IOException e) { e.printStackTrace(); }
            }
        }
    }

    /**
     * Schedules one refresh after the configured interval. The task calls refreshNotifications,
     * which calls this method again, so refreshes repeat as a chain of one-shot timers rather than
     * a fixed-rate one. If settings are missing, scheduling is off or the interval is zero or
     * less, the earlier timer is still cancelled and the chain stops.
     */
    private void startUpdateTimer()
    {
        // Cancelling first keeps at most one refresh pending, however often this runs.
        stopUpdateTimer();

        if(getContext() != null)
        {
            PISCoreEngineSettings settings = PISCoreEngineSettings.getFromPreferences(context);
            if(settings != null)
            {
                if((settings.get_updateSettings() != null)&&(settings.get_updateSettings().isNotificationsUpdateScheduled())&&(settings.get_updateSettings().getNotificationsUpdateInterval() > 0))
                {
                    if (updateTask == null)
                    {
                        updateTask = new TimerTask()
                        {
                            @Override
                            public void run()
                            {
                                Log.i(TAG, "lancement chargement notifications");
                                // Runs on the timer's own thread. Its call back into
                                // startUpdateTimer cancels this same timer, which lets the running
                                // task finish while a new Timer takes over.
                                refreshNotifications();
                            }
                        };
                    }

                    if (updateTask != null)
                    {
                        // The setting is multiplied by timeUnitMillis, so 900 becomes 900 × 1000 =
                        // 900,000 ms. The cast to long comes before the multiply, so a large
                        // setting does not overflow int.
                        updateIntervalMillis = ((long) settings.get_updateSettings().getNotificationsUpdateInterval() * timeUnitMillis);
                        Log.i(TAG, "lancement chargement interval:" + updateIntervalMillis);
                        if (updateIntervalMillis > 0)
                        {
                            if (updateTimer == null)
                                updateTimer = new Timer();

                            // schedule with a delay and no period runs the task once.
                            updateTimer.schedule(updateTask, updateIntervalMillis);
                        }
                    }
                }
            }
        }
    }

    /**
     * Does nothing unless a task exists. A cancelled Timer cannot take new tasks, so both fields
     * are cleared and the next start builds fresh ones.
     */
    private void stopUpdateTimer()
    {
        if(updateTask != null)
        {
            updateTask.cancel();
            if (updateTimer != null)
            {
                updateTimer.cancel();
                updateTimer.purge();
            }

            updateTask = null;
            updateTimer = null;
        }
    }

    /**
     * Starts the repeating time-event check after stopping any earlier one, so repeated calls
     * never stack timers.
     */
    private void startTimeEventTimer()
    {
        stopTimeEventTimer();

        if(getContext() != null)
        {
            if (timeEventTask == null)
            {
                timeEventTask = new TimerTask()
                {
                    @Override
                    public void run()
                    {
                        Log.i(TAG, "check Time Event notifications");
                        checkTimeEvents();
                    }
                };
            }

            if (timeEventTask != null)
            {
                Log.i(TAG, "lancement chargement interval:" + timeEventPeriodSeconds);
                if (timeEventPeriodSeconds > 0)
                {
                    if (timeEventTimer == null)
                        timeEventTimer = new Timer();

                    // scheduleAtFixedRate keeps the start times on a fixed grid: with the
                    // defaults, the first run comes after 60,000 ms and then one every 60,000 ms,
                    // and late runs are caught up in quick succession.
                    timeEventTimer.scheduleAtFixedRate(timeEventTask, timeEventPeriodSeconds * timeUnitMillis, timeEventPeriodSeconds * timeUnitMillis);
                }
            }
        }
    }

    private void stopTimeEventTimer()
    {
        if(timeEventTask != null)
        {
            timeEventTask.cancel();
            if (timeEventTimer != null)
            {
                timeEventTimer.cancel();
                timeEventTimer.purge();
            }

            timeEventTask = null;
            timeEventTimer = null;
        }
    }

    /**
     * Fires TIME_EVENT notifications with no place or distance test, only the date window, the
     * history record and isActiveAt. It is synchronized with release, so a tick and a release
     * never overlap; notifyPosition and checkBeacons take no lock.
     */
    private synchronized void checkTimeEvents()
    {
        boolean checked = false;
        PISCoreEngineSettings settings = PISCoreEngineSettings.getFromPreferences(context);

        if ((notificationItems != null)&&(settings != null))
        {
            if((notificationItems.size() > 0)&&(settings.get_appSettings() != null))
            {
                Log.i(TAG, "PIS (intern) nb Notification size:" + notificationItems.size());

                for (NotificationItem notif : notificationItems)
                {
                    if (notif.getType().equals("TIME_EVENT"))
                    {
                        // The current time is taken again for each notification, in the app's GMT.
                        Date currentTime = DateTimeUtils.currentDateIn(settings.get_appSettings().getAppGMT());

                        // Missing dates skip the notification, and the start bound is exclusive,
                        // as in the other checks.
                        if ((notif.getStartDate() != null)&&(notif.getEndDate() != null)&&(currentTime.after(notif.getStartDate())))
                        {
                            if (currentTime.before(notif.getEndDate()))
                            {
                                ScheduledNotification scheduledNotif=notificationHistory.getStatus(notif.getNotifId());

                                Date lastLaunch = null;
                                boolean allowed = true;

                                if (scheduledNotif != null)
                                {
                                    lastLaunch = scheduledNotif.getTriggerDate();
                                    allowed = scheduledNotif.isEnabled();
                                }

                                if (allowed)
                                {
                                    boolean date_valid = notif.isActiveAt(lastLaunch,settings.get_appSettings().getAppGMT());
                                    if (date_valid)
                                    {
                                        // A null record from saveStatus means this notification is
                                        // not dispatched and does not count toward checked.
                                        scheduledNotif =notificationHistory.saveStatus(notif,scheduledNotif,settings.get_appSettings().getAppGMT(),true);
                                        if (scheduledNotif!=null)
                                        {
                                            if (listener != null)
                                            {
                                                listener.notifyPISNotification(notif);
                                            }
                                            notifyNotification(notif);
                                            if (context.getResources().getInteger(R.integer.PISLocalNotificationHandleByPIS)==1)
                                            {
                                                if (notif.isDisplayNotif())
                                                {
                                                    NotificationHelper.showNotification(context, scheduledNotif.parseIdNumber(), notif);
                                                }
                                            }

                                            //destination Url
                                            if ((notif.getDestinationUrl() != null)&&(notif.getDestinationUrl().trim().length() > 0)&&(!notif.getDestinationUrl().isEmpty()))
                                                NotificationCallbackSender.getInstance().sendNotificationCallback(notif.getDestinationUrl(), notif.getNotifId());

                                            //LogCallback
                                            if((settings.get_logSettings() != null)&&(settings.get_logSettings().getUrl() != null)&&((!settings.get_logSettings().getUrl().isEmpty())&&(settings.get_logSettings().getUrl().trim().length() > 0)))
                                            {
                                                NotificationLogCallbackSender.getInstance().sendNotificationLogCallback(LogMessageBuilder.getInstance().replacePlaceholders(settings.get_logSettings().getUrl()), notif.getNotifId());
                                                checked = true;
                                            }
                                            checked=true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        if(checked)
            notifyListenersChecked();
    }

    /**
     * Returns null for a null or blank id and before setNotifications has built the map; otherwise
     * it does an exact, case-sensitive lookup.
     */
    public NotificationItem getNotificationById(String notifId)
    {
        NotificationItem ret = null;

        if((notifId != null)&&(notificationsById != null)&&(notifId.trim().length() > 0))
            ret = notificationsById.get(notifId);

        return ret;
    }

    public Context getContext()
    { return context; }



    //******************************************
    // Listener
    //******************************************

    public void setListener(NotificationListener aListener)
    { listener = aListener; }

    /**
     * Needs a non-blank name, a non-null listener and a map created by init; otherwise the call is
     * dropped without notice. Reusing a name replaces that listener.
     */
    public void addListener(String name, NotificationListener listener)
    {
        if(( listener != null)&&(name != null) && (listeners != null)&&(name.trim().length() > 0))
            listeners.put(name, listener);
    }

    /**
     * Null or blank names, and calls made before init, are ignored.
     */
    public void removeListener(String name)
    {
        if((name != null)&&(listeners != null)&&(name.trim().length() > 0))
            listeners.remove(name);
    }

    //******************************************
    // Callbacks
    //******************************************
    private PISGeoCoreNotificationIServiceReceiver getReceiver()
    {
        return receiver;
    }

    //******************************************
    // Core Methods
    //******************************************

    public void setNotifications(ArrayList<NotificationItem> list)
    {
        // The list is copied, so later changes to the caller's list do not reach the checks; a
        // null list makes the ArrayList constructor throw.
        notificationItems = new ArrayList<>(list);

        // The id map is rebuilt from scratch, and with duplicate ids the last item wins here.
        notificationsById = new TreeMap<String, NotificationItem>();
        for (NotificationItem item : notificationItems)
        {
            notificationsById.put(item.getNotifId(), item);
        }
    }

    public void setLangNotifications(ArrayList<NotifText> list)
    { langNotifications = new ArrayList<>(list); }

    /**
     * True once init has stored a context; release does not clear the context, so this stays true
     * afterwards.
     */
    public boolean isReady()
    { return (getContext() != null); }

    /**
     * Stops only the refresh timer and drops the history and the item list. The time-event timer,
     * the receiver, the listeners, the id map and the text list are left in place. Both fields end
     * null, so the result is true in every case.
     */
    public synchronized boolean release(Context myContext)
    {
        stopUpdateTimer();

        if (notificationHistory != null)
            notificationHistory = null;

        if (notificationItems != null)
        {
            // The list is the class's own copy from setNotifications, so clearing it leaves the
            // caller's list untouched.
            notificationItems.clear();
            notificationItems = null;
        }
        return ((notificationItems == null)&&(notificationHistory == null));
    }

    /**
     * Asks PISNotificationIService to load notifications and schedules the next refresh, and does
     * nothing before init. It always returns false, so the result says nothing about success.
     */
    public boolean refreshNotifications()
    {
        if(context != null)
        {
            PISNotificationIService.requestNotifications(context);
            startUpdateTimer();
        }
        return false;
    }

    /**
     * Always returns false, and starts the time-event timer only when a context is set.
     */
    public boolean startTimeEvents()
    {
        if(context != null)
        {
            startTimeEventTimer();
        }
        return false;
    }

    /**
     * master and mode are ignored; the position alone drives notifyPosition.
     */
    @Override
    public void notifyNewPosition(LocationFix pos, Beacon master, int mode)
    {
        notifyPosition(pos);
    }

    @Override
    public void notifyNewIBeaconPositionToCollect(LocationFix pos, Beacon master, int mode) {

    }

    @Override
    public void notifyNewIBeaconPosition(LocationFix pos, Beacon master, int mode)
    {
    }

    @Override
    public void notifyNewSystemPosition(LocationFix pos)
    {
    }

    @Override
    public void notifyIBeaconFound(ArrayList<Beacon> beacons, int mode) {

    }

    /**
     * The list is copied before checking, so the scanner's list can change without affecting this
     * pass. An empty scan is skipped, which checkBeacons relies on because it reads the first
     * beacon.
     */
    @Override
    public void notifyRawIBeaconFound(ArrayList<Beacon> beacons)
    {
        if(beacons.size() > 0)
            checkBeacons(new ArrayList<Beacon>(beacons));
    }

    @Override
    public void notifyCollectedIBeaconFound(ArrayList<Beacon> beacons)
    {
    }

    @Override
    public void notifyIBeaconScanQuality(int beaconCount, int avgDistance)
    {

    }
}
