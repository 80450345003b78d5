/*
 * Floats an Android view over the map at the screen spot of a selected place. When the map module
 * reports a place selection, the listener caps the camera altitude, calls showPlace to store the
 * place's position and layer, inflate the view and build a new post-draw callback, then calls show
 * to register that callback with the engine. On each frame the callback projects the stored
 * position to normalized screen coordinates and posts a margin update for the view to the UI
 * thread. hide, the view-change hooks and release unregister the callback or listener, and
 * showPlace must be followed by show before anything is drawn.
 */
package unnamed;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.renvotia.renvotia_android_sdk.MapEngine.visioglobe.VgMySurfaceView;
import com.visioglobe.libVisioMove.VgIApplication;
import com.visioglobe.libVisioMove.VgIEngineContext;
import com.visioglobe.libVisioMove.VgIEnginePostDrawCallback;
import com.visioglobe.libVisioMove.VgIEnginePostDrawCallbackRefPtr;
import com.visioglobe.libVisioMove.VgIMapModule;
import com.visioglobe.libVisioMove.VgIModule;
import com.visioglobe.libVisioMove.VgIModuleManager;
import com.visioglobe.libVisioMove.VgIPlaceListener;
import com.visioglobe.libVisioMove.VgIPlaceListenerRefPtr;
import com.visioglobe.libVisioMove.VgPlaceDescriptor;
import com.visioglobe.libVisioMove.VgPosition;
import com.visioglobe.libVisioMove.libVisioMove;

public class PlaceCursorController implements PlaceCursor, MapEventListener {

    // The activity
    protected Activity activity;
    
    // The host
    protected MapHost host;
    
    /**
     * Parent that receives the cursor view; margins are computed from its current width and height
     * on every frame.
     */
    protected ViewGroup container;
    
    // The cursor view
    protected LinearLayout cursorView;
    
    // The surface view.
    protected VgMySurfaceView surfaceView;
    
    // Application interface
    protected VgIApplication application;
    
    // Map module
    protected VgIMapModule mapModule;
    
    // The visioglobe post draw callback
    protected VgIEnginePostDrawCallbackRefPtr postDrawCallback;
    
    // The place selection listener
    protected VgIPlaceListenerRefPtr placeListener;
    
    // Currently showed place position
    protected VgPosition position ;
    
    // The layer name of the place where the cursor is displayed
    protected String layerName;
    
    // Currently showed place name
    protected String placeName;
    
    
    /**
     * Needs a surface view whose application has a "Map" module. The place listener is built here
     * but is registered only when viewDidChange is called with true.
     */
    public PlaceCursorController(Activity _activity, MapHost _host, VgMySurfaceView _surfaceView, ViewGroup _container)
    {
        // Empty cursor view initially
        cursorView = null;
        activity = null;
        host = null;
        application = null;
        mapModule = null;
        postDrawCallback = null;
        surfaceView = null;
        position = null;
        layerName = null;
        placeName = null;
        container = null;
        
        host = _host;
        surfaceView = _surfaceView;
        activity = _activity;
        container = _container;
        
        // Cached once and used for every engine call; release sets it to null.
        application = surfaceView.getApplication();
        // Obtain the map module
        mapModule = libVisioMove.castToIMapModule(application.editModuleManager().queryModule("Map"));
        
        placeListener = new VgIPlaceListenerRefPtr(new PlaceListener());
    }
    
    //-----------------------------------------------------------------------------
    // Description: will create the pis cursor view
    //-----------------------------------------------------------------------------
    protected void createCursorView(String title) {
        // Inflation and addView run on the UI thread, so this returns before the view exists.
        // postDraw therefore checks cursorView for null before using it.
        activity.runOnUiThread(new Runnable() {
                public void run() {
                    // The view is inflated once and reused for every later place until release
                    // drops it.
                    if (cursorView == null) {
                        // Instanciate layout
                        cursorView = (LinearLayout)activity.getLayoutInflater().inflate(com.renvotia.renvotia_android_sdk.R.layout.pismycursor, null);
                        // Hide it
                        cursorView.setVisibility(View.GONE);
                        // With LEFT|TOP gravity, the margins set in postDraw measure from the
                        // container's top-left corner.
                        android.widget.FrameLayout.LayoutParams params = new android.widget.FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP);
                        container.addView(cursorView, params);
                    }
                }
            });
    }
    
    //-----------------------------------------------------------------------------
    // Description: cursor position callback internal class
    // Used to synchronize Post Draw position with cursor
    //-----------------------------------------------------------------------------
    public class CursorPositionCallback extends VgIEnginePostDrawCallback {

        // Position which is followed by the pis cursor
        private VgPosition position;

        /**
         * Keeps its own copy, so later changes to the caller's position object do not move the
         * cursor.
         */
        public CursorPositionCallback(VgPosition _position)
        {
            position = new VgPosition(_position);
        }
        
        // The post draw hook
        @Override
        public void postDraw(VgIEngineContext io_destPhase) {
            // Single-element arrays serve as out parameters that projectOnScreen fills.
            double[] pOutPixel = new double[] {0}, pOutPixelY = new double[] {0}, pOutPixelZ = new double[] {0};
            application.editEngine().editCamera().projectOnScreen(position, pOutPixel, pOutPixelY, pOutPixelZ);
            
            // A frame whose projection gives NaN or infinity is skipped, and the view keeps its
            // last margins.
            if (!Double.isNaN(pOutPixel[0]) && !Double.isNaN(pOutPixelY[0]) && !Double.isNaN(pOutPixelZ[0]) && !Double.isInfinite(pOutPixel[0]) && !Double.isInfinite(pOutPixelY[0]) && !Double.isInfinite(pOutPixelZ[0])) {
                // Both coordinates are clamped to the 0 to 1 range, so a place off screen pins the
                // cursor to the nearest edge.
                if (pOutPixel[0] < 0) {
                    pOutPixel[0] = 0;
                }
                if (pOutPixel[0] > 1) {
                    pOutPixel[0] = 1;
                }
                if (pOutPixelY[0] < 0) {
                    pOutPixelY[0] = 0;
                }
                if (pOutPixelY[0] > 1) {
                    pOutPixelY[0] = 1;
                }
                // Final copies so the UI-thread runnable can capture this frame's values.
                final float leftMargin = (float)pOutPixel[0];
                final float topMargin = (float)pOutPixelY[0];
                // Update pis cursor position
                activity.runOnUiThread(new Runnable() {
                        public void run() {
                            if (cursorView != null) {
                                // Visibility is set on every frame, so after hide a later show
                                // needs only to re-register the callback.
                                cursorView.setVisibility(View.VISIBLE);
                                
                                android.widget.FrameLayout.LayoutParams layoutParams = (android.widget.FrameLayout.LayoutParams) cursorView.getLayoutParams();
                                layoutParams.leftMargin = (int)(leftMargin * container.getWidth() - cursorView.getWidth() / 2.f);
                                // Y is flipped because the projection counts from the bottom.
                                // Example: x 0.5, y 0.25, container 1080x1920, view 200x100 gives
                                // left 540-100=440 and top 0.75*1920-80=1360, which puts the point
                                // 80% down the view on the place.
                                layoutParams.topMargin = (int)((1.f - topMargin) * container.getHeight() - (cursorView.getHeight() * 0.8f));
                                // Before its first layout the view measures 0x0 and the margins
                                // would be off. Asking for a redraw makes another postDraw run
                                // once the view has been measured.
                                if (cursorView.getWidth() == 0 || cursorView.getHeight() == 0) {
                                    // Force redraw
                                    surfaceView.requestRedraw();
                                } else {
                                    container.updateViewLayout(cursorView, layoutParams);
                                }
                            }
                        }
                    });
            }
        }
    };
    
    /**
     * Replaces the tracked place but does not register the new callback with the engine; show does
     * that.
     */
    @Override
    public void showPlace(String placeName, VgPosition _position) {
        // Save place name
        this.placeName = placeName;
        // Save position
        position = new VgPosition(_position);
        // Retrieve place descriptor
        VgPlaceDescriptor descriptor = new VgPlaceDescriptor();
        // layerName comes from this descriptor and is later compared against the scene's current
        // layer in viewWillChange.
        mapModule.queryPlaceDescriptor(this.placeName, descriptor);
        // Retrieve layer
        layerName = descriptor.getMLayerName();
        
        // Create cursor view
        createCursorView(this.placeName);
        
        // Remove previous callback if there is one
        if (postDrawCallback != null) {
            // The old callback is unregistered only while its wrapper is still valid, and
            // set(null) then drops the wrapped object.
            if (postDrawCallback.isValid()) {
                application.editEngine().removePostDrawCallback(postDrawCallback);
                postDrawCallback.set(null);
            }
            // The reference is cleared here before a fresh callback bound to the new position is
            // created.
            postDrawCallback = null;
        }
        
        // Create a new callback
        postDrawCallback = new VgIEnginePostDrawCallbackRefPtr(new CursorPositionCallback(position));
    }
    
    /**
     * Removes the callback from the engine but keeps the reference, so show can add the same
     * callback again and the cursor returns to the same place.
     */
    @Override
        public void hide() {
        if (postDrawCallback != null) {
            application.editEngine().removePostDrawCallback(postDrawCallback);
        }
        if (cursorView != null) {
            activity.runOnUiThread(new Runnable() {
                    public void run() {
                        cursorView.setVisibility(View.GONE);
                    }
                });
        }
    }
    
    @Override
    public boolean isVisible() {
        // Visibility changes only through runnables posted to the UI thread, so right after hide
        // or postDraw this can still report the previous state.
        return ((cursorView != null) && (cursorView.getVisibility() == View.VISIBLE));
    }
    
    @Override
    public void layerWillChangeFrom(MapScene scene, String name, String destination) {
        // When the layer changes away from a non-interactive scene, the cursor is hidden.
        if (!scene.isInteractive()) {
            hide();
        }
    }
    
    @Override
    public void release() {
        // The callback is unregistered first so no further postDraw runs while the fields below
        // are being set to null.
        if (postDrawCallback != null) {
            application.editEngine().removePostDrawCallback(postDrawCallback);
        }
        postDrawCallback = null;
        
        if (mapModule != null) {
            if (placeListener != null) {
                if (placeListener.isValid()) {
                    mapModule.removeListener(placeListener);
                    placeListener.set(null);
                }
                placeListener = null;
            }
            mapModule = null;
        }
        if (cursorView != null) {
            // Locals are captured because container and cursorView are set to null below before
            // the posted runnable runs.
            final ViewGroup parent = container;
            final View view = cursorView;
            activity.runOnUiThread(new Runnable() {
                    public void run() {
                        parent.removeView(view);
                    }
                });
        }
        // After release, methods that reach the engine through these fields will throw
        // NullPointerException.
        activity = null;
        host = null;
        application = null;
        position = null;
        container = null;
        surfaceView = null;
        cursorView = null;
    }
    
    /**
     * Does nothing until showPlace has created a callback.
     */
    @Override
        public void show() {
        // To avoid java exception throw.
        if (postDrawCallback != null) {
            // Add callback to engine
            application.editEngine().addPostDrawCallback(postDrawCallback);
        }
    }
    
    @Override
    public void viewDidChange(MapScene scene, boolean b) {
        // Place selections are received only while the view is active.
        if (b == true) {
            mapModule.addListener(placeListener);
        }
    }
    
    @Override
    public void viewWillChange(MapScene scene, boolean b) {
        // Hides the cursor when the incoming view shows a different layer than the place's own
        // layer. A false flag unregisters the listener that viewDidChange added.
        if ( (layerName != null) && (b == true) && (!layerName.contentEquals(scene.getCurrentLayer())) ) {
            hide();
        }
        if (b == false) {
            mapModule.removeListener(placeListener);
        }
    }
    
    ///////////////////////////////////////////////////////////////////////////
    //
    // Place Listener
    //
    ////////////////////////////////////////////////////////////////////////////////
    class PlaceListener extends VgIPlaceListener {
        public PlaceListener() {
        }
        
        // Notification map database loaded
        @Override
        public void notifyMapDatabaseLoaded(VgIApplication application) {
        }
        
        // Notification place selected
        @Override
        public void notifyPlaceSelected(VgIApplication application, String name, VgPosition placePosition) {
            // The map module is looked up again through the surface view rather than through the
            // mapModule field.
            VgIModuleManager moduleManager = surfaceView.getApplication().editModuleManager();
            if (moduleManager != null) {
                VgIModule module = moduleManager.queryModule("Map");
                if (module != null) {
                    VgIMapModule mapModule = libVisioMove.castToIMapModule(module);
                    // Fill out the place descriptor
                    VgPlaceDescriptor placeDescriptor = new VgPlaceDescriptor();
                    // Retrieved the place descriptor from the place name
                    if (mapModule.queryPlaceDescriptor(name, placeDescriptor)) {
                        // Current camera position
                        VgPosition pos = surfaceView.getApplication().editEngine().editCamera().getPosition();
                        // Limit the camera altitude to 40
                        if (pos.getMZOrAltitude() > 40) {
                            // The camera is only ever lowered. Example: an altitude of 120 becomes
                            // 40, while 25 is left as it is.
                            pos.setMZOrAltitude(40);
                            surfaceView.getApplication().editEngine().editCamera().setPosition(pos);
                        }
                        // Position
                        VgPosition position = new VgPosition(placeDescriptor.getMViewpoint().getMPosition());
                        // Set the altitude
                        position.setMZOrAltitude(3);
                        // Show place
                        showPlace(name, position);
                        // Registers the callback that showPlace just built; without this step the
                        // cursor never appears.
                        show();
                        
                    }
                }
            }
        }
    }
}
