package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.visioglobe.libVisioMove.VgINavigationConstRefPtr;
import com.visioglobe.libVisioMove.VgINavigationListener;
import com.visioglobe.libVisioMove.VgINavigationListenerRefPtr;
import com.visioglobe.libVisioMove.VgINavigationRefPtr;
import com.visioglobe.libVisioMove.VgPosition;

/**
 * A location provider source fed by a navigation: while started, each position the navigation
 * reports is relayed through EventDispatcher as a position event, and each new instruction as a
 * text event carrying its layer. Events are posted to the main thread, as the dispatcher requires.
 */
public class NavigationSession implements LocationProviderSource {

    public static final String NAME = "NavigationSession";

    private VgINavigationRefPtr navigation;
    private VgINavigationListenerRefPtr listener;
    private boolean active = false;

    public NavigationSession(VgINavigationRefPtr navigation) {
        this.navigation = navigation;
        this.listener = new VgINavigationListenerRefPtr(new SessionListener());
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public void start() {
        if (!active) {
            active = true;
            if (navigation != null && navigation.isValid()) {
                navigation.addListener(listener);
            }
            post(new Runnable() {
                @Override
                public void run() {
                    EventDispatcher.getInstance().onEvent(NAME);
                }
            });
        }
    }

    @Override
    public void stop() {
        if (active) {
            active = false;
            if (navigation != null && navigation.isValid()) {
                navigation.removeListener(listener);
            }
            post(new Runnable() {
                @Override
                public void run() {
                    EventDispatcher.getInstance().onEventEnd(NAME);
                }
            });
        }
    }

    @Override
    public boolean isActive() {
        return active;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    class SessionListener extends VgINavigationListener {
        @Override
        public void notifyNewInstruction(VgINavigationConstRefPtr navigation, long instructionIndex) {
            final String layer = NavigationSession.this.navigation.getInstruction(instructionIndex).getLayer();
            post(new Runnable() {
                @Override
                public void run() {
                    EventDispatcher.getInstance().onEventText(NAME, layer);
                }
            });
        }

        @Override
        public void notifyPositionUpdated(VgINavigationConstRefPtr navigation, VgPosition position, double time) {
            final VgPosition p = new VgPosition(position);
            post(new Runnable() {
                @Override
                public void run() {
                    EventDispatcher.getInstance().onEventPosition(NAME, p);
                }
            });
        }
    }
}
