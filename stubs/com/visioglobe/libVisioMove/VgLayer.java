// Stand-in for the VisioMove SDK (not served by any registry), written from this project's calls; it renders nothing.
package com.visioglobe.libVisioMove;

public class VgLayer {
    final String name;
    final float floor, roof;
    boolean visible = true;

    VgLayer(String name, float floor, float roof) { this.name = name; this.floor = floor; this.roof = roof; }
}
