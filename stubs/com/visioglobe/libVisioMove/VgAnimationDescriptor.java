// Stand-in for the VisioMove SDK (not served by any registry), written from this project's calls; it renders nothing.
package com.visioglobe.libVisioMove;

public class VgAnimationDescriptor {
    float duration;
    String loopMode = "";
    VgIAnimationCallbackRefPtr callback;
    final VgFunctorDescriptorMap functors = new VgFunctorDescriptorMap();

    VgAnimationDescriptor() {}

    public static VgAnimationDescriptorRefPtr create() { return new VgAnimationDescriptorRefPtr(new VgAnimationDescriptor()); }
}
