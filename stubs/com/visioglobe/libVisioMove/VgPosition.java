// Stand-in for the VisioMove SDK (not served by any registry), written from this project's calls; it renders nothing.
package com.visioglobe.libVisioMove;

public class VgPosition {
    private double x, y, z;
    private VgSRSConstRefPtr srs = VgSRSConstRefPtr.getNull();

    public VgPosition() {}
    public VgPosition(VgPosition o) { this(o.x, o.y, o.z, o.srs); }
    public VgPosition(double x, double y, double z, VgSRSConstRefPtr srs) { this.x = x; this.y = y; this.z = z; this.srs = srs; }

    public double getMXOrLongitude() { return x; }
    public void setMXOrLongitude(double v) { x = v; }
    public double getMYOrLatitude() { return y; }
    public void setMYOrLatitude(double v) { y = v; }
    public double getMZOrAltitude() { return z; }
    public void setMZOrAltitude(double v) { z = v; }
    public VgSRSConstRefPtr getMSRS() { return srs; }
    public void setMSRS(VgSRSConstRefPtr v) { srs = v; }

    @Override
    public String toString() { return "VgPosition(" + x + ", " + y + ", " + z + ")"; }
}
