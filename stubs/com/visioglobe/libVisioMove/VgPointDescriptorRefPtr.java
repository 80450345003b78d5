// Stand-in for the VisioMove SDK (not served by any registry), written from this project's calls; it renders nothing.
package com.visioglobe.libVisioMove;

public class VgPointDescriptorRefPtr {
    private final VgPointDescriptor d;

    VgPointDescriptorRefPtr(VgPointDescriptor d) { this.d = d; }

    public VgPointDescriptor get() { return d; }
    public boolean isValid() { return d != null; }
    public void setMPosition(VgPosition v) { d.position = new VgPosition(v); }
    public VgPosition getMPosition() { return d.position; }
    public void setMAnchorPosition(VgAnchorMode v) { d.anchor = v; }
    public void setMSizePolicy(VgSizePolicy v) { d.sizePolicy = v; }
    public void setMVisibilityRampStartVisible(double v) { d.rampStartVisible = v; }
    public void setMVisibilityRampFullyVisible(double v) { d.rampFullyVisible = v; }
    public void setMVisibilityRampStartInvisible(double v) { d.rampStartInvisible = v; }
    public void setMVisibilityRampFullyInvisible(double v) { d.rampFullyInvisible = v; }
    public void setMGeometryConstantSizeDistance(float v) { d.constantSizeDistance = v; }
    public void setMDrawOnTop(boolean v) { d.drawOnTop = v; }
    public void setMZIndex(int v) { d.zIndex = v; }
    public VgMarkerDescriptorVector getMMarkerDescriptors() { return d.markers; }
}
