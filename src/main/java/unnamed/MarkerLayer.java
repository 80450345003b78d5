package unnamed;

import com.renvotia.renvotia_android_sdk.MapEngine.visioglobe.VgMySurfaceView;
import com.visioglobe.libVisioMove.VgIGeometryCallbackRefPtr;
import com.visioglobe.libVisioMove.VgLayerRefPtr;
import com.visioglobe.libVisioMove.VgPointDescriptorRefPtr;
import com.visioglobe.libVisioMove.VgPointRefPtr;

import java.util.HashMap;

/**
 * Keeps the map markers (engine points) of the overlays by id. Markers start hidden and are shown
 * and hidden by id. Must be used on the render thread.
 */
public class MarkerLayer {

    /**
     * A marker: its engine point, attached to one layer.
     */
    public class MarkerHandle {
        public VgPointRefPtr vgMarker;
        public String layerName;

        MarkerHandle(VgPointRefPtr point) {
            vgMarker = point;
        }

        /**
         * Attaches the point to the named layer and sets its visibility; an unknown layer leaves
         * it where it is.
         */
        public void moveToLayer(String layer, boolean visible) {
            VgLayerRefPtr l = (layer != null) ? surfaceView.getApplication().editEngine().editLayerManager().editLayer(layer) : VgLayerRefPtr.getNull();
            if (l.isValid()) {
                vgMarker.setLayer(l);
                layerName = layer;
            }
            vgMarker.setVisible(visible);
        }
    }

    private VgMySurfaceView surfaceView;
    private HashMap<String, MarkerHandle> markers = new HashMap<String, MarkerHandle>();

    public MarkerLayer(VgMySurfaceView surfaceView) {
        this.surfaceView = surfaceView;
    }

    /**
     * Instantiates a point from the descriptor on the named layer, replacing the marker that had
     * this id. The geometry callback is not used by the overlays (they pass the null one).
     */
    public MarkerHandle addMarker(String id, String layerName, VgPointDescriptorRefPtr descriptor, VgIGeometryCallbackRefPtr geometryCallback) {
        removeMarker(id);
        MarkerHandle handle = new MarkerHandle(surfaceView.getApplication().editEngine().editInstanceFactory().instantiate(descriptor));
        handle.moveToLayer(layerName, false);
        markers.put(id, handle);
        return handle;
    }

    public void showMarker(String id) {
        MarkerHandle handle = markers.get(id);
        if (handle != null) {
            handle.vgMarker.setVisible(true);
        }
    }

    public void hideMarker(String id) {
        MarkerHandle handle = markers.get(id);
        if (handle != null) {
            handle.vgMarker.setVisible(false);
        }
    }

    /**
     * Detaches the marker from its layer and forgets it.
     */
    public void removeMarker(String id) {
        MarkerHandle handle = markers.remove(id);
        if (handle != null && handle.vgMarker.isValid()) {
            handle.vgMarker.setLayer(VgLayerRefPtr.getNull());
        }
    }

    public void release() {
        for (String id : markers.keySet().toArray(new String[0])) {
            removeMarker(id);
        }
        surfaceView = null;
    }
}
