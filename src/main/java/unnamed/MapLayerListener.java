package unnamed;

import com.visioglobe.libVisioMove.VgPosition;

/**
 * An overlay of the map that follows a named position (a place id) and is released with the map.
 */
public interface MapLayerListener extends MarkerEventListener {
    void release();

    void onNamedPositionUpdated(String name, VgPosition position);
}
