// Stand-in for the VisioMove SDK (not served by any registry), written from this project's calls; it renders nothing.
package com.visioglobe.libVisioMove;

// With no frames drawn, a started animation that does not loop ends at once in its final state (a position
// interpolation puts its point at the end position); a looping one plays until its point drops it.
public class VgAnimation {
    private final VgAnimationDescriptor descriptor;
    private VgPoint target;
    private boolean started;

    VgAnimation(VgAnimationDescriptor descriptor) { this.descriptor = descriptor; }

    boolean isLooping() { return VgLoopModes.getMscLoop().equals(descriptor.loopMode); }
    boolean isPlaying() { return started && isLooping(); }

    void attach(VgPoint point) {
        target = point;
        if (started) finish();
    }

    void start() {
        started = true;
        finish();
    }

    private void finish() {
        VgFunctorDescriptorRefPtr f = descriptor.functors.get(VgAnimationChannels.getMscPositionChannel());
        if (target != null && !isLooping() && f != null && f.get() instanceof VgVectorInterpolationFunctorDescriptor) {
            target.setPosition(((VgVectorInterpolationFunctorDescriptor) f.get()).endPosition);
        }
    }
}
