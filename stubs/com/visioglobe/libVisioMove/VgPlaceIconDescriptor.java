// Stand-in for the VisioMove SDK (not served by any registry), written from this project's calls; it renders nothing.
package com.visioglobe.libVisioMove;

public class VgPlaceIconDescriptor {
    private VgITextureRefPtr icon;
    private double scale = 1;

    public VgPlaceIconDescriptor() {}
    VgPlaceIconDescriptor(VgPlaceIconDescriptor o) { icon = o.icon; scale = o.scale; }

    public void setMIcon(VgITextureRefPtr v) { icon = v; }
    public VgITextureRefPtr getMIcon() { return icon; }
    public void setMScale(double v) { scale = v; }
    public double getMScale() { return scale; }
}
