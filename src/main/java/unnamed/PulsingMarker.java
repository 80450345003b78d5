/*
 * Shows one map marker that pulses in size and reacts to start, position, layer and end events.
 * onEvent creates the marker on first use and shows it, and onEventPosition slides it to each new
 * position with a short linear animation. onEventText moves it to another layer, and onEventEnd
 * hides it. Work that touches the map engine is queued onto the surface view through queueEvent.
 * mPosition and mLayerName keep the latest values, so a marker created later starts from them. The
 * pulse is a looping one-second scale animation built from a cached sinusoidal functor descriptor.
 */
package unnamed;

import com.renvotia.renvotia_android_sdk.MapEngine.visioglobe.VgMySurfaceView;
import com.visioglobe.libVisioMove.VgAnchorMode;
import com.visioglobe.libVisioMove.VgAnimationChannels;
import com.visioglobe.libVisioMove.VgAnimationConstRefPtr;
import com.visioglobe.libVisioMove.VgAnimationDescriptor;
import com.visioglobe.libVisioMove.VgAnimationDescriptorRefPtr;
import com.visioglobe.libVisioMove.VgAnimationRefPtr;
import com.visioglobe.libVisioMove.VgFunctorDescriptorRefPtr;
import com.visioglobe.libVisioMove.VgIAnimationCallbackRefPtr;
import com.visioglobe.libVisioMove.VgIGeometryCallbackRefPtr;
import com.visioglobe.libVisioMove.VgLayerRefPtr;
import com.visioglobe.libVisioMove.VgLoopModes;
import com.visioglobe.libVisioMove.VgPointDescriptor;
import com.visioglobe.libVisioMove.VgPointDescriptorRefPtr;
import com.visioglobe.libVisioMove.VgPosition;
import com.visioglobe.libVisioMove.VgSinusoidalVectorOffsetFunctorDescriptor;
import com.visioglobe.libVisioMove.VgSinusoidalVectorOffsetFunctorDescriptorRefPtr;
import com.visioglobe.libVisioMove.VgVectorInterpolationFunctorDescriptor;
import com.visioglobe.libVisioMove.VgVectorInterpolationFunctorDescriptorRefPtr;

public class PulsingMarker implements MarkerEventListener, EventListener {

    private VgMySurfaceView mSurfaceView;
    private MarkerIconCache mMarkerManager;
    private MarkerLayer mMarkerLayer;
    private VgPosition mPosition;
    /**
     * Null until createMarker runs on the first onEvent; each handler checks it, or the validity
     * of its vgMarker, before touching the marker.
     */
    private MarkerLayer.MarkerHandle marker;
    private VgSinusoidalVectorOffsetFunctorDescriptorRefPtr pulseFunctor;
    private String mMarkerId;
    private String mLayerName;
    /**
     * Requested visibility, recorded even while no marker exists.
     */
    private boolean visible;

    /**
     * Creates the marker and starts its pulse animation.
     */
    protected void createMarker() {

        // create point descriptor
        VgPointDescriptorRefPtr pointDescriptor = VgPointDescriptor.create();

        // set visibility ramp
        // It is like this: Start visible -> visible -> Fully visible -> ... distance -> Start invisible -> invisible -> Fully invisible
        pointDescriptor.setMVisibilityRampStartVisible(1.0);
        pointDescriptor.setMVisibilityRampFullyVisible(5.0);
        // With these values the marker fades in between 1 and 5 and fades out between 900 and
        // 1000, in the engine's ramp distance.
        pointDescriptor.setMVisibilityRampStartInvisible(900.0);
        pointDescriptor.setMVisibilityRampFullyInvisible(1000.0);

        // set geometry constant size distance
        final float constantSizeDistance = 100.0F;
        pointDescriptor.setMGeometryConstantSizeDistance(constantSizeDistance);

        // set anchor position
        pointDescriptor.setMAnchorPosition(VgAnchorMode.eVgBottomCenter);

        // position the marker
        pointDescriptor.setMPosition(mPosition);

        // draw on top
        pointDescriptor.setMDrawOnTop(true);

        // set index level
        pointDescriptor.setMZIndex(-1);

        // get the marker descriptor and add it to the collection
        pointDescriptor.getMMarkerDescriptors().add(mMarkerManager.getMarker(mMarkerId));

        // add marker to the layer
        marker = mMarkerLayer.addMarker(mMarkerId, mLayerName, pointDescriptor, VgIGeometryCallbackRefPtr.getNull());

        // set animation
        if(marker.vgMarker.isValid()) {
            // The pulse is attached only when addMarker produced a valid marker. It is stored on
            // the marker under "pulseAnim" and started at once.
            VgAnimationRefPtr animation = createPulseAnimation();
            marker.vgMarker.setAnimation("pulseAnim", animation);
            animation.start();
        }
    }

    /**
     * The null check runs inside the queued task, so the marker is created on the first event and
     * later events only show it again. Creation uses the mPosition and mLayerName current at that
     * moment.
     */
    @Override
    public void onEvent(String id) {
        mSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                if(marker==null)
                {
                    createMarker();
                }
                show();
            }
        });
    }

    @Override
    public boolean isVisible() {
        return this.visible;
    }

    @Override
    public void onEventPosition(String id, VgPosition position) {
        // The incoming position is copied and its altitude set to 2.0 before the task is queued.
        // The task reads mPosition when it runs, so it targets the newest position even if several
        // updates queued up.
        mPosition = new VgPosition(position);
        mPosition.setMZOrAltitude(2.0);
        mSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                if(marker != null && marker.vgMarker.isValid()) {
                    final VgPosition to = marker.vgMarker.getPosition();
                    VgPosition pos = mPosition;
                    double distance = mSurfaceView.getApplication().editEngine().getPositionToolbox().computeDistance(to, pos);
                    // Moves shorter than 0.1, as computeDistance measures them, jump straight to
                    // the target without animating.
                    if(distance < 0.1) {
                        // if we are too close to animate, just set the position
                        marker.vgMarker.setPosition(pos);
                    } else {
                        VgAnimationConstRefPtr animationRef = marker.vgMarker.getAnimation("positionAnim");
                        // While an earlier "positionAnim" is still playing, this update starts
                        // nothing. The marker stops at that animation's target and moves on only
                        // at a later update.
                        if(!animationRef.isValid() || !animationRef.isPlaying()) {
                            VgAnimationDescriptorRefPtr animationDescriptor = VgAnimationDescriptor.create();
                            VgVectorInterpolationFunctorDescriptorRefPtr interpolationDescriptor = VgVectorInterpolationFunctorDescriptor.create();
                            interpolationDescriptor.setMStartTime(0.0F);
                            interpolationDescriptor.setMStartPosition(to);
                            interpolationDescriptor.setMEndPosition(pos);
                            // The duration grows with the logarithm of distance. A distance of 10
                            // gives 0.05·ln 11 ≈ 0.12 and 100 gives 0.05·ln 101 ≈ 0.23, so long
                            // jumps stay brief.
                            float duration = (float) (0.05f * Math.log(1.0 + distance));
                            interpolationDescriptor.setMEndTime(duration);
                            interpolationDescriptor.setMCubic(false);
                            // The interpolation drives the position channel along a straight
                            // (non-cubic) path from the marker's current position; the animation
                            // length matches the interpolation end time.
                            animationDescriptor.getMFunctorDescriptors().set(VgAnimationChannels.getMscPositionChannel(), new VgFunctorDescriptorRefPtr(interpolationDescriptor.get()));
                            animationDescriptor.setMDuration(duration);

                            VgAnimationRefPtr animation = mSurfaceView.getApplication().editEngine().editInstanceFactory().instantiate(animationDescriptor);
                            marker.vgMarker.setAnimation("positionAnim", animation);
                            animation.start();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onEventValue(String id, double d) {
    }

    @Override
    public void onEventText(String id, final String layer) {

        mSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                // Only a name the layer manager resolves to a valid layer is taken; an unknown
                // name leaves mLayerName and the marker unchanged. An existing marker is moved
                // with its current visible flag.
                VgLayerRefPtr l = mSurfaceView.getApplication().editEngine().editLayerManager().editLayer(layer);
                if(l.isValid()) {
                    mLayerName = l.getName();
                    if(marker != null) {
                        marker.moveToLayer(mLayerName, visible);
                    }
                }
            }
        });
    }

    /**
     * Builds a new looping animation with no callback on each call, always from the same shared
     * pulse functor.
     */
    protected VgAnimationRefPtr createPulseAnimation() {
        VgAnimationDescriptorRefPtr animationDescriptor = VgAnimationDescriptor.create();
        animationDescriptor.setMDuration(1.0f);
        animationDescriptor.setMCallback(VgIAnimationCallbackRefPtr.getNull());
        animationDescriptor.setMLoopMode(VgLoopModes.getMscLoop());
        VgFunctorDescriptorRefPtr functor = getPulseFunctor();
        animationDescriptor.getMFunctorDescriptors().set(VgAnimationChannels.getMscLocalScaleChannel(), functor);

        return mSurfaceView.getApplication().editEngine().editInstanceFactory().instantiate(animationDescriptor);
    }

    @Override
    public void onEventEnd(String id) {
        mSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                hide();
            }
        });
    }

    protected VgFunctorDescriptorRefPtr getPulseFunctor() {
        // The descriptor is created once and reused, and each call returns a new reference wrapper
        // around it. The phase runs from -π to π over each loop, with a base scale of 1 and a 0.1
        // offset vector on every axis.
        if (pulseFunctor == null) {
            VgSinusoidalVectorOffsetFunctorDescriptorRefPtr pulseFunctor = VgSinusoidalVectorOffsetFunctorDescriptor.create();
            pulseFunctor.setMStartPhase(-Math.PI);
            pulseFunctor.setMEndPhase(Math.PI);
            pulseFunctor.setMBaseVector(new float[]{1.0f, 1.0f, 1.0f});
            float[] variationArray = {0.1f, 0.1f, 0.1f};
            pulseFunctor.setMVector(variationArray);
            this.pulseFunctor = pulseFunctor;
        }
        return new VgFunctorDescriptorRefPtr(pulseFunctor.get());
    }

    @Override
    public void hide() {
        // Runs on the calling thread; onEventEnd() is the form that runs on the render thread.
        this.visible = false;
        // hideMarker is called even when no marker has been created yet.
        mMarkerLayer.hideMarker(mMarkerId);
    }

    @Override
    public void show() {
        // visible is recorded even before the marker exists, and onEventText() carries it over.
        this.visible = true;
        // Without a marker only the flag changes; the task queued by onEvent calls show again
        // after creating it.
        if(marker!=null) {
            mMarkerLayer.showMarker(mMarkerId);
        }
    }
}
