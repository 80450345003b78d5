package unnamed;

import com.renvotia.renvotia_android_sdk.MapEngine.visioglobe.VgMySurfaceView;
import com.renvotia.renvotia_android_sdk.R;
import com.visioglobe.libVisioMove.VgAnchorMode;
import com.visioglobe.libVisioMove.VgIGeometryCallbackRefPtr;
import com.visioglobe.libVisioMove.VgIconMarkerDescriptor;
import com.visioglobe.libVisioMove.VgIconMarkerDescriptorRefPtr;
import com.visioglobe.libVisioMove.VgMarkerDescriptorRefPtr;
import com.visioglobe.libVisioMove.VgPointDescriptor;
import com.visioglobe.libVisioMove.VgPointDescriptorRefPtr;
import com.visioglobe.libVisioMove.VgPosition;

/**
 * Draws the accuracy disc under the avatar: centred on the last position, on the last floor, its
 * size the last accuracy in metres. Shown while the source runs and a position with a positive
 * accuracy is known. Events arrive on the main thread; the marker work is queued to the render
 * thread.
 */
public class AvatarDiscLayer implements EventListener {

    private VgMySurfaceView surfaceView;
    private MarkerIconCache icons;
    private MarkerLayer markers;
    private String markerId;

    private VgPosition position = null;
    private String layerName = null;
    private double accuracy = 0;
    private boolean started = false;

    public AvatarDiscLayer(VgMySurfaceView surfaceView, MarkerIconCache icons, MarkerLayer markers, String markerId) {
        this.surfaceView = surfaceView;
        this.icons = icons;
        this.markers = markers;
        this.markerId = markerId;
        if (!icons.hasTexture(markerId)) {
            icons.registerTexture(markerId, R.drawable.pis_map_display_accuracy_marker);
        }
    }

    @Override
    public void onEvent(String name) {
        started = true;
        update();
    }

    @Override
    public void onEventValue(String name, double value) {
        accuracy = value;
        update();
    }

    @Override
    public void onEventPosition(String name, VgPosition value) {
        position = new VgPosition(value);
        update();
    }

    @Override
    public void onEventText(String name, String text) {
        layerName = text;
        update();
    }

    @Override
    public void onEventEnd(String name) {
        started = false;
        update();
    }

    /**
     * Rebuilds the disc from the current state, or hides it.
     */
    private void update() {
        final boolean show = started && position != null && accuracy > 0;
        final VgPosition discPosition = (position != null) ? new VgPosition(position) : null;
        final String discLayer = layerName;
        final float radius = (float) accuracy;
        surfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                if (!show) {
                    markers.hideMarker(markerId);
                    return;
                }
                VgIconMarkerDescriptorRefPtr disc = VgIconMarkerDescriptor.create();
                disc.setMScale(radius);
                disc.setMIcon(icons.getTexture(markerId));
                VgPointDescriptorRefPtr point = VgPointDescriptor.create();
                point.setMPosition(discPosition);
                point.setMAnchorPosition(VgAnchorMode.eVgCenter);
                point.setMDrawOnTop(false);
                point.getMMarkerDescriptors().add(new VgMarkerDescriptorRefPtr(disc.get()));
                markers.addMarker(markerId, discLayer, point, VgIGeometryCallbackRefPtr.getNull());
                markers.showMarker(markerId);
            }
        });
    }
}
