// Stand-in for the VisioMove SDK (not served by any registry), written from this project's calls; it renders nothing.
package com.visioglobe.libVisioMove;

public class VgPointRefPtr {
    private final VgPoint point;

    VgPointRefPtr(VgPoint point) { this.point = point; }

    public VgPoint get() { return point; }
    public boolean isValid() { return point != null; }
    public VgPosition getPosition() { return point.getPosition(); }
    public void setPosition(VgPosition p) { point.setPosition(p); }
    public VgLayerRefPtr getLayer() { return point.getLayer(); }
    public void setLayer(VgLayerRefPtr l) { point.setLayer(l); }
    public boolean isVisible() { return point.isVisible(); }
    public void setVisible(boolean v) { point.setVisible(v); }
    public VgAnimationConstRefPtr getAnimation(String name) { return point.getAnimation(name); }
    public void setAnimation(String name, VgAnimationRefPtr animation) { point.setAnimation(name, animation); }
}
