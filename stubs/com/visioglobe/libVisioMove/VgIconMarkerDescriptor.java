// Stand-in for the VisioMove SDK (not served by any registry), written from this project's calls; it renders nothing.
package com.visioglobe.libVisioMove;

public class VgIconMarkerDescriptor extends VgMarkerDescriptor {
    VgITextureRefPtr icon;

    VgIconMarkerDescriptor() {}

    public static VgIconMarkerDescriptorRefPtr create() { return new VgIconMarkerDescriptorRefPtr(new VgIconMarkerDescriptor()); }
}
