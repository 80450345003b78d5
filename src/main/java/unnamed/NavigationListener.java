package unnamed;

import com.visioglobe.libVisioMove.VgINavigationRefPtr;

/**
 * Told when a navigation has been computed for a route and when it is reset with the route.
 */
public interface NavigationListener {
    void onNavigationComputed(VgINavigationRefPtr navigation);

    void onNavigationReset(VgINavigationRefPtr navigation);
}
