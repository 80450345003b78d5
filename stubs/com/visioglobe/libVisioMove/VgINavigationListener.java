// Stand-in for the VisioMove SDK (not served by any registry), written from this project's calls; it renders nothing.
package com.visioglobe.libVisioMove;

public abstract class VgINavigationListener {
    public void notifyNewInstruction(VgINavigationConstRefPtr navigation, long instructionIndex) {}
    public void notifyPositionUpdated(VgINavigationConstRefPtr navigation, VgPosition position, double time) {}
}
