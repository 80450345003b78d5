/*
 * Callbacks a core engine uses to report readiness, whether location permissions were granted,
 * which data update packages exist and that an update was downloaded.
 */
package unnamed;

import com.renvotia.renvotia_android_sdk.External.Models.bo.PISPackageDetails;

import java.util.ArrayList;

public interface CoreEngineListener {
    public void notifyMyCoreEngineReady(int id);

    public void notifyLocationRequirementsReady(boolean permissions_granted);


    public void notifyCoreEngineDataUpdateAvailable(ArrayList<PISPackageDetails> update_pkgs);

    public void notifyCoreEngineDataUpdateDownloaded(int id);


}
