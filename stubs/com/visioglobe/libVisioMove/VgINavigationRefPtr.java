// Stand-in for the VisioMove SDK (not served by any registry), written from this project's calls; it renders nothing.
package com.visioglobe.libVisioMove;

public class VgINavigationRefPtr extends VgINavigationConstRefPtr {
    public VgINavigationRefPtr(VgINavigation navigation) { super(navigation); }
    public VgINavigationRefPtr(VgINavigationRefPtr other) { super(other.navigation); }

    public void addListener(VgINavigationListenerRefPtr l) { navigation.addListener(l); }
    public void removeListener(VgINavigationListenerRefPtr l) { navigation.removeListener(l); }
    public void updateCurrentPosition(VgPosition position, double time) { navigation.updateCurrentPosition(position, time); }
}
