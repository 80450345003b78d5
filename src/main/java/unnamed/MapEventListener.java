package unnamed;

/**
 * Receives change notifications from a MapScene. View changes are reported before and after. Layer
 * changes are reported only before they happen.
 */
public interface MapEventListener {
    /**
     * Called just as the map is about to change the view point. The current view point can be obtained
     * from the map directly.
     * @param map This is the current map.
     * @param animated This indicates if the transition to the next view point is animated.
     */
    void viewWillChange(final MapScene map, boolean animated);

    /**
     * Called just after the map has ended changing the view point. The new view point can be obtained
     * from the map directly.
     * @param map This is the current map.
     * @param animated This indicates if the transition to the next view point is animated.
     */
    void viewDidChange(final MapScene map, boolean animated);

    /**
     * Called just before the map changes the current layer.
     * @param map This is the current map.
     * @param from The name of the current layer.
     * @param to The name of the future layer.
     */
    void layerWillChangeFrom(final MapScene map, final String from, final String to);
}
