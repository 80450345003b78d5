// Stand-in for the VisioMove SDK (not served by any registry), written from this project's calls; it renders nothing.
package com.visioglobe.libVisioMove;

public class VgINavigationRequestParameters {
    private final long requestId;
    private final VgINavigationCallbackRefPtr callback;
    private final VgIRouteRefPtr route;
    private final VgNavigationModalityMap modalityParameters = new VgNavigationModalityMap();
    private boolean mergeFloorChangeInstructions = true;

    public VgINavigationRequestParameters(long requestId, VgINavigationCallbackRefPtr callback, VgIRouteRefPtr route) {
        this.requestId = requestId;
        this.callback = callback;
        this.route = route;
    }

    public long getMRequestId() { return requestId; }
    public VgINavigationCallbackRefPtr getMCallback() { return callback; }
    public VgIRouteRefPtr getMRoute() { return route; }
    public VgNavigationModalityMap getMModalityParameters() { return modalityParameters; }
    public boolean getMMergeFloorChangeInstructions() { return mergeFloorChangeInstructions; }
    public void setMMergeFloorChangeInstructions(boolean v) { mergeFloorChangeInstructions = v; }
}
