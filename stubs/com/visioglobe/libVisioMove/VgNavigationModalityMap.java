// Stand-in for the VisioMove SDK (not served by any registry), written from this project's calls; it renders nothing.
package com.visioglobe.libVisioMove;

public class VgNavigationModalityMap {
    private final java.util.HashMap<String, VgNavigationModalityParametersMap> items = new java.util.HashMap<String, VgNavigationModalityParametersMap>();

    public void set(String modality, VgNavigationModalityParametersMap p) { items.put(modality, p); }
    public VgNavigationModalityParametersMap get(String modality) { return items.get(modality); }
}
