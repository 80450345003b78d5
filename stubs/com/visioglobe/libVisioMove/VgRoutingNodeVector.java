// Stand-in for the VisioMove SDK (not served by any registry), written from this project's calls; it renders nothing.
package com.visioglobe.libVisioMove;

public class VgRoutingNodeVector {
    private final java.util.ArrayList<VgIRoutingNodeRefPtr> items = new java.util.ArrayList<VgIRoutingNodeRefPtr>();

    public void add(VgIRoutingNodeRefPtr n) { items.add(n); }
    public int size() { return items.size(); }
    public VgIRoutingNodeRefPtr get(int i) { return items.get(i); }
}
