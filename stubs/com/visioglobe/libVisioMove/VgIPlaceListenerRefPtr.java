// Stand-in for the VisioMove SDK (not served by any registry), written from this project's calls; it renders nothing.
package com.visioglobe.libVisioMove;

public class VgIPlaceListenerRefPtr {
    private VgIPlaceListener listener;

    public VgIPlaceListenerRefPtr(VgIPlaceListener listener) { this.listener = listener; }

    public VgIPlaceListener get() { return listener; }
    public void set(VgIPlaceListener l) { listener = l; }
    public boolean isValid() { return listener != null; }
}
