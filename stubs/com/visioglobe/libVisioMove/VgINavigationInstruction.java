// Stand-in for the VisioMove SDK (not served by any registry), written from this project's calls; it renders nothing.
package com.visioglobe.libVisioMove;

public class VgINavigationInstruction {
    final VgPosition position;
    final String layer, nextLayer;
    final double distance;

    VgINavigationInstruction(VgPosition position, String layer, String nextLayer, double distance) {
        this.position = position; this.layer = layer; this.nextLayer = nextLayer; this.distance = distance;
    }
}
