// Stand-in for the VisioMove SDK (not served by any registry), written from this project's calls; it renders nothing.
package com.visioglobe.libVisioMove;

// computeNavigation hands the request's callback a navigation with one instruction per node of the route: at the
// origin and at each destination reached, each instruction leading on to the next node (the last one is the arrival).
public class VgINavigationModule extends VgIModule {
    VgINavigationModule(VgIApplication application) { super(application); }

    public boolean computeNavigation(VgINavigationRequestParameters parameters) {
        VgIRouteRefPtr route = parameters.getMRoute();
        VgINavigation navigation = null;
        if (route != null && route.isValid()) {
            navigation = new VgINavigation(application.editEngine().getPositionToolbox());
            VgRoutingNodeVector nodes = route.getNodes();
            for (int i = 0; i < nodes.size(); i++) {
                VgIRoutingNodeRefPtr n = nodes.get(i), next = i + 1 < nodes.size() ? nodes.get(i + 1) : null;
                navigation.instructions.add(new VgINavigationInstruction(n.getPosition(), n.getLayerName(), next == null ? null : next.getLayerName(),
                        next == null ? 0 : application.editEngine().getPositionToolbox().computeDistance(n.getPosition(), next.getPosition())));
            }
        }
        VgINavigationCallbackRefPtr callback = parameters.getMCallback();
        if (callback != null && callback.isValid()) {
            callback.get().notifyNavigationComputed(navigation != null ? VgNavigationRequestStatus.eSuccess : VgNavigationRequestStatus.eError,
                    new VgINavigationRefPtr(navigation));
        }
        return navigation != null;
    }
}
