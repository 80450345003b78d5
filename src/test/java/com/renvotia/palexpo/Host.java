package com.renvotia.palexpo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import com.renvotia.palexpo.application.MyApplication;
import com.renvotia.renvotia_android_sdk.External.MyPISServicesExtFactory;
import com.renvotia.renvotia_android_sdk.CoreEngine.CoreLocation.PISCoreLocationIService;
import com.renvotia.renvotia_android_sdk.CoreEngine.CoreLocation.ParticuleFilter.PISCoreLocationParticuleFilterIService;
import com.renvotia.renvotia_android_sdk.CoreEngine.ScanBeacon.PISScanBeaconIService;
import com.renvotia.renvotia_android_sdk.CoreEngine.Settings.PISSettingsCoreEngineIService;
import com.renvotia.renvotia_android_sdk.CoreEngine.Updates.PISDataUpdatesCoreEngineIService;
import com.renvotia.renvotia_android_sdk.MapEngine.Settings.PISSettingsMapEngineIService;
import com.renvotia.renvotia_android_sdk.MapEngine.Update.PISDataUpdatesMapEngineIService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import server.StandInServer;

/**
 * Plays Android's part for the program under Robolectric, which only records startService: it runs
 * each started service the way Android would (one instance per service, an IntentService's work on
 * the caller's thread), gives bound services their binders, serves the update server from a folder
 * (the port the shipped settings name) and lets the main looper run, delayed tasks included.
 */
public final class Host {

    /** Services the SDK binds to; each gets its binder from the one instance Android would create. */
    private static final Class<?>[] BOUND = {PISCoreLocationParticuleFilterIService.class, PISCoreLocationIService.class,
            PISScanBeaconIService.class, PISSettingsMapEngineIService.class, PISDataUpdatesMapEngineIService.class,
            PISSettingsCoreEngineIService.class, PISDataUpdatesCoreEngineIService.class};
    public static final int PORT = 8089;
    /** IntentServices whose work waits for Volley's reply, which Volley delivers on the main looper: their work runs
     *  on a worker thread with its own looper (as Android runs every IntentService) while the main looper runs. */
    private static final java.util.List<String> ON_WORKER = java.util.Arrays.asList(
            "com.renvotia.renvotia_android_sdk.CoreEngine.Collect.PISCollectExchangeIService",
            "com.renvotia.renvotia_android_sdk.MapEngine.Collect.PISMapCollectExchangeIService");

    public final Application app = RuntimeEnvironment.getApplication();
    public final StandInServer server;
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();

    /** Starts the stand-in server on the settings' port, serving {@code folder}, and binds the SDK's services. */
    public Host(File folder) throws Exception {
        // Android starts each run in a new process: drop what an earlier test's run left in static state
        ((MyApplication) app).setDatLoaded(false);
        MyApplication.setForegroundActivity(null);
        Field listeners = MyPISServicesExtFactory.class.getDeclaredField("extListeners");
        listeners.setAccessible(true);
        ((List<?>) listeners.get(MyPISServicesExtFactory.getInstance())).retainAll(Collections.singleton(app));
        server = new StandInServer(folder, PORT).start();
        // the device's battery, which Android keeps as a sticky broadcast
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, 0));
        // the device's id, which Android always has
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        for (Class<?> cls : BOUND) {
            Intent intent = new Intent(app, cls);
            Service service = controller(cls).get();
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, cls),
                    service.onBind(intent));
        }
    }

    /** The shipped data packages, as the build made them: what the update server holds before an update. */
    public static File shippedData() {
        return new File("target/assets");
    }

    @SuppressWarnings("unchecked")
    private ServiceController<? extends Service> controller(Class<?> cls) {
        ServiceController<? extends Service> c = services.get(cls);
        if (c == null) {
            c = Robolectric.buildService((Class<? extends Service>) cls).create();
            services.put(cls, c);
        }
        return c;
    }

    /** Runs one started service's intent as Android would (Robolectric lists bindService intents too: not started). */
    private void deliver(Intent intent) throws Exception {
        Class<?> cls = Class.forName(intent.getComponent().getClassName());
        if (java.util.Arrays.asList(BOUND).contains(cls) && intent.filterEquals(new Intent(app, cls))
                && intent.getExtras() == null) {
            return;
        }
        if (IntentService.class.isAssignableFrom(cls)) {
            Service service = controller(cls).get();
            Method handle = cls.getDeclaredMethod("onHandleIntent", Intent.class);
            handle.setAccessible(true);
            if (ON_WORKER.contains(cls.getName())) {
                onWorker(() -> handle.invoke(service, intent));
            } else {
                handle.invoke(service, intent);
            }
        } else {
            ServiceController<? extends Service> c = controller(cls);
            c.withIntent(intent).startCommand(0, 1);
        }
    }

    private static void onWorker(Callable<Object> work) throws Exception {
        java.util.concurrent.FutureTask<Object> task = new java.util.concurrent.FutureTask<>(() -> {
            Looper.prepare();
            return work.call();
        });
        Thread worker = new Thread(task, "IntentService worker");
        worker.setDaemon(true);
        worker.start();
        while (!task.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        task.get();
    }

    /** Runs the program until {@code done} holds (or the time is up): services, looper, delayed tasks. */
    public boolean runUntil(Callable<Boolean> done, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            Intent next;
            while ((next = shadowOf(app).getNextStartedService()) != null) {
                deliver(next);
            }
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            if (done.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** Runs the program until the app has loaded its data (MyApplication's data-ready gate). */
    public boolean startUntilDataLoaded() throws Exception {
        return runUntil(() -> ((MyApplication) app).isDataLoaded(), 30000);
    }

    /** Opens the screen {@code from} started last, as Android would, and lets it load. */
    public Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertNotNull("a screen was started", intent);
        Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        runUntil(() -> false, 300);
        return screen;
    }

    public void stop() {
        server.stop();
    }
}
