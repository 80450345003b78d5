// Stand-in for the VisioMove SDK (not served by any registry), written from this project's calls; it renders nothing.
package com.visioglobe.libVisioMove;

public class VgIRouteConstRefPtr {
    final VgIRoute route;

    public VgIRouteConstRefPtr(VgIRoute route) { this.route = route; }

    public VgIRoute get() { return route; }
    public boolean isValid() { return route != null; }
    public VgIRouteRequestParameters getRequestParameters() { return route.parameters; }
    // indices into the request's destinations, in the order the route reaches them
    public VgIntVector getDestinationIndices() { return route.destinationIndices; }

    // the origin, then the destinations in the order the route reaches them
    public VgRoutingNodeVector getNodes() {
        VgRoutingNodeVector v = new VgRoutingNodeVector();
        for (VgIRoutingNodeRefPtr n : route.nodes) v.add(n);
        return v;
    }
}
