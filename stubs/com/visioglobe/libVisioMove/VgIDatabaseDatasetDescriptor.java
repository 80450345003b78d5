// Stand-in for the VisioMove SDK (not served by any registry), written from this project's calls; it renders nothing.
package com.visioglobe.libVisioMove;

public class VgIDatabaseDatasetDescriptor {
    private final VgPosition minimum, maximum;

    VgIDatabaseDatasetDescriptor(VgPosition minimum, VgPosition maximum) { this.minimum = minimum; this.maximum = maximum; }

    public VgPosition getMMinimum() { return new VgPosition(minimum); }
    public VgPosition getMMaximum() { return new VgPosition(maximum); }
}
