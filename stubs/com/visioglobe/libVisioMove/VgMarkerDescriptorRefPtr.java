// Stand-in for the VisioMove SDK (not served by any registry), written from this project's calls; it renders nothing.
package com.visioglobe.libVisioMove;

public class VgMarkerDescriptorRefPtr {
    private final VgMarkerDescriptor descriptor;

    public VgMarkerDescriptorRefPtr(VgMarkerDescriptor descriptor) { this.descriptor = descriptor; }

    public VgMarkerDescriptor get() { return descriptor; }
    public boolean isValid() { return descriptor != null; }
}
