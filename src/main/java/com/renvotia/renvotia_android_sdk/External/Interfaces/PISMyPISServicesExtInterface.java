/*
 * Callbacks an implementer receives from the services layer. They report readiness with an error
 * code, area counts for data ready to deploy or download (with the package list), the result of an
 * update check, new positions, master beacons and notifications, and azimuth values and sensor
 * accuracy changes.
 */
package com.renvotia.renvotia_android_sdk.External.Interfaces;

import com.renvotia.renvotia_android_sdk.External.Models.bo.PISBeaconExt;
import com.renvotia.renvotia_android_sdk.External.Models.bo.PISNotificationExt;
import com.renvotia.renvotia_android_sdk.External.Models.bo.PISPackageDetails;
import com.renvotia.renvotia_android_sdk.External.Models.bo.PISPositionExt;

import java.util.ArrayList;

public interface PISMyPISServicesExtInterface
{
    void notifyExtServicesReady(int error_code);

    void notifyExtDataAvailableToDeploy(int p_area_count);

    void notifyExtDataAvailableToDownload(int p_area_count, ArrayList<PISPackageDetails> p_package_to_download);

    void notifyExtPIDataUpdateChecked(int err);

    void notifyExtNewLocation(PISPositionExt actual_pos);

    void notifyExtNewMasterBeacon(PISBeaconExt mbeacon_detected);

    void notifyExtNotification(PISNotificationExt notification);

    void notifyAzimuthChanged(double c_Azimuth);

    void notifyAzimuthSensorsAccuracyChanged(String p_sensor, String p_accuracy);
}
