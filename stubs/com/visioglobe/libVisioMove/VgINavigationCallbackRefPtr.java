// Stand-in for the VisioMove SDK (not served by any registry), written from this project's calls; it renders nothing.
package com.visioglobe.libVisioMove;

public class VgINavigationCallbackRefPtr {
    private VgINavigationCallback callback;

    public VgINavigationCallbackRefPtr(VgINavigationCallback callback) { this.callback = callback; }

    public VgINavigationCallback get() { return callback; }
    public void set(VgINavigationCallback c) { callback = c; }
    public boolean isValid() { return callback != null; }
}
