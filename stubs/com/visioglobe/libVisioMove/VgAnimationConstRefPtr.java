// Stand-in for the VisioMove SDK (not served by any registry), written from this project's calls; it renders nothing.
package com.visioglobe.libVisioMove;

public class VgAnimationConstRefPtr {
    private final VgAnimation animation;

    VgAnimationConstRefPtr(VgAnimation animation) { this.animation = animation; }

    public boolean isValid() { return animation != null; }
    public boolean isPlaying() { return animation.isPlaying(); }
}
