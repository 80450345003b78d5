// Stand-in for the VisioMove SDK (not served by any registry), written from this project's calls; it renders nothing.
package com.visioglobe.libVisioMove;

public class VgAnimationChannels {
    public static String getMscPositionChannel() { return "position"; }
    public static String getMscLocalScaleChannel() { return "localScale"; }
}
