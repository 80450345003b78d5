/*
 * Keeps at most one NavigationSession, built from each newly computed navigation and registered
 * with the shared EventDispatcher. A new computation or a reset first unregisters and drops the
 * previous session; unregistering stops that session if it is active.
 */
package unnamed;

import com.visioglobe.libVisioMove.VgINavigationRefPtr;

@SuppressWarnings("unused")
public class NavigationController implements NavigationListener {

    protected NavigationSession currentSession = null;

    protected void closeSession() {
        if (currentSession != null) {
            EventDispatcher.getInstance().unregisterEvent(currentSession);
            currentSession = null;
        }
    }

    @Override
    public void onNavigationComputed(VgINavigationRefPtr navEl) {
        closeSession();
        currentSession = new NavigationSession(navEl);

        // register the session with the event dispatcher
        EventDispatcher dispatcher = EventDispatcher.getInstance();
        // The session is registered before start; if it is already active, listeners of its name
        // are sent onEvent here.
        dispatcher.registerEvent(currentSession);

        // start the session if any registered event is active
        if (dispatcher.getEventNames(true).size() > 0) {
            currentSession.start();
        }
    }

    @Override
    public void onNavigationReset(VgINavigationRefPtr navEl) {
        closeSession();
    }
}
