// Stand-in for the VisioMove SDK (not served by any registry), written from this project's calls; it renders nothing.
package com.visioglobe.libVisioMove;

public class VgMarkerDescriptorVector {
    final java.util.ArrayList<VgMarkerDescriptorRefPtr> items = new java.util.ArrayList<VgMarkerDescriptorRefPtr>();

    public void add(VgMarkerDescriptorRefPtr d) { items.add(d); }
    public int size() { return items.size(); }
    public VgMarkerDescriptorRefPtr get(int i) { return items.get(i); }
}
