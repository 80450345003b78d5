// Stand-in for the VisioMove SDK (not served by any registry), written from this project's calls; it renders nothing.
package com.visioglobe.libVisioMove;

public class VgIRouteCallbackRefPtr {
    private VgIRouteCallback callback;

    public VgIRouteCallbackRefPtr(VgIRouteCallback callback) { this.callback = callback; }

    public VgIRouteCallback get() { return callback; }
    public void set(VgIRouteCallback c) { callback = c; }
    public boolean isValid() { return callback != null; }
}
