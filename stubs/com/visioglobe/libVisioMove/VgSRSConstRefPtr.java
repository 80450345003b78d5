// Stand-in for the VisioMove SDK (not served by any registry), written from this project's calls; it renders nothing.
package com.visioglobe.libVisioMove;

// The only reference system is the map's own (WGS84 longitude/latitude, altitude in metres), the null one.
public class VgSRSConstRefPtr {
    private static final VgSRSConstRefPtr NULL = new VgSRSConstRefPtr();
    private VgSRSConstRefPtr() {}
    public static VgSRSConstRefPtr getNull() { return NULL; }
}
