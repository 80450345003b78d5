/*
 * Contract for handlers of two-phase touches at a map position or on a named layer, with enable,
 * reset, cancel and release controls.
 */
package unnamed;

import com.visioglobe.libVisioMove.VgPosition;

public interface TouchHandler {
    enum Phase { eStart, eEnd };


    void setEnabled(boolean enabled);

    void reset();

    void cancel();

    void release();

    boolean canHandle(Phase phase);

    boolean onTouchAt(final Phase phase, final VgPosition pos);

    boolean onTouchLayer(final Phase phase, final String layerName);
    void dispatchPhase(final Phase phase);
}
