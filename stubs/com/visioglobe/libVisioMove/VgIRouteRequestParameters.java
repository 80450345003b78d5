// Stand-in for the VisioMove SDK (not served by any registry), written from this project's calls; it renders nothing.
package com.visioglobe.libVisioMove;

public class VgIRouteRequestParameters {
    private VgIRoutingNodeRefPtr origin;
    private final VgRoutingNodeVector destinations = new VgRoutingNodeVector();
    private VgIRouteDestinationsOrder destinationsOrder;
    private VgIRouteRequestType requestType = VgIRouteRequestType.eShortest;
    private VgIRouteCallbackRefPtr callback;
    private VgStringVector excludedModalities = new VgStringVector();

    public VgIRouteRequestParameters() {}

    public VgIRoutingNodeRefPtr getMOrigin() { return origin; }
    public void setMOrigin(VgIRoutingNodeRefPtr v) { origin = v; }
    public VgRoutingNodeVector getMDestinations() { return destinations; }
    public VgIRouteDestinationsOrder getMDestinationsOrder() { return destinationsOrder; }
    public void setMDestinationsOrder(VgIRouteDestinationsOrder v) { destinationsOrder = v; }
    public VgIRouteRequestType getMRequestType() { return requestType; }
    public void setMRequestType(VgIRouteRequestType v) { requestType = v; }
    // kept with the request: the straight-line routes use no stairs, escalators or other modalities anyway
    public VgStringVector getMExcludedModalities() { return excludedModalities; }
    public void setMExcludedModalities(VgStringVector v) { excludedModalities = v; }
    public VgIRouteCallbackRefPtr getMCallback() { return callback; }
    public void setMCallback(VgIRouteCallbackRefPtr v) { callback = v; }
}
