// Stand-in for the VisioMove SDK (not served by any registry), written from this project's calls; it renders nothing.
package com.visioglobe.libVisioMove;

public class VgIDatabaseDatasetDescriptorVector {
    private final java.util.ArrayList<VgIDatabaseDatasetDescriptor> items = new java.util.ArrayList<VgIDatabaseDatasetDescriptor>();

    public int size() { return items.size(); }
    public VgIDatabaseDatasetDescriptor get(int i) { return items.get(i); }
    void add(VgIDatabaseDatasetDescriptor d) { items.add(d); }
}
