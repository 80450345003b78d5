// Stand-in for the VisioMove SDK (not served by any registry), written from this project's calls; it renders nothing.
package com.visioglobe.libVisioMove;

public class VgTextMarkerDescriptor extends VgMarkerDescriptor {
    String text = "";
    VgColor color;

    VgTextMarkerDescriptor() {}

    public static VgTextMarkerDescriptorRefPtr create() { return new VgTextMarkerDescriptorRefPtr(new VgTextMarkerDescriptor()); }
}
