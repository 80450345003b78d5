// Stand-in for the VisioMove SDK (not served by any registry), written from this project's calls; it renders nothing.
package com.visioglobe.libVisioMove;

public class VgINavigationListenerRefPtr {
    private VgINavigationListener listener;

    public VgINavigationListenerRefPtr(VgINavigationListener listener) { this.listener = listener; }

    public VgINavigationListener get() { return listener; }
    public void set(VgINavigationListener l) { listener = l; }
    public boolean isValid() { return listener != null; }
    public void notifyNewInstruction(VgINavigationConstRefPtr navigation, long instructionIndex) { listener.notifyNewInstruction(navigation, instructionIndex); }
    public void notifyPositionUpdated(VgINavigationConstRefPtr navigation, VgPosition position, double time) { listener.notifyPositionUpdated(navigation, position, time); }
}
