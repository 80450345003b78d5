package unnamed;

import com.renvotia.renvotia_android_sdk.MapEngine.visioglobe.VgMySurfaceView;
import com.renvotia.renvotia_android_sdk.R;
import com.visioglobe.libVisioMove.VgAnchorMode;
import com.visioglobe.libVisioMove.VgIGeometryCallbackRefPtr;
import com.visioglobe.libVisioMove.VgIMapModule;
import com.visioglobe.libVisioMove.VgIModule;
import com.visioglobe.libVisioMove.VgIRouteCallbackRefPtr;
import com.visioglobe.libVisioMove.VgIRouteConstRefPtr;
import com.visioglobe.libVisioMove.VgIRouteRequestParameters;
import com.visioglobe.libVisioMove.VgIRouteRequestType;
import com.visioglobe.libVisioMove.VgIRoutingModule;
import com.visioglobe.libVisioMove.VgIRoutingNodeRefPtr;
import com.visioglobe.libVisioMove.VgPlaceDescriptor;
import com.visioglobe.libVisioMove.VgPointDescriptor;
import com.visioglobe.libVisioMove.VgPointDescriptorRefPtr;
import com.visioglobe.libVisioMove.VgPosition;
import com.visioglobe.libVisioMove.VgStringVector;
import com.visioglobe.libVisioMove.libVisioMove;

/**
 * Keeps the start and the end of the route (a place id or a position each) and pins them on the
 * map. Once both are set, the route between them is computed through the engine's routing solver
 * (avoiding stairs and escalators when the controller asks for accessible routes) and handed to
 * the route callback. canHandle(phase) tells whether that end is set; dispatchPhase(phase) clears
 * it. Must be used on the render thread.
 */
public class RouteOverlayController implements TouchHandler, RouteDisplay {

    private static final String START_MARKER = "RouteStart";
    private static final String END_MARKER = "RouteEnd";
    /**
     * Routing modalities left out of accessible routes.
     */
    private static final String[] ACCESSIBLE_EXCLUDED_MODALITIES = {"stairs", "escalator"};

    /**
     * One end of the route: a place (placeId set) or a free position, on a layer.
     */
    private static class Endpoint {
        String placeId;
        VgPosition position;
        String layerName;
    }

    private VgMySurfaceView surfaceView;
    private MarkerIconCache icons;
    private MarkerLayer markers;
    private VgIRouteCallbackRefPtr routeCallback;
    private NavigationMapController controller;
    private boolean enabled = true;
    private Endpoint start = null;
    private Endpoint end = null;

    public RouteOverlayController(VgMySurfaceView surfaceView, MarkerIconCache icons, MarkerLayer markers,
                                  VgIRouteCallbackRefPtr routeCallback, NavigationMapController controller) {
        this.surfaceView = surfaceView;
        this.icons = icons;
        this.markers = markers;
        this.routeCallback = routeCallback;
        this.controller = controller;
        icons.registerTexture(START_MARKER, R.drawable.building);
        icons.registerMarker(START_MARKER, START_MARKER);
        icons.registerTexture(END_MARKER, R.drawable.building_focused);
        icons.registerMarker(END_MARKER, END_MARKER);
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void reset() {
        dispatchPhase(Phase.eStart);
        dispatchPhase(Phase.eEnd);
    }

    @Override
    public void cancel() {
        // The route is computed as soon as the second end is set, so no request is left pending.
    }

    @Override
    public void release() {
        reset();
        surfaceView = null;
        icons = null;
        markers = null;
        routeCallback = null;
        controller = null;
    }

    @Override
    public boolean canHandle(Phase phase) {
        return ((phase == Phase.eStart) ? start : end) != null;
    }

    /**
     * Sets that end to a position on the layer where the user is (or else the layer shown).
     */
    @Override
    public boolean onTouchAt(Phase phase, VgPosition pos) {
        if (!enabled || pos == null) {
            return false;
        }
        Endpoint endpoint = new Endpoint();
        endpoint.position = new VgPosition(pos);
        endpoint.layerName = (controller.currentFloor.length() > 0) ? controller.currentFloor : controller.getCurrentLayer();
        setEndpoint(phase, endpoint);
        return true;
    }

    /**
     * Sets that end to the place with this id; an unknown place is refused.
     */
    @Override
    public boolean onTouchLayer(Phase phase, String placeId) {
        if (!enabled || placeId == null) {
            return false;
        }
        VgIModule module = surfaceView.getApplication().editModuleManager().queryModule("Map");
        if (module == null) {
            return false;
        }
        VgIMapModule mapModule = libVisioMove.castToIMapModule(module);
        VgPlaceDescriptor descriptor = new VgPlaceDescriptor();
        if (!mapModule.queryPlaceDescriptor(placeId, descriptor)) {
            return false;
        }
        Endpoint endpoint = new Endpoint();
        endpoint.placeId = placeId;
        endpoint.position = new VgPosition(descriptor.getMViewpoint().getMPosition());
        endpoint.layerName = descriptor.getMLayerName();
        setEndpoint(phase, endpoint);
        return true;
    }

    @Override
    public void dispatchPhase(Phase phase) {
        if (phase == Phase.eStart) {
            start = null;
            markers.removeMarker(START_MARKER);
        } else {
            end = null;
            markers.removeMarker(END_MARKER);
        }
    }

    /**
     * The pins stand for the route: it is accepted when both ends are set.
     */
    @Override
    public boolean createRouteObjects(VgIRouteConstRefPtr route) {
        return start != null && end != null;
    }

    @Override
    public void show() {
        markers.showMarker(START_MARKER);
        markers.showMarker(END_MARKER);
    }

    @Override
    public void hide() {
        markers.hideMarker(START_MARKER);
        markers.hideMarker(END_MARKER);
    }

    /**
     * Nothing of the route is kept but its ends, whose pins stay until the ends are cleared.
     */
    @Override
    public void clear() {
    }

    private void setEndpoint(Phase phase, Endpoint endpoint) {
        String id = (phase == Phase.eStart) ? START_MARKER : END_MARKER;
        if (phase == Phase.eStart) {
            start = endpoint;
        } else {
            end = endpoint;
        }
        VgPointDescriptorRefPtr pin = VgPointDescriptor.create();
        pin.setMPosition(endpoint.position);
        pin.setMAnchorPosition(VgAnchorMode.eVgBottomCenter);
        pin.setMGeometryConstantSizeDistance(100.f);
        pin.setMDrawOnTop(true);
        pin.setMZIndex(-1);
        pin.getMMarkerDescriptors().add(icons.getMarker(id));
        markers.addMarker(id, endpoint.layerName, pin, VgIGeometryCallbackRefPtr.getNull());
        markers.showMarker(id);
        if (start != null && end != null) {
            computeRoute();
        }
    }

    /**
     * The solver hands the route (or the failure) to the route callback.
     */
    private void computeRoute() {
        VgIModule module = surfaceView.getApplication().editModuleManager().queryModule("Routing");
        if (module == null || routeCallback == null) {
            return;
        }
        VgIRoutingModule routingModule = libVisioMove.castToIRoutingModule(module);
        VgIRouteRequestParameters parameters = new VgIRouteRequestParameters();
        parameters.setMRequestType(VgIRouteRequestType.eShortest);
        parameters.setMOrigin(routingNode(routingModule, start));
        parameters.getMDestinations().add(routingNode(routingModule, end));
        if (controller.isAccessibleRouting()) {
            VgStringVector excluded = new VgStringVector();
            for (String modality : ACCESSIBLE_EXCLUDED_MODALITIES) {
                excluded.add(modality);
            }
            parameters.setMExcludedModalities(excluded);
        }
        parameters.setMCallback(routeCallback);
        routingModule.getRoutingSolver().computeRouteDirect(parameters);
    }

    private static VgIRoutingNodeRefPtr routingNode(VgIRoutingModule routingModule, Endpoint endpoint) {
        if (endpoint.placeId != null) {
            return routingModule.getRoutingSolver().getRoutingNode(endpoint.placeId);
        }
        return routingModule.getRoutingSolver().getRoutingNode(endpoint.position);
    }
}
