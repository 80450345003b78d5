// Stand-in for the VisioMove SDK (not served by any registry), written from this project's calls; it renders nothing.
package com.visioglobe.libVisioMove;

public class VgVectorInterpolationFunctorDescriptorRefPtr {
    private final VgVectorInterpolationFunctorDescriptor d;

    VgVectorInterpolationFunctorDescriptorRefPtr(VgVectorInterpolationFunctorDescriptor d) { this.d = d; }

    public VgVectorInterpolationFunctorDescriptor get() { return d; }
    public void setMStartTime(float v) { d.startTime = v; }
    public void setMEndTime(float v) { d.endTime = v; }
    public void setMStartPosition(VgPosition v) { d.startPosition = new VgPosition(v); }
    public void setMEndPosition(VgPosition v) { d.endPosition = new VgPosition(v); }
    public void setMCubic(boolean v) { d.cubic = v; }
}
