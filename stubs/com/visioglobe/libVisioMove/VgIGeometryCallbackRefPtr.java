// Stand-in for the VisioMove SDK (not served by any registry), written from this project's calls; it renders nothing.
package com.visioglobe.libVisioMove;

public class VgIGeometryCallbackRefPtr {
    private VgIGeometryCallbackRefPtr() {}
    public static VgIGeometryCallbackRefPtr getNull() { return new VgIGeometryCallbackRefPtr(); }
    public boolean isValid() { return false; }
}
