// Stand-in for the VisioMove SDK (not served by any registry), written from this project's calls; it renders nothing.
package com.visioglobe.libVisioMove;

public class VgIViewPoint {
    private VgPosition position = new VgPosition();
    private double heading, pitch;

    public VgPosition getMPosition() { return position; }
    public void setMPosition(VgPosition v) { position = new VgPosition(v); }
    public double getMHeading() { return heading; }
    public void setMHeading(double v) { heading = v; }
    public double getMPitch() { return pitch; }
    public void setMPitch(double v) { pitch = v; }
}
