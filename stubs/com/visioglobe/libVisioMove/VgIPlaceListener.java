// Stand-in for the VisioMove SDK (not served by any registry), written from this project's calls; it renders nothing.
package com.visioglobe.libVisioMove;

public abstract class VgIPlaceListener {
    public void notifyMapDatabaseLoaded(VgIApplication application) {}
    public void notifyPlaceSelected(VgIApplication application, String placeId, VgPosition position) {}
}
