package unnamed;

import com.renvotia.renvotia_android_sdk.MapEngine.visioglobe.VgMySurfaceView;
import com.visioglobe.libVisioMove.VgICamera;
import com.visioglobe.libVisioMove.VgIViewPoint;
import com.visioglobe.libVisioMove.VgLayerVector;
import com.visioglobe.libVisioMove.VgPosition;

import java.util.EnumMap;

/**
 * The map scene of the map screen. Active, it is the stacked view where every layer shows; inactive,
 * only the current layer shows (and, unless asked otherwise, the layers below it). Camera moves
 * keep the camera's distance, heading and pitch and look at the target. The listener hears of
 * layer changes before they happen, and of the switch between the two views before and after
 * (with true when the scene ends in the single-layer view, where places can be picked). Must be
 * used on the render thread.
 */
public class StackedLayerController implements MapScene {

    public enum Option { eLayerMaxSize, eLayerDistance, eStackViewHeading, eLayerDistanceFromCurrent }

    private VgMySurfaceView surfaceView;
    private MapEventListener listener;
    private int width;
    private int height;
    private EnumMap<Option, Double> options = new EnumMap<Option, Double>(Option.class);
    private boolean active = true;
    private boolean interactive = false;
    private boolean removeLayersBelow = true;
    private String currentLayer = null;
    private long timeout = 0;

    public StackedLayerController(VgMySurfaceView surfaceView, MapEventListener listener, int width, int height) {
        this.surfaceView = surfaceView;
        this.listener = listener;
        setSize(width, height);
    }

    public void setOption(Option option, double value) {
        options.put(option, value);
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Applies the options and the layer visibility again.
     */
    public void refresh() {
        if (active && options.containsKey(Option.eStackViewHeading)) {
            VgICamera camera = surfaceView.getApplication().editEngine().editCamera();
            VgIViewPoint viewPoint = new VgIViewPoint();
            viewPoint.setMPosition(camera.getPosition());
            viewPoint.setMHeading(options.get(Option.eStackViewHeading));
            viewPoint.setMPitch(camera.getPitch());
            camera.setViewpoint(viewPoint);
        }
        applyLayers();
    }

    public void setActive(boolean active) {
        if (this.active == active) {
            return;
        }
        if (listener != null) {
            listener.viewWillChange(this, !active);
        }
        this.active = active;
        refresh();
        if (listener != null) {
            listener.viewDidChange(this, !active);
        }
    }

    @Override
    public void setTimeout(long ms, boolean force) {
        // Moves are applied at once, so no move is ever left running for the timeout to end.
        timeout = ms;
    }

    @Override
    public void moveToViewpoint(VgIViewPoint vp, String indoorZone, boolean animated) {
        changeLayer(indoorZone, removeLayersBelow);
        surfaceView.getApplication().editEngine().editCamera().setViewpoint(vp);
    }

    @Override
    public void flyTo(VgPosition from, VgPosition to, double speed, String location, boolean smooth) {
        moveToPosition(to, location, smooth);
    }

    @Override
    public void moveToPosition(VgPosition position, String location, boolean smooth) {
        changeLayer(location, removeLayersBelow);
        VgICamera camera = surfaceView.getApplication().editEngine().editCamera();
        VgPosition cameraPosition = camera.getPosition();
        double heading = camera.getHeading();
        double pitch = camera.getPitch();
        double sinPitch = Math.abs(Math.sin(pitch * Math.PI / 180.0));
        VgPosition target = new VgPosition(position);
        VgIViewPoint viewPoint = new VgIViewPoint();
        if (sinPitch > 1e-3) {
            // Step back from the target along the view so the camera keeps its altitude.
            double height = cameraPosition.getMZOrAltitude() - target.getMZOrAltitude();
            double distance = ((height > 0) ? height : cameraPosition.getMZOrAltitude()) / sinPitch;
            viewPoint.setMPosition(surfaceView.getApplication().editEngine().getPositionToolbox().offsetPosition(target, heading, pitch, -distance));
        } else {
            target.setMZOrAltitude(cameraPosition.getMZOrAltitude());
            viewPoint.setMPosition(target);
        }
        viewPoint.setMHeading(heading);
        viewPoint.setMPitch(pitch);
        camera.setViewpoint(viewPoint);
    }

    @Override
    public void setLayerVisible(String layer, boolean removeZonesBelow) {
        changeLayer(layer, removeZonesBelow);
    }

    @Override
    public void setInteractive(boolean enable) {
        interactive = enable;
    }

    @Override
    public boolean isInteractive() {
        return interactive;
    }

    @Override
    public String getCurrentLayer() {
        return currentLayer;
    }

    @Override
    public void release() {
        listener = null;
        surfaceView = null;
    }

    /**
     * A null layer shows every layer. A new layer is announced first; in the single-layer view the
     * listener is then told the view changes, so overlays of places on other layers hide.
     */
    private void changeLayer(String layer, boolean removeBelow) {
        removeLayersBelow = removeBelow;
        if (layer != null && !layer.equals(currentLayer)) {
            if (listener != null) {
                listener.layerWillChangeFrom(this, currentLayer, layer);
            }
            currentLayer = layer;
            if (listener != null && !active) {
                listener.viewWillChange(this, true);
            }
        } else if (layer == null) {
            currentLayer = null;
        }
        applyLayers();
    }

    /**
     * Layers are taken bottom up in the engine's order.
     */
    private void applyLayers() {
        VgLayerVector layers = surfaceView.getApplication().editEngine().editLayerManager().editLayers();
        boolean below = true;
        for (int i = 0; i < layers.size(); i++) {
            boolean current = layers.get(i).getName().equals(currentLayer);
            if (current) {
                below = false;
            }
            layers.get(i).setVisible(active || currentLayer == null || current || (below && !removeLayersBelow));
        }
    }
}
