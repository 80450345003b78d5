package unnamed;

import com.visioglobe.libVisioMove.VgIViewPoint;
import com.visioglobe.libVisioMove.VgPosition;

/**
 * Defines common interface for the map scene. The implementation should handle asynchronous calls if necessary.
 * Users of this interface should consider the changes as done when the interface method calls return.
 */
public interface MapScene {

    /**
     * Sets the timeout limit for the movements of the map.
     * Setting it to the same value as before should have no effect, while setting it to zero should cancel the timeout
     * mechanism and stop any running timer.
     * @param ms Timeout in millisecond to terminate the current movement (positive integer) or zero to disable it.
     * @param force Force a reset of the timeout mechanism even if the value is the same as before.
     */
    void setTimeout(long ms, boolean force);

    /**
     * Jumps to the view point given.
     * @param vp         View point to jump to.
     * @param indoorZone Zone to activate, or null for the current zone.
     * @param animated   If true, the move will be smoothly animated.
     */
    void moveToViewpoint(final VgIViewPoint vp, final String indoorZone, final boolean animated);

    /**
     * Flies over the map to the given position.
     * @param from Origin coordinates
     * @param to Destination coordinates
     */
    void flyTo(final VgPosition from, final VgPosition to, double speed, String location, boolean smooth);

    /**
     * Single-target counterpart of flyTo(): no origin or speed is given. As with the other calls,
     * the move counts as done when this returns.
     */
    void moveToPosition(final VgPosition position, String location, boolean smooth);

    /**
     * Sets an indoor layer as visible, or removes the layer and any outdoor zones below.
     * @param layer The name of the layer to set visible (or null to hide all indoor layers and show all outdoor layers).
     * @param removeZonesBelow If true and the layer is visible, the underlying zones will be hidden.
     */
    void setLayerVisible(String layer, boolean removeZonesBelow);

    /**
     * Enable or disable user interaction with the map.
     * @param enable Enable user interaction.
     */
    void setInteractive(boolean enable);

    /**
     * Reports the state last applied through setInteractive().
     */
    boolean isInteractive();

    /**
     * Get the name of the visible indoor layer (if any), or outdoor layer.
     * @return The name of the visible layer, or null if no layer is visible.
     */
    String getCurrentLayer();

    /**
     * Ends use of the scene; as with the other methods, callers treat it as done once the call
     * returns.
     */
    void release();
}
