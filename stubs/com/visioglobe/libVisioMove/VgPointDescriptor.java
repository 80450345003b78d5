// Stand-in for the VisioMove SDK (not served by any registry), written from this project's calls; it renders nothing.
package com.visioglobe.libVisioMove;

public class VgPointDescriptor {
    VgPosition position = new VgPosition();
    VgAnchorMode anchor = VgAnchorMode.eVgCenter;
    VgSizePolicy sizePolicy;
    double rampStartVisible, rampFullyVisible, rampStartInvisible = Double.MAX_VALUE, rampFullyInvisible = Double.MAX_VALUE;
    float constantSizeDistance;
    boolean drawOnTop;
    int zIndex;
    final VgMarkerDescriptorVector markers = new VgMarkerDescriptorVector();

    VgPointDescriptor() {}

    public static VgPointDescriptorRefPtr create() { return new VgPointDescriptorRefPtr(new VgPointDescriptor()); }
}
