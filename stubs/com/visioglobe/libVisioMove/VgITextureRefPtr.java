// Stand-in for the VisioMove SDK (not served by any registry), written from this project's calls; it renders nothing.
package com.visioglobe.libVisioMove;

public class VgITextureRefPtr {
    private final VgITexture texture;

    VgITextureRefPtr(VgITexture texture) { this.texture = texture; }

    public VgITexture get() { return texture; }
    public boolean isValid() { return texture != null; }
}
