// Stand-in for the VisioMove SDK (not served by any registry), written from this project's calls; it renders nothing.
package com.visioglobe.libVisioMove;

public class VgBinaryBufferConstRefPtr {
    private VgBinaryBuffer buffer;

    public VgBinaryBufferConstRefPtr() {}

    public void set(VgBinaryBuffer b) { buffer = b; }
    public VgBinaryBuffer get() { return buffer; }
    public boolean isValid() { return buffer != null; }
}
