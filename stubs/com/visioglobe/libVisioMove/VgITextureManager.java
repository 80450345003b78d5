// Stand-in for the VisioMove SDK (not served by any registry), written from this project's calls; it renders nothing.
package com.visioglobe.libVisioMove;

// A texture is made from a PNG, JPEG, GIF or BMP image; other bytes give an invalid texture.
public class VgITextureManager {
    VgITextureManager() {}

    public VgITextureRefPtr createTexture(VgBinaryBufferConstRefPtr buffer) {
        byte[] d = buffer != null && buffer.isValid() ? buffer.get().data : null;
        boolean image = d != null && d.length > 3 && ((d[0] == (byte) 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G')
                || (d[0] == (byte) 0xFF && d[1] == (byte) 0xD8) || (d[0] == 'G' && d[1] == 'I' && d[2] == 'F') || (d[0] == 'B' && d[1] == 'M'));
        return new VgITextureRefPtr(image ? new VgITexture(d) : null);
    }
}
