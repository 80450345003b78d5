// Stand-in for the VisioMove SDK (not served by any registry), written from this project's calls; it renders nothing.
package com.visioglobe.libVisioMove;

import java.util.HashMap;

// A placed point: it keeps its position, layer (none until set), visibility and named animations.
public class VgPoint extends VgSpatial {
    private VgPosition position;
    private VgLayer layer;
    private boolean visible = true;
    final VgPointDescriptor descriptor;
    private final HashMap<String, VgAnimation> animations = new HashMap<String, VgAnimation>();

    VgPoint(VgPointDescriptor descriptor) {
        this.descriptor = descriptor;
        position = new VgPosition(descriptor.position);
    }

    public VgPosition getPosition() { return new VgPosition(position); }
    public void setPosition(VgPosition p) { position = new VgPosition(p); }
    public VgLayerRefPtr getLayer() { return new VgLayerRefPtr(layer); }
    public void setLayer(VgLayerRefPtr l) { layer = l == null ? null : l.get(); }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean v) { visible = v; }

    public VgAnimationConstRefPtr getAnimation(String name) { return new VgAnimationConstRefPtr(animations.get(name)); }

    public void setAnimation(String name, VgAnimationRefPtr animation) {
        VgAnimation a = animation == null ? null : animation.get();
        if (a == null) {
            animations.remove(name);
        } else {
            animations.put(name, a);
            a.attach(this);
        }
    }
}
