/*
 * Runs as an IntentService that, on the get-notifications action, builds the notification list and
 * its per-language text overrides, then announces completion with a local broadcast.
 * onHandleIntent loads the base notifications.json and then notifications-<language>.json, each
 * through the same fallback chain: the bundle update URL, then a copy under the app's external
 * files directory, then a bundled asset, and finally an empty list. Every source goes through
 * loadFromStream and parseNotifications, which fill the notifications or notificationUpdates field
 * depending on the update flag. Each list is handed to PISNotificationFactory, the override texts
 * are copied onto matching items, and a notifications-loaded broadcast follows.
 */
package com.renvotia.renvotia_android_sdk.CoreEngine.Notification;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.JsonReader;
import android.util.Log;

import com.renvotia.renvotia_android_sdk.CoreEngine.Settings.bo.PISCoreEngineSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Locale;

import unnamed.AssetLoader;
import unnamed.BeaconDao;
import unnamed.DatabaseHelper;
import unnamed.NotifText;
import unnamed.NotificationItem;
import unnamed.StoragePaths;

public class PISNotificationIService extends IntentService {

    private static final String logTag = PISNotificationIService.class.getSimpleName();
    /**
     * Base notifications from the last parse with the update flag false; onHandleIntent drops it
     * at the start of each handled intent.
     */
    ArrayList<NotificationItem> notifications;
    /**
     * Language-specific texts from the last parse with the update flag true; entries are merged by
     * notification id onto notifications at the end of onHandleIntent.
     */
    ArrayList<NotifText> notificationUpdates;
    /**
     * Directory checked for downloaded JSON copies, set on each intent from the external files
     * directory followed by StoragePaths.ROOT_DIR.
     */
    private String storagePath;
    /**
     * Passed into every NotificationItem constructor; parseNotifications skips base entries while
     * it is null, so onHandleIntent creates it before loading anything.
     */
    private BeaconDao downloader;

    /**
     * The no-argument constructor lets the system instantiate the service from the intent built in
     * requestNotifications; the name labels the IntentService worker thread.
     */
    public PISNotificationIService() {
        super(PISNotificationIService.class.getSimpleName());
    }

    public PISNotificationIService(String name) {
        super(name);
    }

    /**
     * Covers both action strings used here, so a receiver registered with the local broadcast
     * manager using this filter gets the broadcast sent by broadcastNotificationsLoaded.
     */
    public static IntentFilter createIntentFilter() {

        IntentFilter result = new IntentFilter();
        result.addAction("com.renvotia.CoreEngine.GeoCoreNotification.GET_NOTIFICATIONS");
        result.addAction("com.renvotia.CoreEngine.GeoCoreNotification.NOTIFICATIONS_LOADED");
        return result;

    }


    /**
     * Starts the service with the request action; onHandleIntent does nothing for any other
     * action, and IntentService handles queued requests one at a time on its worker thread.
     */
    public static void requestNotifications(Context context) {
        Log.d(logTag, "PIS (intern) start Get Notifications");
        Intent intp = new Intent(context, PISNotificationIService.class);
        intp.setAction("com.renvotia.CoreEngine.GeoCoreNotification.GET_NOTIFICATIONS");
        context.startService(intp);
    }

    /**
     * Returns true once the response stream has been parsed, and false when opening, reading or
     * parsing throws an IOException, which is logged here rather than passed on, so the caller
     * moves on to the file copy.
     */
    private boolean loadFromUrl(String url,boolean _isUpdate) throws IOException {

        boolean result = false;

        try {

            URL _urlToRequest = new URL(url);
            URLConnection urlConnection=_urlToRequest.openConnection();
            // Connect and read each give up after 15000 ms, 15 seconds, so an unreachable server
            // ends in the catch below instead of holding the worker thread.
            urlConnection.setConnectTimeout(15000);
            urlConnection.setReadTimeout(15000);

            String language = Locale.getDefault().getLanguage();
            urlConnection.connect();

            if(urlConnection.getInputStream() != null) {
                loadFromStream(urlConnection.getInputStream(), _isUpdate);
            }

            result = true;

        } catch (IOException e) {
            Log.e("PI (intern)", logTag + ":" + "Error network:" + e.toString());
        }
        return result;

    }


    /**
     * Parses the file at the given absolute path; gives false without parsing when the file is
     * missing, and false when reading or parsing throws an IOException, which is caught and
     * logged.
     */
    private boolean loadFromFile(String file,boolean _isUpdate) throws IOException {

        boolean result = false;

        File f = new File(file);
        try {

            if(f.exists()) {
                FileInputStream fileInputStream = new FileInputStream(f);
                loadFromStream(fileInputStream, _isUpdate);
                result = true;
            } else {
                Log.e(logTag, "file doesn't exist:" + f.getName());
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("PI (intern)", logTag + ":" + "Error File:" + e.getMessage());
        }
        return result;
    }

    /**
     * Opens the named asset through AssetLoader; a null stream or an IOException while opening or
     * parsing gives false, and the caller then falls back to an empty list.
     */
    private boolean loadFromAssets(String file, boolean _isUpdate) throws IOException {

        boolean result = false;

        try {
            InputStream is = AssetLoader.getInstance(getApplicationContext()).openAsset(file);
            if(is != null) {
                loadFromStream(is,_isUpdate);
                result = true;
            } else {
                Log.e("PI (intern)", logTag + ":" + "Error Asset File");
            }

        } catch (IOException e) {
            e.printStackTrace();
            Log.e("PI (intern)", logTag + ":" + "Error Asset File:" + e.getMessage());
        }

        return result;

    }

    /**
     * Wraps the stream as UTF-8 JSON and closes the reader, and with it the given stream, in the
     * finally block even when parsing throws. The three loaders in this class ignore the returned
     * 1.
     */
    public int loadFromStream(InputStream _is, boolean _isUpdate) throws IOException {

        JsonReader reader = new JsonReader(new InputStreamReader(_is, "UTF-8"));
        try {
            parseNotifications(reader, _isUpdate);
        } finally {
            reader.close();
        }
        return 1;
    }

    /**
     * Expects a top-level JSON array and reads one entry per element. The target list is emptied
     * first, so entries from a source that failed halfway are discarded when the next source in
     * the fallback chain is parsed.
     */
    public void parseNotifications(JsonReader _reader, boolean _isUpdate) throws IOException {

        if(!_isUpdate) {
            if(notifications == null) {
                notifications = new ArrayList<>();
            } else {
                notifications.clear();
            }
        } else {
            if (notificationUpdates == null) {
                notificationUpdates = new ArrayList<>();
            } else {
                notificationUpdates.clear();
            }
        }

        // Settings are read again to supply the map zone given to each NotificationItem; only base
        // entries need them.
        PISCoreEngineSettings _coreEngineSettings = PISCoreEngineSettings.getFromPreferences(getApplicationContext());

        _reader.beginArray();
        while (_reader.hasNext()) {
            if(_isUpdate) {
                notificationUpdates.add(new NotifText(_reader));
            } else {
                // Without the downloader or app settings a base entry cannot be built, so it is
                // skipped and the list comes out shorter instead of the parse failing.
                if (downloader != null && _coreEngineSettings!=null && _coreEngineSettings.get_appSettings()!=null) {
                    notifications.add(new NotificationItem(_reader, downloader, _coreEngineSettings.get_appSettings().getMapZone()));
                } else {
                    // consume the entry so the loop can advance
                    _reader.skipValue();
                }
            }
        }
        _reader.endArray();
    }


    /**
     * Sends the loaded action through the service's own local broadcast manager, so only receivers
     * in this process registered for that action get it; the passed context is not used.
     */
    public void broadcastNotificationsLoaded(Context _context){
        Log.d(logTag, "PIS (intern) Notifications downloaded");
        Intent intentBcast = new Intent();
        intentBcast.setAction("com.renvotia.CoreEngine.GeoCoreNotification.NOTIFICATIONS_LOADED");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intentBcast);
    }


    /**
     * Runs on the IntentService worker thread. The base list is loaded and handed to the factory
     * before the language list, because the merge at the end needs both lists in place.
     */
    @Override
    protected void onHandleIntent(Intent _intent) {

        // Drops the list and the downloader left by a previous intent, so a fresh BeaconDao is
        // created below.
        if (null != notifications) {
            notifications.clear();
            notifications = null;
            downloader = null;

        }

        // Language code of the default locale; for example a French locale gives fr, which selects
        // notifications-fr.json below.
        String _lang = Locale.getDefault().getLanguage();

        if (null != _intent) {

            storagePath = getExternalFilesDir(null)+ StoragePaths.ROOT_DIR;
            String action = _intent.getAction();
            Log.d(logTag, "PIS (intern) intent Notifications:" + action);
            PISCoreEngineSettings _coreEngineSettings = PISCoreEngineSettings.getFromPreferences(getApplicationContext());

            // Only the get action with update settings present does any work; other intents end
            // without loading or broadcasting.
            if ((_coreEngineSettings!=null && _coreEngineSettings.get_updateSettings()!=null) && "com.renvotia.CoreEngine.GeoCoreNotification.GET_NOTIFICATIONS".equals(action)) {

                boolean isNoAssetNeeded = false;
                if(downloader == null) {
                    DatabaseHelper dbHelper = DatabaseHelper.getInstance(getApplicationContext());
                    downloader = new BeaconDao(dbHelper);
                }

                //===== Call base (initial) notifications list

                try {
                    // Fallback order is bundle URL, then the copy under storagePath, then the
                    // bundled asset, and an empty list if all three fail. The catch repeats the
                    // chain in case an IOException escapes loadFromUrl.
                    if (!loadFromUrl(_coreEngineSettings.get_updateSettings().getBundleUpdateUrl() + "/notifications.json", false)) {

                        isNoAssetNeeded = loadFromFile(storagePath + "/notifications.json", false);
                        if(!isNoAssetNeeded) {
                            if(!loadFromAssets("notifications.json", false)) {
                                notifications = new ArrayList<>();
                            }
                        }
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e(logTag, "PIS (intern) network:" + e.getMessage());
                    // Same chain without the URL step; if the file step throws, the nested catch
                    // tries the asset alone and ends with an empty list.
                    try {
                        isNoAssetNeeded = loadFromFile(storagePath + "/notifications.json", false);
                        if(!isNoAssetNeeded) {
                            if(!loadFromAssets("notifications.json", false)) {
                                notifications = new ArrayList<>();
                            }
                        }

                    } catch (IOException e1) {
                        e1.printStackTrace();
                        Log.e(logTag, "PIS (intern) file:" + e1.getMessage());

                        try {
                            if(!loadFromAssets("notifications.json", false)) {
                                notifications = new ArrayList<>();
                            }
                        } catch (IOException e2) {
                            e1.printStackTrace();
                            Log.e(logTag, "PIS (intern) asset file:" + e2.getMessage());
                            notifications = new ArrayList<>();
                        }
                    }

                } finally {
                    // Runs whether or not loading threw, so the factory receives whatever list the
                    // chain produced, possibly empty.
                    Log.d(logTag, "PIS (intern) number of notifications" + notifications.size());
                    PISNotificationFactory.getInstance().setNotifications(notifications);

                }

                //===== Call updates for language

                if(_lang != null && !_lang.isEmpty() && !_lang.trim().equals("") ) {

                    // Same chain for the language overrides with the update flag true, e.g.
                    // notifications-fr.json from the URL, storagePath or assets; a blank language
                    // code skips this whole block.
                    try {
                        if (!loadFromUrl(_coreEngineSettings.get_updateSettings().getBundleUpdateUrl() + "/notifications-" + _lang + ".json", true)) {

                            isNoAssetNeeded = loadFromFile(storagePath + "/notifications-"+ _lang + ".json", true);
                            if(!isNoAssetNeeded){
                                if(!loadFromAssets("notifications-"+ _lang + ".json", true)) {
                                    notificationUpdates = new ArrayList<>();
                                }
                            }

                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.e(logTag, "PIS (intern) network:" + e.getMessage());
                        try {
                            isNoAssetNeeded = loadFromFile(storagePath + "/notifications-"+ _lang + ".json", true);
                            if(!isNoAssetNeeded){
                                if(!loadFromAssets("notifications-"+ _lang + ".json", true)) {
                                    notificationUpdates = new ArrayList<>();
                                }
                            }

                        } catch (IOException e1) {
                            e1.printStackTrace();
                            Log.e(logTag, "PIS (intern) file:" + e1.getMessage());
                            try {
                                if (!loadFromAssets("notifications-" + _lang + ".json", true)) {
                                    notificationUpdates = new ArrayList<>();
                                }
                            } catch (IOException e2) {
                                e1.printStackTrace();
                                Log.e(logTag, "PIS (intern) file:" + e2.getMessage());
                                notificationUpdates = new ArrayList<>();
                            }

                        }


                    } finally {
                        // The override list reaches the factory before the merge below applies it
                        // to the base items.
                        Log.d(logTag, "PIS (intern) number of notifications" + notificationUpdates.size());

                        PISNotificationFactory.getInstance().setLangNotifications(notificationUpdates);
                    }

                }

                //===== Merging both list

                if(notificationUpdates != null && notifications != null && notificationUpdates.size() > 0) {

                    // Each override is compared with every base item, so the cost is overrides
                    // times items. Ids match ignoring case, so ABC matches abc, and every matching
                    // item receives copyFrom, changing in place the objects already passed to the
                    // factory.
                    for (NotifText nu : notificationUpdates) {

                        for (NotificationItem ni : notifications) {

                            if (ni.getNotifId().equalsIgnoreCase(nu.getNotifId())) {
                                ni.copyFrom(nu);
                            }
                        }
                    }
                }

                //===== Broadcasting that notifications are loaded
                broadcastNotificationsLoaded(getApplicationContext());

            }
        }
    }
}
