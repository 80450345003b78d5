/*
 * Builds a marker whose icon is a picture file from the app's external files directory, places it
 * on a map layer and can make it pulse. createPictureIcon reads the file into a texture-backed
 * icon descriptor, and createPointDescriptor puts that icon on the ground with z-index -1.
 * addMarker instantiates the point and stores it in the marker field, which removeMarker and
 * startPulseAnimation then use. addMarker therefore has to run before startPulseAnimation.
 */
package unnamed;

import android.app.Activity;

import com.renvotia.renvotia_android_sdk.MapEngine.visioglobe.VgMySurfaceView;
import com.visioglobe.libVisioMove.VgAnchorMode;
import com.visioglobe.libVisioMove.VgAnimationChannels;
import com.visioglobe.libVisioMove.VgAnimationDescriptor;
import com.visioglobe.libVisioMove.VgAnimationDescriptorRefPtr;
import com.visioglobe.libVisioMove.VgAnimationRefPtr;
import com.visioglobe.libVisioMove.VgBinaryBuffer;
import com.visioglobe.libVisioMove.VgBinaryBufferConstRefPtr;
import com.visioglobe.libVisioMove.VgFunctorDescriptorRefPtr;
import com.visioglobe.libVisioMove.VgIAnimationCallbackRefPtr;
import com.visioglobe.libVisioMove.VgIApplication;
import com.visioglobe.libVisioMove.VgITextureRefPtr;
import com.visioglobe.libVisioMove.VgIconMarkerDescriptor;
import com.visioglobe.libVisioMove.VgIconMarkerDescriptorRefPtr;
import com.visioglobe.libVisioMove.VgLayerRefPtr;
import com.visioglobe.libVisioMove.VgLoopModes;
import com.visioglobe.libVisioMove.VgMarkerDescriptorRefPtr;
import com.visioglobe.libVisioMove.VgPointDescriptor;
import com.visioglobe.libVisioMove.VgPointDescriptorRefPtr;
import com.visioglobe.libVisioMove.VgPointRefPtr;
import com.visioglobe.libVisioMove.VgPosition;
import com.visioglobe.libVisioMove.VgSinusoidalVectorOffsetFunctorDescriptor;
import com.visioglobe.libVisioMove.VgSinusoidalVectorOffsetFunctorDescriptorRefPtr;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class PictureMarkerOverlay {
    /**
     * Set only by addMarker. Each call replaces the reference without detaching the previous
     * point, so removeMarker only affects the latest one.
     */
    VgPointRefPtr marker;
    Activity activity;
    VgMySurfaceView surfaceView;

    public PictureMarkerOverlay(Activity activity_p, VgMySurfaceView view) {
        activity = activity_p;
        surfaceView = view;
    }

    public VgIconMarkerDescriptorRefPtr createPictureIcon(VgMySurfaceView surfaceView_p, String picturePath_p) {
        VgIApplication application = surfaceView_p.getApplication();
        VgBinaryBufferConstRefPtr textureBinaryData = new VgBinaryBufferConstRefPtr();

        // picturePath_p is relative to renvotia/exhibit/pictures under the app's external files
        // directory.
        String picturePath = activity.getApplicationContext().getExternalFilesDir(null) + "/renvotia/exhibit/pictures/" + picturePath_p;
        // A path that is not a regular file fails the check below and the read is skipped. The
        // unset buffer reference still goes to createTexture.
        File file = new File(picturePath);

        if (file.isFile() && file.exists()) {
            try
            {
                // The inner finally closes the stream whether or not the read succeeds. The outer
                // catches log IOException and any other Exception alike, so no read failure leaves
                // this method and the icon is still built.
                BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(file));
                try {
                // The length is cast to int, and readFully must fill the whole array or throw an
                // EOFException, which the IOException catch handles.
                byte[] binaryBuffer = new byte[(int) file.length()];
                DataInputStream dataInputStream = new DataInputStream(inputStream);

                dataInputStream.readFully(binaryBuffer);

                textureBinaryData.set(new VgBinaryBuffer(binaryBuffer, false));
                } finally {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        VgITextureRefPtr texture = application.editEngine().editTextureManager().createTexture(textureBinaryData);
        VgIconMarkerDescriptorRefPtr iconMarkerDescriptor = VgIconMarkerDescriptor.create();

        iconMarkerDescriptor.setMScale(3f);
        iconMarkerDescriptor.setMIcon(texture);

        return iconMarkerDescriptor;
    }


    public VgPointDescriptorRefPtr createPointDescriptor(VgIconMarkerDescriptorRefPtr iconMarkerDescriptor_p, VgPosition position_p) {
        // Altitude is set to 0 on the VgPosition built from position_p, so whatever altitude the
        // caller supplies never reaches the marker.
        VgPosition position = new VgPosition(position_p);
        position.setMZOrAltitude(.0);

        VgPointDescriptorRefPtr pointDescriptor = VgPointDescriptor.create();
        pointDescriptor.setMPosition(position);
        // Bottom-center anchoring sets the midpoint of the icon's lower edge on the position, so
        // the picture stands above its spot.
        pointDescriptor.setMAnchorPosition(VgAnchorMode.eVgBottomCenter);
        pointDescriptor.setMGeometryConstantSizeDistance(0.0f);

        // The icon descriptor's raw object is rewrapped as a plain marker descriptor so it can be
        // added to the point's marker list.
        VgMarkerDescriptorRefPtr markerDescriptor = new VgMarkerDescriptorRefPtr(iconMarkerDescriptor_p.get());
        pointDescriptor.getMMarkerDescriptors().add(markerDescriptor);

        pointDescriptor.setMDrawOnTop(true);
        // The z-index of -1 is the only descriptor setting that differs from the parking marker's;
        // draw-on-top is set in both.
        pointDescriptor.setMZIndex(-1);

        return pointDescriptor;
    }

    public void removeMarker()
    {
        if(this.marker != null) {
            // Detaching through the null layer hides the point while keeping the reference; if
            // addMarker never ran, the null check makes this a no-op.
            this.marker.setLayer(VgLayerRefPtr.getNull());
        }
    }

    public void startPulseAnimation(VgMySurfaceView surfaceView_p) {
        VgIApplication application = surfaceView_p.getApplication();

        VgAnimationDescriptorRefPtr animDesc = VgAnimationDescriptor.create();
        VgSinusoidalVectorOffsetFunctorDescriptorRefPtr functorDesc = VgSinusoidalVectorOffsetFunctorDescriptor.create();

        // Scale pulses around 1 on every axis with an offset vector of 0.1. Its phase runs from -π
        // to π over times 0 to 2, which is one full cycle within the 2-second looping duration
        // below.
        functorDesc.setMBaseVector(new float[]{1, 1, 1});
        functorDesc.setMVector(new float[]{0.1f, 0.1f, 0.1f});
        functorDesc.setMStartPhase(-Math.PI);
        functorDesc.setMEndPhase(Math.PI);
        functorDesc.setMStartTime(0f);
        functorDesc.setMEndTime(2f);

        animDesc.setMDuration(2f);
        animDesc.setMLoopMode(VgLoopModes.getMscLoop());
        // No callback is attached, so loop ends and completion notify nothing.
        animDesc.setMCallback(VgIAnimationCallbackRefPtr.getNull());

        VgFunctorDescriptorRefPtr xPulsFunctorDescriptor = new VgFunctorDescriptorRefPtr(functorDesc.get());
        // The functor drives the local-scale channel, so the picture grows and shrinks in place.
        animDesc.getMFunctorDescriptors().set(VgAnimationChannels.getMscLocalScaleChannel(), xPulsFunctorDescriptor);

        VgAnimationRefPtr markerAnimation = application.editEngine().editInstanceFactory().instantiate(animDesc);
        // Dereferences marker, so it throws NullPointerException unless addMarker ran first. The
        // animation is attached as pulseAnim before it is started.
        marker.setAnimation("pulseAnim", markerAnimation);

        markerAnimation.start();
    }

    public void addMarker(VgMySurfaceView surfaceView_p, VgPointDescriptorRefPtr pointDescriptor_p, String userContentLayer) {
        VgIApplication application = surfaceView_p.getApplication();

        this.marker = application.editEngine().editInstanceFactory().instantiate(pointDescriptor_p);

        // Layer 0 is kept when no layer name matches userContentLayer; the loop takes the first
        // match only.
        VgLayerRefPtr layer = application.editEngine().editLayerManager().getLayers().get(0);

        for (int i = 0; i < application.editEngine().editLayerManager().getLayers().size(); ++i) {
            if (application.editEngine().editLayerManager().getLayers().get(i).getName().contentEquals(userContentLayer)) {
                layer = application.editEngine().editLayerManager().getLayers().get(i);
                break;
            }
        }

        // If the chosen layer is null or invalid, the new point is left on no layer, but the
        // marker field still refers to it.
        if (layer != null && layer.isValid()) {
            this.marker.setLayer(layer);
        }
    }
}
