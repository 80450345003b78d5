/*
 * Keeps one shared instance that registers Android location providers on a background thread and
 * passes fixes on to ControlListener callbacks. startListening stores a context, creates the
 * LocationManager and one ProviderListener per provider, and starts a thread whose Looper runs a
 * callback two seconds later. That callback reads stored settings to choose which of the GPS,
 * network and passive providers to request or remove, then records its looper so stopListening can
 * quit it. Each ProviderListener may filter fixes through isBetterLocation, updates lastLocation
 * and calls notifyListeners. When GPS and network both report out of service or temporarily
 * unavailable, listeners receive null instead. State such as providersRegistered, providerThread
 * and lastLocation is shared by the caller's thread and the provider thread.
 */
package unnamed;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.renvotia.renvotia_android_sdk.CoreEngine.Settings.bo.PISCoreEngineSettings;

import java.util.ArrayList;

public class ControlManager {
        /**
         * Used as the prefix of every log message from this class.
         */
        public static String tag = ControlManager.class.getSimpleName();
        /**
         * Created when the class loads; the constructor is private, so getInstance is the only way
         * to reach it.
         */
        private static ControlManager instance = new ControlManager();
        /**
         * Obtained from the context on the first startListening; while it is null, stopListening
         * does nothing.
         */
        private LocationManager locationManager = null;
        /**
         * Each provider gets its own ProviderListener, so removeUpdates on one listener drops only
         * that provider.
         */
        private LocationListener gpsListener = null;
        private LocationListener networkListener = null;

        private LocationListener passiveListener=null;

    /**
     * Last fix handed to listeners and the baseline for isBetterLocation; it is set to null when
     * both GPS and network become unavailable.
     */
    private Location lastLocation = null;

        /**
         * Last status reported through onStatusChanged for each provider, starting at
         * OUT_OF_SERVICE; the passive provider's status is not tracked.
         */
        private int gpsStatus,networkStatus;
        /**
         * Set by startProviderThread and cleared by stopListening; the delayed callback compares
         * it with the current thread to learn whether its thread has been replaced.
         */
        private Thread providerThread = null;
        /**
         * The looper of the provider thread that registered the providers; stopListening quits it.
         */
        private Looper providerLooper = null;
        /**
         * While true, startListening starts no thread and a pending delayed callback registers
         * nothing.
         */
        public boolean disabled = false;

        /**
         * Parallel to listenerIds: the listener at index i was added under the id at the same
         * index.
         */
        private ArrayList<ControlListener> listeners=new ArrayList<ControlListener>();
        private ArrayList<String> listenerIds=new ArrayList<String>();
        /**
         * Stays 0 until the delayed registration runs, then becomes 1; stopListening resets it to
         * 0. startListening only starts a provider thread while it is 0 and no thread waits, and
         * the delayed callback only registers while it is 0.
         */
        private int providersRegistered = 0;
        /**
         * Supplied by startListening and used to read stored settings; while it is null, fixes are
         * dropped and the delayed callback registers nothing.
         */
        private Context context = null;


        /**
         * All three provider listeners are instances of this class, so they share lastLocation,
         * both status fields and the listener list.
         */
        class ProviderListener implements LocationListener {
            private ProviderListener() {}

            @Override
            public void onLocationChanged(Location location) {
                // Logged before any filtering, so dropped fixes still appear in the log.
                Log.i("PI (intern)",tag+":System location changed:"+location.toString());
                // Fixes are dropped until startListening has supplied a context. They are also
                // dropped when stored settings lack their location or outdoor sections, and
                // lastLocation is left unchanged. Without stored settings (GPS registered by
                // default) every fix is delivered.
                if(context!=null){
                    //get Application Settings
                    PISCoreEngineSettings settings = PISCoreEngineSettings.getFromPreferences(context);

                    // Because && binds tighter than ||, this reads as "no settings, or both the
                    // location and outdoor sections present".
                    if(settings == null || settings.get_locationSettings() != null && settings.get_locationSettings().get_outdoorSettings()!=null){
                        //filter location if setting is enabled
                        if(settings != null && settings.get_locationSettings().get_outdoorSettings().isBetterLocationCtrl()){
                            // With filtering on, a rejected fix leaves lastLocation as it was and
                            // listeners are not called.
                            if (isBetterLocation(location, lastLocation)) {
                                lastLocation = location;
                                notifyListeners(lastLocation);
                            }
                        }else{
                            //notify listeners
                            lastLocation = location;
                            // Without filtering, each fix replaces lastLocation, even if it is
                            // less accurate than the one before.
                            notifyListeners(lastLocation);
                        }

                    }
                }
            }
            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

                // Null is sent only when both providers are down. Example: GPS reports
                // TEMPORARILY_UNAVAILABLE while networkStatus still holds its starting
                // OUT_OF_SERVICE, so listeners receive null.
                if(LocationManager.GPS_PROVIDER.equals(provider)){
                    gpsStatus=status;
                    if((status==LocationProvider.OUT_OF_SERVICE || status==LocationProvider.TEMPORARILY_UNAVAILABLE) ){
                        if((networkStatus ==LocationProvider.OUT_OF_SERVICE ||networkStatus==LocationProvider.TEMPORARILY_UNAVAILABLE)){
                            lastLocation = null;
                            notifyListeners(lastLocation);
                        }
                    }
                }else if(LocationManager.NETWORK_PROVIDER.equals(provider)){
                    networkStatus = status;
                    if((status==LocationProvider.OUT_OF_SERVICE || status==LocationProvider.TEMPORARILY_UNAVAILABLE)){
                        if((gpsStatus ==LocationProvider.OUT_OF_SERVICE || gpsStatus==LocationProvider.TEMPORARILY_UNAVAILABLE)){
                            lastLocation = null;
                            notifyListeners(lastLocation);
                        }
                    }
                }

            }

            /**
             * Enabling or disabling a provider changes no state here; only status reports and
             * fixes do.
             */
            @Override
            public void onProviderEnabled(String provider) {}
            @Override
            public void onProviderDisabled(String provider) {}
        }

        private ControlManager() {
            disabled = false;
            context = null;
            // Both providers start as OUT_OF_SERVICE, so the first unavailable report from either
            // one sends null while the other has not yet reported.
            gpsStatus = LocationProvider.OUT_OF_SERVICE;networkStatus = LocationProvider.OUT_OF_SERVICE;
        }


        public static ControlManager getInstance() {
            return instance;
        }


        /**
         * Listeners run on the thread that delivered the fix, which is the provider thread. The
         * size is read once, so listeners added during the loop are first called on the next fix.
         */
        private void notifyListeners(Location location) {
            int size = listeners.size();
            for (int i = 0; i < size; i++) {
                listeners.get(i).notifySystemLocationFound(location);
            }
        }
        /**
         * Receives each accepted fix, or null when no provider can deliver one.
         */
        public interface ControlListener {
            public void notifySystemLocationFound(Location location);
        }


    /**
     * Two nulls count as equal; a null and a non-null value do not.
     */
    private boolean equalsSafe(String s1, String s2) {
        if (s1 == null) return s2 == null;
        return s1.equals(s2);
    }

    /**
     * Every call creates a new thread with its own Looper. requestLocationUpdates is called from
     * this thread without a Looper argument, so location callbacks are delivered on it. A thread
     * that registers nothing, or that stopListening has replaced, quits its Looper.
     */
    private void startProviderThread() {


        providerThread = new Thread() {
            @Override
            public void run() {


                // Gives this thread a message queue, which the Handler below needs and which
                // requestLocationUpdates uses to deliver callbacks to this thread.
                Looper.prepare();

                final Handler handler = new Handler();
                //register a one-time delayed callback that starts listening for locations after 2 seconds
                Criteria criteria = new Criteria();
                // The Runnable runs once on this thread after 2000 ms.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The thread check makes a callback do nothing once stopListening or a
                        // later startListening has replaced its thread.
                        if (providersRegistered == 0 && !disabled && context != null && providerThread == Thread.currentThread()) {
                            Log.d("PI (intern)", tag + ":register system location provider:");
                            if (context != null && locationManager != null) {
                                PISCoreEngineSettings settings = PISCoreEngineSettings.getFromPreferences(context);
                                // With no stored settings, GPS is requested with the default 3000
                                // ms and 3 m.
                                if (settings != null) {
                                    if (settings.get_locationSettings()!=null) {
                                        // When services are turned off in settings, every
                                        // provider's updates are removed instead of registered,
                                        // and providersRegistered stays 0.
                                        if (!settings.get_locationSettings().is_servicesEnabled()) {
                                            // stopListening also clears providerThread and
                                            // providerLooper, so the thread check below fails and
                                            // this looper quits at the end of the callback.
                                            stopListening();
                                        } else {
                                            if (settings.get_locationSettings().get_outdoorSettings()!=null) {
                                                Log.d("PI (intern)", tag + ":register system location provider:" + settings.get_locationSettings().get_outdoorSettings().getProvider());
                                                // Matching is a case-sensitive substring test.
                                                // Example: a provider value of "GPS,NETWORK"
                                                // requests GPS and network and removes passive.
                                                if (settings.get_locationSettings().get_outdoorSettings().getProvider().contains("GPS")) {
                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                        // timeRefresh is read as seconds and cast to long
                                                        // before multiplying, so 5 becomes 5000 ms;
                                                        // distanceRefresh is the minimum distance in meters.
                                                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, (long) settings.get_locationSettings().get_outdoorSettings().getTimeRefresh() * 1000L, settings.get_locationSettings().get_outdoorSettings().getDistanceRefresh(), gpsListener);
                                                        Log.d("PI (intern)", tag + ":GPS Provider registered by settings pause:" + settings.get_locationSettings().get_outdoorSettings().getTimeRefresh());

                                                    }else {
                                                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, (long) settings.get_locationSettings().get_outdoorSettings().getTimeRefresh() * 1000L, settings.get_locationSettings().get_outdoorSettings().getDistanceRefresh(), gpsListener);
                                                        Log.d("PI (intern)", tag + ":GPS Provider registered by settings pause:" + settings.get_locationSettings().get_outdoorSettings().getTimeRefresh());
                                                    }

                                                } else {
                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                        // A provider left out of the setting is removed from
                                                        // its listener instead of requested.
                                                        locationManager.removeUpdates(gpsListener);
                                                        Log.d("PI (intern)", tag + ":GPS Provider removed by settings");

                                                    }else {
                                                        locationManager.removeUpdates(gpsListener);
                                                        Log.d("PI (intern)", tag + ":GPS Provider removed by settings");
                                                    }

                                                }
                                                if (settings.get_locationSettings().get_outdoorSettings().getProvider().contains("NETWORK")) {
                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, (long) settings.get_locationSettings().get_outdoorSettings().getTimeRefresh() * 1000L, settings.get_locationSettings().get_outdoorSettings().getDistanceRefresh(), networkListener);
                                                        Log.d("PI (intern)", tag + ":Network Provider registered by settings pause:" + settings.get_locationSettings().get_outdoorSettings().getTimeRefresh());

                                                    }else {
                                                        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, (long) settings.get_locationSettings().get_outdoorSettings().getTimeRefresh() * 1000L, settings.get_locationSettings().get_outdoorSettings().getDistanceRefresh(), networkListener);
                                                        Log.d("PI (intern)", tag + ":Network Provider registered by settings pause:" + settings.get_locationSettings().get_outdoorSettings().getTimeRefresh());
                                                    }


                                                } else {
                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                        locationManager.removeUpdates(networkListener);
                                                        Log.d("PI (intern)", tag + ":Network Provider removed by settings");
                                                    }else {
                                                        locationManager.removeUpdates(networkListener);
                                                        Log.d("PI (intern)", tag + ":Network Provider removed by settings");
                                                    }


                                                }
                                                if (settings.get_locationSettings().get_outdoorSettings().getProvider().contains("PASSIVE")) {

                                                    // The passive provider delivers fixes that other
                                                    // requesters cause, and does not itself turn on a
                                                    // location source.
                                                    locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, (long) settings.get_locationSettings().get_outdoorSettings().getTimeRefresh() * 1000L, settings.get_locationSettings().get_outdoorSettings().getDistanceRefresh(), passiveListener);
                                                    Log.d("PI (intern)", tag + ":Passive Provider registered by settings");

                                                } else {
                                                    locationManager.removeUpdates(passiveListener);
                                                    Log.d("PI (intern)", tag + ":Passive Provider removed by settings");

                                                }
                                            }
                                        }
                                    }
                                } else {
                                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3000, 3.0f, gpsListener);
                                    Log.d("PI (intern)", tag + ":GPS Provider registered by default");

                                }

                            } else {
                                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3000, 3.0f, gpsListener);
                                Log.d("PI (intern)", tag + ":GPS Provider registered by default");

                            }

                            // Logged even when missing settings sections meant that no provider
                            // was requested.
                            Log.i("PI (intern)", tag + ":System Location listener registered");
                            // Set once the attempt finishes, whichever branch ran, unless it
                            // stopped the listening.
                            if (providerThread == Thread.currentThread()) {
                                providersRegistered = 1;
                                // Once this looper is recorded, the check below keeps it running
                                // so location callbacks keep arriving on this thread.
                                providerLooper = Looper.myLooper();
                            }


                        }
                        // Drops any further pending post of this Runnable; the registration
                        // attempt runs only once per thread.
                        handler.removeCallbacks(this);
                        // The looper keeps running only if it was recorded above. Otherwise it
                        // quits, Looper.loop returns and the thread ends.
                        if (providerLooper != Looper.myLooper()) {
                            Looper.myLooper().quit();
                        }
                    }
                }, 2000);
                // Blocks here, dispatching the delayed callback and any location callbacks, until
                // the looper quits.
                Looper.loop();
            }

        };
        providerThread.start();

    }

        /**
         * Stores the context for settings lookups; later calls replace it. The LocationManager and
         * the three listeners are created only on the first call. A provider thread is started
         * only if none is registered or waiting and the manager is not disabled.
         */
        public void startListening(Context context) {
            this.context = context;

            //get location manager if not exists:
            if (locationManager == null) {
                // On the first call the context must not be null, because the service is looked up
                // through it.
                locationManager=(LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
            }

            if (gpsListener==null) {
                gpsListener = new ProviderListener();
            }
            if (networkListener==null) {
                networkListener = new ProviderListener();
            }
            if (passiveListener==null) {
                passiveListener = new ProviderListener();

            }


            //register callback
            if (providersRegistered == 0 && !disabled && providerThread == null) {
                startProviderThread();

                Log.d("PI (intern)", tag + ":System Location listening started");
            }
        }

        /**
         * An id already present is ignored even when the listener differs. One listener added
         * under two ids is notified twice per fix.
         */
        public void addListener(ControlListener l, String id) {
            boolean exists = listenerIds.contains(id);
            if (!exists) {
                listeners.add(l);
                listenerIds.add(id);
            }
        }

        /**
         * Accepts a fix that is over a minute newer and rejects one that is over a minute older.
         * Between those, it accepts if the fix is more accurate, newer and not less accurate, or
         * newer, from the same provider and at most 200 m less accurate. Example: 30 s newer,
         * accuracy 50 m against 20 m from "gps" both times gives a delta of 30, which is accepted
         * through the last clause; from a different provider it is rejected.
         */
        protected boolean isBetterLocation(Location location, Location currentBestLocation) {
            if (currentBestLocation != null) {

                // Check whether the new location fix is newer or older
                long timeDelta = location.getTime() - currentBestLocation.getTime();
                // Location times are in milliseconds, so 60000 is one minute.
                boolean isSignificantlyNewer = timeDelta > 60000;
                boolean isSignificantlyOlder = timeDelta < -60000;
                boolean isNewer = timeDelta > 0;

                // If it's been more than a minute since the current location, use the new location
                if (isSignificantlyNewer) {
                    return true;
                    // If the new location is more than a minute older, it is rejected
                } else if (isSignificantlyOlder) {
                    return false;
                }

                // Check whether the new location fix is more or less accurate
                int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
                boolean isLessAccurate = accuracyDelta > 0;
                boolean isMoreAccurate = accuracyDelta < 0;
                boolean isSignificantlyLessAccurate = accuracyDelta > 200;

                // Check if the old and new location are from the same provider
                boolean isFromSameProvider = equalsSafe(location.getProvider(),currentBestLocation.getProvider());

                // Determine location quality using a combination of timeliness and accuracy
                return (isMoreAccurate || isNewer && !isLessAccurate || isNewer && !isSignificantlyLessAccurate && isFromSameProvider);
            }

            //if there is no last location accept this location
            return true;
        }

        /**
         * Removes updates for each listener that exists, ends the provider thread and resets
         * providersRegistered, so a later startListening starts a new provider thread. Does nothing
         * before startListening has created the LocationManager. Neither lastLocation nor the
         * listener list is cleared.
         */
        public void stopListening() {
            if (locationManager != null) {
                if (gpsListener != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        locationManager.removeUpdates(gpsListener);
                        Log.d("PI (intern)",tag+":GPS Provider removed");

                    }else {
                        locationManager.removeUpdates(gpsListener);
                        Log.d("PI (intern)",tag+":GPS Provider removed");
                    }

                }
                if (networkListener != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        locationManager.removeUpdates(networkListener);
                        Log.d("PI (intern)",tag+":Network Provider removed");

                    }else {
                        locationManager.removeUpdates(networkListener);
                        Log.d("PI (intern)",tag+":Network Provider removed");
                    }

                }
                if (passiveListener != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        locationManager.removeUpdates(passiveListener);
                        Log.d("PI (intern)", tag + ":Network Provider removed");
                    } else {
                        locationManager.removeUpdates(passiveListener);
                        Log.d("PI (intern)", tag + ":Network Provider removed");
                    }

                }
                // Clearing this first makes a callback still pending on the old thread fail its
                // thread check and quit its own looper.
                providerThread = null;
                if (providerLooper != null) {
                    // Quitting ends Looper.loop on the provider thread, so no more callbacks run
                    // there.
                    providerLooper.quit();
                    providerLooper = null;
                }
                providersRegistered = 0;

                Log.d("PI (intern)",tag+":System Location listening stopped");
            }
        }

}
