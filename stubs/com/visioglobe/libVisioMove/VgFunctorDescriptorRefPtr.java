// Stand-in for the VisioMove SDK (not served by any registry), written from this project's calls; it renders nothing.
package com.visioglobe.libVisioMove;

public class VgFunctorDescriptorRefPtr {
    private final VgFunctorDescriptor descriptor;

    public VgFunctorDescriptorRefPtr(VgFunctorDescriptor descriptor) { this.descriptor = descriptor; }

    public VgFunctorDescriptor get() { return descriptor; }
    public boolean isValid() { return descriptor != null; }
}
