// Stand-in for the VisioMove SDK (not served by any registry), written from this project's calls; it renders nothing.
package com.visioglobe.libVisioMove;

public class VgAnimationRefPtr {
    private final VgAnimation animation;

    VgAnimationRefPtr(VgAnimation animation) { this.animation = animation; }

    public VgAnimation get() { return animation; }
    public boolean isValid() { return animation != null; }
    public boolean isPlaying() { return animation.isPlaying(); }
    public void start() { animation.start(); }
}
