/*
 * An Application subclass whose startup adds nothing beyond the base onCreate.
 */
package com.renvotia.renvotia_android_sdk.MapEngine.pisvisioglobe.Search;

import android.app.Application;

public class PiApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
