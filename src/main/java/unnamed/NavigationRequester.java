package unnamed;

import com.visioglobe.libVisioMove.VgINavigationRequestParameters;

/**
 * Asks the engine for the navigation of a route; the result comes through the callback held by the
 * parameters.
 */
public interface NavigationRequester {
    void requestNavigation(VgINavigationRequestParameters parameters);

    void cancelRequests();
}
