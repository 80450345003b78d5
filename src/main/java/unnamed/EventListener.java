package unnamed;

import com.visioglobe.libVisioMove.VgPosition;

/**
 * Receives the events of a location provider source, relayed by EventDispatcher under the
 * source's name: its start, a value (accuracy), a position, a text (floor) and its end.
 */
public interface EventListener {
    void onEvent(String name);

    void onEventValue(String name, double value);

    void onEventPosition(String name, VgPosition position);

    void onEventText(String name, String text);

    void onEventEnd(String name);
}
