// Stand-in for the VisioMove SDK (not served by any registry), written from this project's calls; it renders nothing.
package com.visioglobe.libVisioMove;

public class VgLayerRefPtr {
    private final VgLayer layer;

    VgLayerRefPtr(VgLayer layer) { this.layer = layer; }

    public static VgLayerRefPtr getNull() { return new VgLayerRefPtr(null); }

    public VgLayer get() { return layer; }
    public boolean isValid() { return layer != null; }
    public String getName() { return layer.name; }
    public void setVisible(boolean visible) { layer.visible = visible; }
    public boolean isVisible() { return layer.visible; }

    @Override
    public boolean equals(Object o) { return o instanceof VgLayerRefPtr && ((VgLayerRefPtr) o).layer == layer; }
    @Override
    public int hashCode() { return System.identityHashCode(layer); }
}
