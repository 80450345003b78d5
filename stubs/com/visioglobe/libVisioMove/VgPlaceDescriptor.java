// Stand-in for the VisioMove SDK (not served by any registry), written from this project's calls; it renders nothing.
package com.visioglobe.libVisioMove;

public class VgPlaceDescriptor {
    private VgIViewPoint viewpoint = new VgIViewPoint();
    private String layerName = "";

    public VgIViewPoint getMViewpoint() { return viewpoint; }
    public String getMLayerName() { return layerName; }

    void fill(VgIViewPoint vp, String layer) { viewpoint = vp; layerName = layer; }
}
