package com.renvotia.renvotia_android_sdk.MapEngine.pisvisioglobe.Interfaces;

import com.renvotia.renvotia_android_sdk.MapEngine.Interface.PISInterfaceIDExchangeRow;

import unnamed.LocationFix;

/**
 * Lets the PISMyMapFragment notify map events to listeners.
 */
public interface PISMyMapFragmentListener {

    /**
     * Called when an object is selected on the map.
     * @param placeId The unique ID of the object that was selected
     * @param objType Type of the object that was selected
     */
    void notifyObjectSelected(String placeId,
                              PISInterfaceIDExchangeRow.PISObj_Type objType);

    /**
     * Called when the user clicks on the map.
     */
    void notifyClickOnMap(LocationFix rayInfo);

    /**
     * Both notifications are part of the interface, so every listener must implement them even if
     * it ignores one.
     */
    void notifyMiniLauncherClosed();
    void notifyMiniLauncherOpened();

}
