// Stand-in for the VisioMove SDK (not served by any registry), written from this project's calls; it renders nothing.
package com.visioglobe.libVisioMove;

public class VgLayerVector {
    private final java.util.ArrayList<VgLayer> items;

    VgLayerVector(java.util.List<VgLayer> layers) { items = new java.util.ArrayList<VgLayer>(layers); }

    public int size() { return items.size(); }
    public VgLayerRefPtr get(int i) { return new VgLayerRefPtr(items.get(i)); }
}
