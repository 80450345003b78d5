// Stand-in for the VisioMove SDK (not served by any registry), written from this project's calls; it renders nothing.
package com.visioglobe.libVisioMove;

public class VgColor {
    private final float red, green, blue, alpha;

    public VgColor(float red, float green, float blue) { this(red, green, blue, 1f); }
    public VgColor(float red, float green, float blue, float alpha) { this.red = red; this.green = green; this.blue = blue; this.alpha = alpha; }

    public float getMRed() { return red; }
    public float getMGreen() { return green; }
    public float getMBlue() { return blue; }
    public float getMAlpha() { return alpha; }
}
