// Stand-in for Fabric, written from this project's calls; starts nothing, so no report leaves the device.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private Fabric() {
    }

    /** Would start the kits; here it does nothing. */
    public static void with(Context context, Kit... kits) {
    }
}
