// Stand-in for the VisioMove SDK (not served by any registry), written from this project's calls; it renders nothing.
package com.visioglobe.libVisioMove;

public class VgIAnimationCallbackRefPtr {
    private VgIAnimationCallbackRefPtr() {}
    public static VgIAnimationCallbackRefPtr getNull() { return new VgIAnimationCallbackRefPtr(); }
    public boolean isValid() { return false; }
}
