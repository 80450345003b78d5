// Stand-in for the VisioMove SDK (not served by any registry), written from this project's calls; it renders nothing.
package com.visioglobe.libVisioMove;

public class VgIEnginePostDrawCallbackRefPtr {
    private VgIEnginePostDrawCallback callback;

    public VgIEnginePostDrawCallbackRefPtr(VgIEnginePostDrawCallback callback) { this.callback = callback; }

    public VgIEnginePostDrawCallback get() { return callback; }
    public void set(VgIEnginePostDrawCallback c) { callback = c; }
    public boolean isValid() { return callback != null; }
}
