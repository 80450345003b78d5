/*
 * Callbacks an implementer receives for map events: a tap at a position, an object chosen by id
 * and type, and the mini launcher opening or closing.
 */
package com.renvotia.renvotia_android_sdk.External.Interfaces;

import com.renvotia.renvotia_android_sdk.External.Models.bo.PISPositionExt;
import com.renvotia.renvotia_android_sdk.MapEngine.Interface.PISInterfaceIDExchangeRow;

public interface PISMyPISMapServicesExtInterface
{
    void notifyClickOnMap(PISPositionExt p_pos_ext);

    void notifyObjectSelected(String p_object_id, PISInterfaceIDExchangeRow.PISObj_Type p_type);

    void notifyMiniLauncherOpened();

    void notifyMiniLauncherClosed();
}
