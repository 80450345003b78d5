package unnamed;

/**
 * The controller that hosts map overlays such as the place cursor.
 */
public interface MapHost {
}
