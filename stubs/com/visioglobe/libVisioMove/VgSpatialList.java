// Stand-in for the VisioMove SDK (not served by any registry), written from this project's calls; it renders nothing.
package com.visioglobe.libVisioMove;

public class VgSpatialList {
    final java.util.ArrayList<VgSpatial> items = new java.util.ArrayList<VgSpatial>();

    public int size() { return items.size(); }
    public VgSpatial get(int i) { return items.get(i); }
}
