// Stand-in for the VisioMove SDK (not served by any registry), written from this project's calls; it renders nothing.
package com.visioglobe.libVisioMove;

public class VgVectorInterpolationFunctorDescriptor extends VgFunctorDescriptor {
    VgPosition startPosition = new VgPosition(), endPosition = new VgPosition();
    boolean cubic;

    VgVectorInterpolationFunctorDescriptor() {}

    public static VgVectorInterpolationFunctorDescriptorRefPtr create() {
        return new VgVectorInterpolationFunctorDescriptorRefPtr(new VgVectorInterpolationFunctorDescriptor());
    }
}
