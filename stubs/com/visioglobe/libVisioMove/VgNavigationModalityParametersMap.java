// Stand-in for the VisioMove SDK (not served by any registry), written from this project's calls; it renders nothing.
package com.visioglobe.libVisioMove;

public class VgNavigationModalityParametersMap {
    private final java.util.EnumMap<VgModalityParameterType, Double> items = new java.util.EnumMap<VgModalityParameterType, Double>(VgModalityParameterType.class);

    public void set(VgModalityParameterType type, double value) { items.put(type, value); }
    public Double get(VgModalityParameterType type) { return items.get(type); }
}
