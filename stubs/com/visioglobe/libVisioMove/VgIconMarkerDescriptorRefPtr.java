// Stand-in for the VisioMove SDK (not served by any registry), written from this project's calls; it renders nothing.
package com.visioglobe.libVisioMove;

public class VgIconMarkerDescriptorRefPtr {
    private final VgIconMarkerDescriptor descriptor;

    VgIconMarkerDescriptorRefPtr(VgIconMarkerDescriptor descriptor) { this.descriptor = descriptor; }

    public VgIconMarkerDescriptor get() { return descriptor; }
    public boolean isValid() { return descriptor != null; }
    public void setMScale(double v) { descriptor.scale = v; }
    public void setMIcon(VgITextureRefPtr v) { descriptor.icon = v; }
    public VgITextureRefPtr getMIcon() { return descriptor.icon; }
}
