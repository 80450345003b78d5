package unnamed;

import com.renvotia.renvotia_android_sdk.CoreEngine.Settings.bo.PISCoreEngineSettings;
import com.renvotia.renvotia_android_sdk.MapEngine.visioglobe.VgMySurfaceView;
import com.visioglobe.libVisioMove.VgAnchorMode;
import com.visioglobe.libVisioMove.VgAnimationChannels;
import com.visioglobe.libVisioMove.VgAnimationConstRefPtr;
import com.visioglobe.libVisioMove.VgAnimationDescriptor;
import com.visioglobe.libVisioMove.VgAnimationDescriptorRefPtr;
import com.visioglobe.libVisioMove.VgAnimationRefPtr;
import com.visioglobe.libVisioMove.VgFunctorDescriptorRefPtr;
import com.visioglobe.libVisioMove.VgIGeometryCallbackRefPtr;
import com.visioglobe.libVisioMove.VgLayerRefPtr;
import com.visioglobe.libVisioMove.VgPointDescriptor;
import com.visioglobe.libVisioMove.VgPointDescriptorRefPtr;
import com.visioglobe.libVisioMove.VgPosition;
import com.visioglobe.libVisioMove.VgSinusoidalVectorOffsetFunctorDescriptorRefPtr;
import com.visioglobe.libVisioMove.VgVectorInterpolationFunctorDescriptor;
import com.visioglobe.libVisioMove.VgVectorInterpolationFunctorDescriptorRefPtr;

/**
 * Map marker for a single POI, animated towards its new position when it moves.
 */
public class PoiMarker implements MarkerEventListener, EventListener
{
    private String layerName = "";                          // Layer in which the marker is displayed.
    private MarkerLayer.MarkerHandle marker;                            // Marker handle for this POI.
    private VgPosition position = new VgPosition();
    private int category;
    private String poiId;

    /**
     * Size stays constant up to distance 100. Visibility fades in from 1 to 5, stays full until
     * 900 and fades out by 1000.
     */
    private final float constantSizeDistance = 100.f;
    private final float rampStartVisible = 1.f;
    private final float rampFullyVisible = 5.f;
    private final float rampStartInvisible = 900.f;
    private final float rampFullyInvisible = 1000.f;

    private VgSinusoidalVectorOffsetFunctorDescriptorRefPtr offsetFunctor = null;

    private VgMySurfaceView surfaceView;
    private MarkerIconCache markerStore;
    private MarkerLayer markerManager;
    /**
     * Requested visibility; it is set even before the marker exists.
     */
    private boolean shown = false;

    /**
     * Build a new PoiMarker for the specified VgMySurfaceView.
     * @param sv VgMySurfaceView on which to display this marker.
     * @param iconMap Cache holding the marker textures and descriptors.
     * @param markerMap Layer the marker is added to.
     * @param poiId Id of the POI.
     * @param category Category of the POI, used to register its texture.
     */
    public PoiMarker(VgMySurfaceView sv, MarkerIconCache iconMap, MarkerLayer markerMap, String poiId, int category)
    {
        surfaceView = sv;
        markerStore = iconMap;
        markerManager = markerMap;
        this.poiId = poiId;
        this.category = category;

        // The texture and descriptor must be in the cache before addMarker() reads
        // markerStore.getMarker(poiId).
        registerMarker();
    }

    /**
     * Runs on the surface view's event queue. Uses the position and layer known at that moment;
     * layerName stays empty until onEventText finds a valid layer.
     */
    protected void addMarker()
    {
        // Create point descriptor with perspective size and add marker to layer(s)
        VgPointDescriptorRefPtr rpd = VgPointDescriptor.create();
        rpd.setMVisibilityRampStartVisible(rampStartVisible);
        rpd.setMVisibilityRampFullyVisible(rampFullyVisible);
        rpd.setMVisibilityRampStartInvisible(rampStartInvisible);
        rpd.setMVisibilityRampFullyInvisible(rampFullyInvisible);

        // Define marker size policy
        rpd.setMGeometryConstantSizeDistance(constantSizeDistance);

        // Anchor the marker at its bottom center
        rpd.setMAnchorPosition(VgAnchorMode.eVgBottomCenter);

        rpd.setMPosition(position);

        // Marker shall be drawn on top of all other markers
        rpd.setMDrawOnTop(true);

        rpd.setMZIndex(-1);

        // Add marker to layer
        rpd.getMMarkerDescriptors().add(markerStore.getMarker(poiId));
        marker = markerManager.addMarker(poiId, layerName, rpd, VgIGeometryCallbackRefPtr.getNull());
    }

    @Override
    public void onEvent(String layerName)
    {
        surfaceView.queueEvent(new Runnable()
        {
            public void run()
            {
                // Repeated load events create the marker only once because all of them run in
                // order on the same queue.
                if (marker == null)
                {
                    addMarker();
                }
            }
        });
    }

    @Override
    public void onEventValue(String layerName, double zoom)
    {
    }

    @Override
    public void onEventPosition(String layerName, final VgPosition position)
    {
        // A separate VgPosition is stored, always at altitude 0.5, and read later by the queued
        // task.
        this.position = new VgPosition(position);
        this.position.setMZOrAltitude(0.5);
        surfaceView.queueEvent(new Runnable()
        {
            public void run()
            {
                if (marker != null && marker.vgMarker.isValid())
                {
                    // Compute the distance between the current point and the final one.
                    // If the difference is insignificant, simply set the new position.
                    // If is is not, launch the animation that moves the point.
                    VgPosition startPosition = marker.vgMarker.getPosition();
                    VgPosition endPosition = PoiMarker.this.position;
                    double positionDistanceInMeters = surfaceView.getApplication().editEngine().getPositionToolbox().computeDistance(startPosition, endPosition);
                    final double canonicDistance = 0.1; /* in meters */
                    // Moves under 0.1 m are applied directly, with no animation.
                    if (positionDistanceInMeters < canonicDistance)
                    {
                        marker.vgMarker.setPosition(PoiMarker.this.position);
                    }
                    else
                    {
                        final String markerName = "positionAnim";
                        // An animation can not be started for this target if another
                        // one is already running !
                        VgAnimationConstRefPtr currentAnim = marker.vgMarker.getAnimation(markerName);
                        Boolean isPlaying = false;
                        if (currentAnim.isValid())
                            isPlaying = currentAnim.isPlaying();

                        // While a move is still playing, this update is not animated; the next
                        // update starts from wherever the point is then.
                        if (isPlaying == false)
                        {
                            float duration = 0.0f;
                            VgAnimationDescriptorRefPtr animDescriptorPtr = VgAnimationDescriptor.create();

                            VgVectorInterpolationFunctorDescriptorRefPtr p =
                                    VgVectorInterpolationFunctorDescriptor.create();

                            p.setMStartTime(0.0f);
                            p.setMStartPosition(startPosition);
                            p.setMEndPosition(endPosition);

                            PISCoreEngineSettings.getFromPreferences(surfaceView.getContext());

                            // Duration grows with the logarithm of the distance
                            double length = Math.log(1 + positionDistanceInMeters);

                            // Duration is ln(1 + d) * 0.02, e.g. 10 m gives about 0.048 and 100 m
                            // about 0.092, so long jumps stay short.
                            duration = (float) (length * 0.02f);

                            p.setMEndTime(duration);
                            // Linear interpolation between start and end.
                            p.setMCubic(false);

                            animDescriptorPtr.getMFunctorDescriptors().set(VgAnimationChannels.getMscPositionChannel(),
                                    new VgFunctorDescriptorRefPtr(p.get()));
                            animDescriptorPtr.setMDuration(duration);

                            VgAnimationRefPtr anim = surfaceView.getApplication().editEngine().editInstanceFactory().instantiate(animDescriptorPtr);
                            // Attached under "positionAnim" so the next update can find it and
                            // check whether it is still playing.
                            marker.vgMarker.setAnimation(markerName, anim);
                            anim.start();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onEventText(String oldName, final String newName)
    {
        surfaceView.queueEvent(new Runnable()
        {
            public void run()
            {
                VgLayerRefPtr lmNew = surfaceView.getApplication().editEngine().editLayerManager().editLayer(newName);

                // An unknown layer name leaves the marker in its current layer; moveToLayer keeps
                // the current shown state.
                if(lmNew.isValid())
                {
                    layerName = lmNew.getName();
                    if (marker != null)
                        marker.moveToLayer(layerName, shown);
                }
            }
        });
    }

    /**
     * Registers the texture and the marker descriptor once per poiId in the shared cache; the
     * marker entry uses poiId as both its key and its texture key. Nothing is registered without a
     * cache.
     */
    protected void registerMarker()
    {
        if (markerStore != null)
        {
            if (!markerStore.hasTexture(poiId))
            {
                markerStore.registerTexture(poiId, category);
            }

            if (!markerStore.hasMarker(poiId))
            {
                markerStore.registerMarker(poiId, poiId);
            }
        }
    }

    @Override
    public void onEventEnd(String layerName)
    {
        surfaceView.queueEvent(new Runnable()
        {
            public void run()
            {
                // Runs on the surface view's event queue, unlike a direct call to hide().
                hide();
            }
        });
    }

    @Override
    public void hide()
    {
        shown = false;
        markerManager.hideMarker(poiId);
    }

    @Override
    public boolean isVisible()
    {
        return shown;
    }

    @Override
    public void show()
    {
        shown = true;
        // Before the marker is created only the flag is recorded.
        if (marker != null)
            markerManager.showMarker(poiId);
    }
}
