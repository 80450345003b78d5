package com.renvotia.renvotia_android_sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import unnamed.ForegroundStateManager;

/**
 * Started service that, on each start request, initializes ForegroundStateManager on a background
 * thread after a 2-second delay. Binding is not supported.
 */
public class MyPISService extends Service {

    private static String TAG = MyPISService.class.getSimpleName();

    private Looper serviceLooper;
    private ServiceHandler serviceHandler;

    public MyPISService() {

    }

    /**
     * Each call delivers another onStartCommand, which queues another initialization pass on the
     * worker thread.
     */
    public static void startPISServices(Context context) {
        Log.i("PI (intern)", TAG + ": Start PI service");
        Intent i = new Intent(context, MyPISService.class);
        context.startService(i);
    }

    public static void stopPISServices(Context context) {
        Intent i = new Intent(context, MyPISService.class);
        context.stopService(i);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding always throws, so clients must use startPISServices and stopPISServices instead.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Log.i("PI (intern)", TAG + ": Configuration changed " + newConfig.toString());
    }

    final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                // This runs on the HandlerThread, so the sleep delays only queued start requests
                // and never the main thread. Messages are handled one at a time, in order.
                Thread.sleep(2000);

                Log.i("PI (intern)", TAG + ": Service handle Message");
                ForegroundStateManager.getInstance().initialize(getApplicationContext());
            } catch (InterruptedException e) {
                // Restores the interrupt flag for the looper thread. Initialization is skipped for
                // this message.
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Start up the thread running the service.  Note that we create a
        // separate thread because the service normally runs in the process's
        // main thread, which we don't want to block.  We also make it
        // background priority so CPU-intensive work will not disrupt our UI.
        HandlerThread thread = new HandlerThread("ServiceStartArguments", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();

        // Get the HandlerThread's Looper and use it for our Handler
        serviceLooper = thread.getLooper();
        // serviceHandler must exist before onStartCommand, which the platform calls only after
        // onCreate.
        serviceHandler = new ServiceHandler(serviceLooper);
    }

    @Override
    public void onDestroy() {
        serviceLooper.quit();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        Log.i("PIS (intern)", TAG + ": start command");

        // For each start request, send a message to start a job and deliver the
        // start ID with it
        Message msg = serviceHandler.obtainMessage();
        msg.arg1 = startId;
        serviceHandler.sendMessage(msg);

        // If we get killed, after returning from here, restart
        return START_STICKY;
    }
}
