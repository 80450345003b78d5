/*
 * Callbacks for a loaded list of package details, and for integer state, progress and completion
 * error codes.
 */
package unnamed;

import com.renvotia.renvotia_android_sdk.External.Models.bo.PISPackageDetails;

import java.util.ArrayList;

public interface PackageDetailsCallback{
    void onPackagesLoaded(ArrayList<PISPackageDetails> packages);
    void onPackageStateChanged(int state);
    void onPackageProgressChanged(int progress);
    void onPackageCompleted(int error);
}
