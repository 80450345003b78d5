// Stand-in for Crashlytics, written from this project's calls; reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/** The crash reporting kit given to Fabric.with. */
public class Crashlytics extends Kit {
}
