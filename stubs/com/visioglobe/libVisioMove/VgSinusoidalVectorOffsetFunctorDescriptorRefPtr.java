// Stand-in for the VisioMove SDK (not served by any registry), written from this project's calls; it renders nothing.
package com.visioglobe.libVisioMove;

public class VgSinusoidalVectorOffsetFunctorDescriptorRefPtr {
    private final VgSinusoidalVectorOffsetFunctorDescriptor d;

    VgSinusoidalVectorOffsetFunctorDescriptorRefPtr(VgSinusoidalVectorOffsetFunctorDescriptor d) { this.d = d; }

    public VgSinusoidalVectorOffsetFunctorDescriptor get() { return d; }
    public void setMStartTime(float v) { d.startTime = v; }
    public void setMEndTime(float v) { d.endTime = v; }
    public void setMStartPhase(double v) { d.startPhase = v; }
    public void setMEndPhase(double v) { d.endPhase = v; }
    public void setMBaseVector(float[] v) { d.baseVector = v.clone(); }
    public void setMVector(float[] v) { d.vector = v.clone(); }
}
