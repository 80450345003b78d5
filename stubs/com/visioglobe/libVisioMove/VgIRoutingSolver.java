// Stand-in for the VisioMove SDK (not served by any registry), written from this project's calls; it renders nothing.
package com.visioglobe.libVisioMove;

import java.util.ArrayList;

// A route is the straight line from the origin through the destinations: in the order given, or with eClosest the
// nearest remaining destination first. computeRouteDirect returns it and hands it to the request's callback, if any.
public class VgIRoutingSolver {
    private final VgIApplication application;

    VgIRoutingSolver(VgIApplication application) { this.application = application; }

    // Any position is a node; its layer is the one whose height range holds its altitude.
    public VgIRoutingNodeRefPtr getRoutingNode(VgPosition position) {
        VgLayer l = application.editEngine().editLayerManager().atAltitude(position.getMZOrAltitude());
        return new VgIRoutingNodeRefPtr(new VgIRoutingNode(new VgPosition(position), l == null ? "" : l.name, null));
    }

    // A place of the loaded map is a node; an unknown id gives null.
    public VgIRoutingNodeRefPtr getRoutingNode(String placeId) {
        VgIMapModule map = libVisioMove.castToIMapModule(application.editModuleManager().queryModule("Map"));
        VgIMapModule.Place p = map.place(placeId);
        return p == null ? null : new VgIRoutingNodeRefPtr(new VgIRoutingNode(new VgPosition(p.position), p.layer, p.id));
    }

    public VgIRouteRefPtr computeRouteDirect(VgIRouteRequestParameters parameters) {
        VgIRoutingNodeRefPtr origin = parameters.getMOrigin();
        VgRoutingNodeVector destinations = parameters.getMDestinations();
        ArrayList<Integer> left = new ArrayList<Integer>();
        for (int i = 0; i < destinations.size(); i++) if (destinations.get(i) != null && destinations.get(i).isValid()) left.add(i);
        VgIRoute route = null;
        if (origin != null && origin.isValid() && !left.isEmpty()) {
            VgPositionToolbox toolbox = application.editEngine().getPositionToolbox();
            route = new VgIRoute(parameters);
            route.nodes.add(origin);
            VgIRoutingNodeRefPtr at = origin;
            while (!left.isEmpty()) {
                int k = 0;
                for (int j = 1; parameters.getMDestinationsOrder() == VgIRouteDestinationsOrder.eClosest && j < left.size(); j++) {
                    if (toolbox.computeDistance(at.getPosition(), destinations.get(left.get(j)).getPosition())
                            < toolbox.computeDistance(at.getPosition(), destinations.get(left.get(k)).getPosition())) k = j;
                }
                int index = left.remove(k);
                route.destinationIndices.add(index);
                at = destinations.get(index);
                route.nodes.add(at);
            }
        }
        VgIRouteRefPtr result = new VgIRouteRefPtr(route);
        VgIRouteCallbackRefPtr callback = parameters.getMCallback();
        if (callback != null && callback.isValid()) {
            callback.get().notifyRouteComputed(route != null ? VgRouteRequestStatus.eSuccess : VgRouteRequestStatus.eError, result);
        }
        return result;
    }
}
