package unnamed;

import com.visioglobe.libVisioMove.VgINavigationConstRefPtr;

/**
 * Shows the instructions of the current navigation.
 */
public interface NavigationOverlay extends MarkerEventListener {
    void notifyNewInstruction(VgINavigationConstRefPtr navigation, long instructionIndex);

    void onRefresh();

    void release();

    void showNavigationInstruction(int index);
}
