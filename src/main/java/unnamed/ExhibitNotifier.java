/*
 * Matches exhibit notifications against the user's position and against raw beacon scans, and
 * fires each match. start loads every NotificationItem through a NotificationDao built on the
 * exhibit and beacon databases, and builds each item's points with the BeaconDao and the map zone.
 * The position and raw-beacon callbacks then walk that shared list. A match must pass the period,
 * activity and distance rules and is saved by the NotificationDao; only a successful save is shown
 * locally and passed to the external services. start must run before the callbacks do anything,
 * and stop empties the list so later callbacks do nothing.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.renvotia.renvotia_android_sdk.CoreEngine.ScanBeacon.PISScanBeaconFactory;
import com.renvotia.renvotia_android_sdk.CoreEngine.Settings.bo.PISCoreEngineSettings;
import com.renvotia.renvotia_android_sdk.External.MyPISServicesExtFactory;
import com.renvotia.renvotia_android_sdk.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/**
 * exhibit notification which checks positions and raw beacons
 * basic capability
 * - notifying exhibit (with points or with all beacons)
 * - notifying exhibit according to exhibit period & floor & distance rule
 */
public class ExhibitNotifier implements PositionManager.PositionListener,PISScanBeaconFactory.ScanListener{
    private static final String logTag = ExhibitNotifier.class.getSimpleName();
    /**
     * Created eagerly with the class; the private constructor below makes this the only instance.
     */
    private static ExhibitNotifier instance = new ExhibitNotifier();
    private Context context=null;
    //related to exhibit, exhibit map state
    private ExhibitDatabaseHelper exhibitDb = null;
    private AppDatabase beaconDb = null;
    /**
     * Rebuilt on every start from the exhibit and beacon databases; it loads the list and saves
     * matched notifications.
     */
    private NotificationDao exhibitRowDb = null;
    /**
     * Kept across stop, so a later start reuses it to build points.
     */
    private BeaconDao positionEngine = null;
    //exhibit data
    private ArrayList<NotificationItem> notifications=null;

    private ExhibitNotifier() {

    }

    public static ExhibitNotifier getInstance() {
        return instance;
    }
    /**
     * exhibit notification using LocationFix position
     * @param myposition current position of user
     */
    private void checkPositionNotifications(LocationFix myposition){
        // Settings are reread from preferences on every position, so GMT and map zone changes
        // apply without a restart.
        PISCoreEngineSettings myPISCoreEngineSettings = null;
        myPISCoreEngineSettings = PISCoreEngineSettings.getFromPreferences(context);
        if ((this.notifications != null) && (myPISCoreEngineSettings != null) && this.notifications.size() > 0) {
            Log.i(logTag, "PIS (intern) nb Notification Exhib size:" + this.notifications.size());
            for (Iterator<NotificationItem> it_n = this.notifications.iterator(); it_n.hasNext(); ){

                NotificationItem priorCartoNotif = it_n.next();
                // only notifications without pack beacons are checked on position
                boolean doCheck = false;
                // A blank pack list counts as none: for example "  " trims to "" and the item is
                // checked by position.
                if (priorCartoNotif.getPackBeacons() == null) {
                    doCheck = true;
                } else if (priorCartoNotif.getPackBeacons().isEmpty() || priorCartoNotif.getPackBeacons().trim().equals("")) {
                    doCheck = true;
                }
                if (doCheck) {
                    Log.i(logTag, "Exhib notif carto: " + priorCartoNotif.getNotifId() + ":" + priorCartoNotif.getBeaconList());
                    // Points come from buildPoints in start; an item without points is skipped.
                    if ((priorCartoNotif.getPoints() != null) && (myPISCoreEngineSettings.get_appSettings() != null)) {
                        Date now = DateTimeUtils.currentDateIn(myPISCoreEngineSettings.get_appSettings().getAppGMT());
                        Log.i(logTag,"Exhib notif carto: "+priorCartoNotif.getNotifId()+":"+priorCartoNotif.getStartDate().toString());
                        // check notification exhibit period
                        if (now.after(priorCartoNotif.getStartDate()) && now.before(priorCartoNotif.getEndDate())) {
                            Log.i(logTag,"PIS (intern) Notification Exhib Carto:"+priorCartoNotif.getNotifId()+
                                    " last launch:"+(priorCartoNotif.getTriggerDate()!=null ? priorCartoNotif.getTriggerDate().toString() : "null") +
                                    " GMT:"+myPISCoreEngineSettings.get_appSettings().getAppGMT());
                            // Check if Notif is active
                            if (priorCartoNotif.isActiveAt(priorCartoNotif.getTriggerDate(), myPISCoreEngineSettings.get_appSettings().getAppGMT())){
                                // Floors are compared case-insensitively, and the distance to each
                                // same-floor point is computed with the map zone from settings.
                                for (LocationFix point : priorCartoNotif.getPoints()) {
                                    //check floor
                                    if (myposition.get_aliasfloor().equalsIgnoreCase(point.get_aliasfloor())) {
                                        // to trace position parameters
                                        Log.i(logTag,"PIS (intern) Notification Exhib Carto:"+priorCartoNotif.getNotifId()+
                                                " distance:"
                                                +myposition.get_distance(point,myPISCoreEngineSettings.get_appSettings().getMapZone())+
                                                " last launch:"+(priorCartoNotif.getTriggerDate()!=null ? priorCartoNotif.getTriggerDate().toString() : "null") +
                                                " GMT:"+myPISCoreEngineSettings.get_appSettings().getAppGMT());
                                        // check distance
                                        if (priorCartoNotif.passesDistance(myposition.get_distance(point, myPISCoreEngineSettings.get_appSettings().getMapZone()))) {
                                            // Only a successful save leads to a local notification
                                            // and the external callback.
                                            if (exhibitRowDb.saveNotification(priorCartoNotif)) {
                                                // The resource flag must equal 1 for the
                                                // notification to be shown here; any other value
                                                // skips the local display.
                                                if (this.context.getResources().getInteger(R.integer.PISLocalNotificationHandleByPIS) == 1){
                                                    GeoMessageNotifier.showNotification(this.context, priorCartoNotif.getDisplayOrder(), priorCartoNotif);
                                                }
                                                if (MyPISServicesExtFactory.getInstance() != null){
                                                    MyPISServicesExtFactory.getInstance().notifyExtNotification(priorCartoNotif);
                                                }
                                            }
                                            // Stops at the first point within distance, whether or
                                            // not the save succeeded, so one position yields at
                                            // most one save per item.
                                            break;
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
    /**
    * exhibit notification using the first raw beacon
    * @param priorBeacons prior (last) beacons used to detect exhibit
    */
    private void checkBeaconNotifications(ArrayList<Beacon> priorBeacons){
        Log.i(logTag,"PIS (intern) Notification Exhib nb beacon Raw:"+priorBeacons.size());
        PISCoreEngineSettings myPISCoreEngineSettings = null;
        myPISCoreEngineSettings = PISCoreEngineSettings.getFromPreferences(context);
        Beacon priorBeacon =null;

        if ((this.notifications != null) && (myPISCoreEngineSettings != null)) {
            Log.i(logTag, "PIS (intern) Notification Exhib nb notif:" + this.notifications.size());
            if (this.notifications.size() > 0 && (myPISCoreEngineSettings.get_appSettings() != null)) {
                // Only the first beacon is used, as a copy; the list must not be empty because
                // get(0) would fail, which notifyRawIBeaconFound ensures.
                priorBeacon = new Beacon(priorBeacons.get(0));

                for (Iterator<NotificationItem> it = this.notifications.iterator(); it.hasNext(); ){
                    NotificationItem item = it.next();
                    if (item.getBeaconList() != null) {
                        Log.i(logTag,"PIS (intern) Notification Exhib nb notif:"+item.getBeaconList());
                        // Only items whose beacon list is ALL, in any letter case, are matched by
                        // raw beacons; items naming specific beacons are not matched here.
                        if (item.getBeaconList().equalsIgnoreCase("ALL")) {
                            Log.i(logTag,"PIS (intern) Notification Exhib Radio ALL detected:"+item.getNotifId()+
                                    " last launch:"+(item.getTriggerDate()!=null ? item.getTriggerDate().toString() : "null") +
                                    " GMT:"+myPISCoreEngineSettings.get_appSettings().getAppGMT());
                            // Check if Notif is active
                            if (item.isActiveAt(item.getTriggerDate(), myPISCoreEngineSettings.get_appSettings().getAppGMT())){
                                Log.i(logTag, "PIS (intern) Notification Exhib Radio:" + item.getNotifId() +
                                        " distance:" + priorBeacon.estimateProximity() +
                                        " last launch:" + (item.getTriggerDate() != null ? item.getTriggerDate().toString() : "null") +
                                        " GMT:" + myPISCoreEngineSettings.get_appSettings().getAppGMT());
                                //check distance radio rule
                                if (item.passesDistance(priorBeacon.estimateProximity())) {
                                    if (exhibitRowDb.saveNotification(item)) {
                                        if (this.context.getResources().getInteger(R.integer.PISLocalNotificationHandleByPIS) == 1) {
                                            GeoMessageNotifier.showNotification(this.context, item.getDisplayOrder(), item);
                                        }
                                        if (MyPISServicesExtFactory.getInstance() != null) {
                                            MyPISServicesExtFactory.getInstance().notifyExtNotification(item);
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
    /**
     * start exhibit checking
     * @param context
     * @return always true
     */
    public boolean start(Context context){
        // The context is replaced on every call and is used later for preferences and resources.
        this.context = context;
        // Each database is opened only once; repeated start calls keep the existing ones.
        if (exhibitDb == null) exhibitDb = ExhibitDatabaseHelper.getInstance(context);
        if (beaconDb == null) beaconDb = AppDatabase.getInstance(context);
        if (positionEngine == null) positionEngine = new BeaconDao(DatabaseHelper.getInstance(context));
        if ((exhibitDb != null) && (beaconDb != null) && (positionEngine != null)) {
            // The DAO and the notification list are rebuilt on each call, so calling start again
            // also reloads notifications.
            exhibitRowDb = new NotificationDao(exhibitDb,beaconDb);
            notifications=new ArrayList<>(exhibitRowDb.getAllNotifications());
            PISCoreEngineSettings myPISCoreEngineSettings = null;
            myPISCoreEngineSettings = PISCoreEngineSettings.getFromPreferences(context);
            if (this.notifications != null) {
                // Points are built only when settings with app settings exist.
                if ((myPISCoreEngineSettings != null) && (this.notifications.size() > 0) && (myPISCoreEngineSettings.get_appSettings() != null)) {
                    for (Iterator<NotificationItem> it_n = this.notifications.iterator(); it_n.hasNext(); ) {
                        NotificationItem priorCartoNotif = it_n.next();
                        if (priorCartoNotif != null) {
                            priorCartoNotif.buildPoints(positionEngine,myPISCoreEngineSettings.get_appSettings().getMapZone());
                        }
                    }
                }
            }
        }
        return true;
    }
    /**
     * stop exhibit checking
     * @param context
     * @return always false
     */
    public boolean stop(Context context){
        // The DAO and list are dropped before the databases close, so callbacks arriving after
        // stop find no notifications and do nothing.
        if (exhibitRowDb != null) {
            exhibitRowDb=null;
        }
        if (this.notifications!=null) {
            this.notifications.clear();
            this.notifications=null;
        }
        // Closing and nulling both databases lets a later start reopen them; positionEngine and
        // context are kept.
        if (this.beaconDb != null) {
            this.beaconDb.close();
            this.beaconDb=null;
        }
        if (this.exhibitDb !=null){
            this.exhibitDb.close();
            this.exhibitDb=null;
        }
        return false;
    }
    /**
     * Filtered and collected scans are ignored; only raw scans reach the exhibit check.
     */
    @Override
    public void notifyIBeaconFound(ArrayList<Beacon> beacons,  int scanid) {
    }
    @Override
    public void notifyCollectedIBeaconFound(ArrayList<Beacon> beacons){

    }

    /**
     * raw beacons are checked against exhibit notifications
     * @param priorBeacons
     */
    @Override
    public void notifyRawIBeaconFound(ArrayList<Beacon> priorBeacons) {
        // An empty scan is dropped because checkBeaconNotifications reads the first beacon; the
        // copy keeps later changes to the caller's list out of the check.
        if (priorBeacons.size()>0) {
            checkBeaconNotifications(new ArrayList<>(priorBeacons));
        }
    }
    @Override
    public void notifyNewPosition(LocationFix location, Beacon activebeacon, int scanid){
        // Each new position runs the position check; the other position callbacks below are
        // ignored.
        checkPositionNotifications(location);
    }
    @Override
    public void notifyNewIBeaconPosition(LocationFix location, Beacon activeBeacon, int scanid){}
    @Override
    public void notifyNewIBeaconPositionToCollect(LocationFix location, Beacon activebeacon, int scanid){}
    @Override
    public void notifyIBeaconScanQuality(int beaconsnumber,  int scanid){}
    @Override
    public void notifyNewSystemPosition(LocationFix location) {}
}
