/*
 * Callbacks through which a map engine reports map readiness and available or downloaded data
 * updates.
 */
package unnamed;

import com.renvotia.renvotia_android_sdk.External.Models.bo.PISPackageDetails;

import java.util.ArrayList;

public interface MapEngineListener {
    public void notifyMapRequirementsReady(boolean status);
    public void notifyMapEngineDataUpdateAvailable(ArrayList<PISPackageDetails> results);
    public void notifyMapEngineDataUpdateDownloaded(int nbupdate);
    void notifyMyMapEngineReady(int status);
}
