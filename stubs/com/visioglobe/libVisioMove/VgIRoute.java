// Stand-in for the VisioMove SDK (not served by any registry), written from this project's calls; it renders nothing.
package com.visioglobe.libVisioMove;

import java.util.ArrayList;

public class VgIRoute {
    final VgIRouteRequestParameters parameters;
    final ArrayList<VgIRoutingNodeRefPtr> nodes = new ArrayList<VgIRoutingNodeRefPtr>();
    final VgIntVector destinationIndices = new VgIntVector();

    VgIRoute(VgIRouteRequestParameters parameters) { this.parameters = parameters; }
}
