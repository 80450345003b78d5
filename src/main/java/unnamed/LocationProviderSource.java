package unnamed;

/**
 * A source of positions registered with EventDispatcher; its events carry getName().
 */
public interface LocationProviderSource {
    String getName();

    void start();

    void stop();

    boolean isActive();
}
