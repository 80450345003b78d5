package unnamed;

/**
 * A map marker that can be shown and hidden.
 */
public interface MarkerEventListener {
    void show();

    void hide();

    boolean isVisible();
}
