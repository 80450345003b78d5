package com.renvotia.renvotia_android_sdk;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.Bundle;

import unnamed.ForegroundStateManager;

/**
 * Registered by the application: a resumed activity sets the SDK's app state to FOREGROUND, and
 * the UI being hidden (onTrimMemory TRIM_MEMORY_UI_HIDDEN) sets it to BACKGROUND.
 */
public class PISApplicationLifeCycleHandler implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {

    @Override
    public void onActivityResumed(Activity activity) {
        ForegroundStateManager.getInstance().setState(ForegroundStateManager.AppState.FOREGROUND);
    }

    @Override
    public void onTrimMemory(int level) {
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            ForegroundStateManager.getInstance().setState(ForegroundStateManager.AppState.BACKGROUND);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
    }
}
