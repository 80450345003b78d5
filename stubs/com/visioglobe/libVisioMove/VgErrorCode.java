// Stand-in for the VisioMove SDK (not served by any registry), written from this project's calls; it renders nothing.
package com.visioglobe.libVisioMove;

public enum VgErrorCode {
    eVgNoError, eVgFileNotFound, eVgInvalidConfiguration, eVgInvalidLicense;

    public int swigValue() { return ordinal(); }
}
