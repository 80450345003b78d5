// Stand-in for the VisioMove SDK (not served by any registry), written from this project's calls; it renders nothing.
package com.visioglobe.libVisioMove;

public class VgAnimationDescriptorRefPtr {
    private final VgAnimationDescriptor d;

    VgAnimationDescriptorRefPtr(VgAnimationDescriptor d) { this.d = d; }

    public VgAnimationDescriptor get() { return d; }
    public boolean isValid() { return d != null; }
    public void setMDuration(float v) { d.duration = v; }
    public void setMLoopMode(String v) { d.loopMode = v; }
    public void setMCallback(VgIAnimationCallbackRefPtr v) { d.callback = v; }
    public VgFunctorDescriptorMap getMFunctorDescriptors() { return d.functors; }
}
