package unnamed;

import static org.junit.Assert.*;

import android.app.Activity;

import com.renvotia.renvotia_android_sdk.MapEngine.visioglobe.VgMySurfaceView;
import com.visioglobe.libVisioMove.VgIRouteCallback;
import com.visioglobe.libVisioMove.VgIRouteCallbackRefPtr;
import com.visioglobe.libVisioMove.VgIRouteRefPtr;
import com.visioglobe.libVisioMove.VgPosition;
import com.visioglobe.libVisioMove.VgRouteRequestStatus;
import com.visioglobe.libVisioMove.VgSRSConstRefPtr;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

import unnamed.TouchHandler.Phase;

/** The ends of a route on the shipped map bundle: what sets them, what clears them, when a route is asked for. */
@RunWith(RobolectricTestRunner.class)
public class RouteEndpointsTest {
    private final ArrayList<String> routes = new ArrayList<>();
    private VgIRouteRefPtr last;
    private NavigationMapController controller;
    private RouteOverlayController ends;

    @Before
    public void loadTheMapBundle() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VgMySurfaceView surface = new VgMySurfaceView(activity);
        assertTrue(surface.getApplication().editEngine().editDatabase()
                .loadConfiguration(new File("data/map/vg_config.xml").getAbsolutePath(), 812913769L, ""));
        controller = new NavigationMapController(activity, surface);
        ends = new RouteOverlayController(surface, new MarkerIconCache(activity, surface), new MarkerLayer(surface),
                new VgIRouteCallbackRefPtr(new VgIRouteCallback() {
                    @Override
                    public void notifyRouteComputed(VgRouteRequestStatus status, VgIRouteRefPtr route) {
                        routes.add(status == VgRouteRequestStatus.eSuccess ? "route" : "error");
                        last = route;
                    }
                }), controller);
        controller.setRoutePointHandler(ends);
    }

    @Test
    public void aRouteIsAskedForOnceBothEndsAreKnownPlacesOrPositions() {
        assertFalse("an unknown place is no end", controller.onTouchLayer(Phase.eEnd, "STA-Z99"));
        assertFalse(controller.canHandle(Phase.eEnd));
        assertFalse("an end alone, and no position yet: no route", controller.onTouchLayer(Phase.eEnd, "SAL-S2"));
        assertTrue(controller.canHandle(Phase.eEnd));
        assertTrue(routes.isEmpty());
        assertTrue(controller.onTouchAt(Phase.eStart, new VgPosition(6.1186587, 46.2346493, 2.5, VgSRSConstRefPtr.getNull())));
        assertEquals("[route]", routes.toString());
        assertEquals("an ordinary route may take the stairs", 0, last.getRequestParameters().getMExcludedModalities().size());
        controller.dispatchPhase(Phase.eStart);
        assertFalse(controller.canHandle(Phase.eStart));
        assertTrue(controller.canHandle(Phase.eEnd));
        controller.setAccessibleRouting(true);
        assertTrue(controller.onTouchLayer(Phase.eStart, "STA-A01"));
        assertEquals("[route, route]", routes.toString());
        assertEquals("reduced mobility: no stairs", "stairs", last.getRequestParameters().getMExcludedModalities().get(0));
        ends.setEnabled(false);
        assertFalse("a disabled overlay takes no end", ends.onTouchLayer(Phase.eStart, "SAL-S1"));
    }
}
