// Stand-in for the VisioMove SDK (not served by any registry), written from this project's calls; it renders nothing.
package com.visioglobe.libVisioMove;

import java.util.ArrayList;

// Layers in the bundle's order; a name is looked up exactly, then ignoring case.
public class VgILayerManager {
    private final ArrayList<VgLayer> layers = new ArrayList<VgLayer>();

    VgILayerManager() {}

    public VgLayerVector editLayers() { return new VgLayerVector(layers); }
    public VgLayerVector getLayers() { return new VgLayerVector(layers); }
    public VgLayerRefPtr editLayer(String name) { return new VgLayerRefPtr(find(name)); }

    VgLayer find(String name) {
        if (name == null) return null;
        for (VgLayer l : layers) if (l.name.equals(name)) return l;
        for (VgLayer l : layers) if (l.name.equalsIgnoreCase(name)) return l;
        return null;
    }

    // the layer whose height range holds the altitude (from its floor up to, not including, its roof)
    VgLayer atAltitude(double z) {
        for (VgLayer l : layers) if (z >= l.floor && z < l.roof) return l;
        return null;
    }

    void add(VgLayer l) { layers.add(l); }
    void clear() { layers.clear(); }
}
