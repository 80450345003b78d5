// Stand-in for the VisioMove SDK (not served by any registry), written from this project's calls; it renders nothing.
package com.visioglobe.libVisioMove;

public class VgIRoutingNode {
    final VgPosition position;
    final String layerName, poiId;

    VgIRoutingNode(VgPosition position, String layerName, String poiId) { this.position = position; this.layerName = layerName; this.poiId = poiId; }
}
