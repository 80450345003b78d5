package unnamed;

import com.visioglobe.libVisioMove.VgPosition;

/**
 * A cursor shown over one place of the map.
 */
public interface PlaceCursor extends MarkerEventListener {
    void showPlace(String placeName, VgPosition position);

    void release();
}
