package unnamed;

import com.renvotia.renvotia_android_sdk.MapEngine.visioglobe.VgMySurfaceView;
import com.visioglobe.libVisioMove.VgIModule;
import com.visioglobe.libVisioMove.VgINavigationRequestParameters;
import com.visioglobe.libVisioMove.libVisioMove;

/**
 * Asks the engine's navigation module for the navigation of a route. Requests are queued on the
 * render thread; cancelRequests drops those not yet run, so no result reaches a released
 * controller.
 */
public class ParkingOverlay implements NavigationRequester {

    private VgMySurfaceView surfaceView;
    /**
     * Requests queued before the last cancelRequests are skipped.
     */
    private volatile int generation = 0;

    public ParkingOverlay(VgMySurfaceView surfaceView) {
        this.surfaceView = surfaceView;
    }

    @Override
    public void requestNavigation(final VgINavigationRequestParameters parameters) {
        final int requestGeneration = generation;
        surfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                if (requestGeneration != generation || surfaceView.getApplication() == null) {
                    return;
                }
                VgIModule module = surfaceView.getApplication().editModuleManager().queryModule("Navigation");
                if (module != null) {
                    // The result reaches the callback held by the parameters.
                    libVisioMove.castToINavigationModule(module).computeNavigation(parameters);
                }
            }
        });
    }

    @Override
    public void cancelRequests() {
        generation++;
    }
}
