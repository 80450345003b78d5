// Stand-in for the VisioMove SDK (not served by any registry), written from this project's calls; it renders nothing.
package com.visioglobe.libVisioMove;

public class VgIRoutingNodeRefPtr {
    private final VgIRoutingNode node;

    VgIRoutingNodeRefPtr(VgIRoutingNode node) { this.node = node; }

    public VgIRoutingNode get() { return node; }
    public boolean isValid() { return node != null; }
    public boolean hasPoiID() { return node.poiId != null; }
    public String getPoiID() { return node.poiId; }
    public VgPosition getPosition() { return new VgPosition(node.position); }
    public String getLayerName() { return node.layerName; }
}
