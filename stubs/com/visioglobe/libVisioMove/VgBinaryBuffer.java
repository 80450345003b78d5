// Stand-in for the VisioMove SDK (not served by any registry), written from this project's calls; it renders nothing.
package com.visioglobe.libVisioMove;

public class VgBinaryBuffer {
    final byte[] data;

    public VgBinaryBuffer(byte[] data, boolean copy) { this.data = copy ? data.clone() : data; }
}
