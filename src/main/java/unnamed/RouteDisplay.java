package unnamed;

import com.visioglobe.libVisioMove.VgIRouteConstRefPtr;

/**
 * Shows a computed route; NavigationMapController calls show() when createRouteObjects accepts it.
 */
public interface RouteDisplay {
    boolean createRouteObjects(VgIRouteConstRefPtr route);

    void show();

    void hide();

    void clear();

    void release();
}
