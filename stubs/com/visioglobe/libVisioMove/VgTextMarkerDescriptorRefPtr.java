// Stand-in for the VisioMove SDK (not served by any registry), written from this project's calls; it renders nothing.
package com.visioglobe.libVisioMove;

public class VgTextMarkerDescriptorRefPtr {
    private final VgTextMarkerDescriptor descriptor;

    VgTextMarkerDescriptorRefPtr(VgTextMarkerDescriptor descriptor) { this.descriptor = descriptor; }

    public VgTextMarkerDescriptor get() { return descriptor; }
    public boolean isValid() { return descriptor != null; }
    public void setMText(String v) { descriptor.text = v; }
    public String getMText() { return descriptor.text; }
    public void setMColor(VgColor v) { descriptor.color = v; }
    public void setMScale(double v) { descriptor.scale = v; }
}
