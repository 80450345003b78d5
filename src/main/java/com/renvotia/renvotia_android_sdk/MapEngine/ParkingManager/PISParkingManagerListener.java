/*
 * Declares one callback that hands an implementer the PISFavoriteSpot whose parking space changed.
 */
package com.renvotia.renvotia_android_sdk.MapEngine.ParkingManager;

import com.renvotia.renvotia_android_sdk.MapEngine.Models.bo.PISFavoriteSpot;

public interface PISParkingManagerListener {
    public  void notifyParkingSpaceDidChange(PISFavoriteSpot spot);
}
