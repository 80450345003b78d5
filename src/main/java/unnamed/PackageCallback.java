/*
 * Callback contract for loading packages: it receives the loaded list, progress values, or an
 * integer error code.
 */
package unnamed;

import com.renvotia.renvotia_android_sdk.External.Models.bo.PISPackageDetails;

import java.util.ArrayList;

public interface PackageCallback {
    void onPackagesLoaded( ArrayList<PISPackageDetails> packages);

    void onProgress(int value);

    void onError(int errorCode);
}
