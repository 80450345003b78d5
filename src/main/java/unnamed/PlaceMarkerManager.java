package unnamed;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;

import com.renvotia.renvotia_android_sdk.MapEngine.visioglobe.VgMySurfaceView;
import com.visioglobe.libVisioMove.VgAnchorMode;
import com.visioglobe.libVisioMove.VgAnimationChannels;
import com.visioglobe.libVisioMove.VgAnimationDescriptor;
import com.visioglobe.libVisioMove.VgAnimationDescriptorRefPtr;
import com.visioglobe.libVisioMove.VgAnimationRefPtr;
import com.visioglobe.libVisioMove.VgBinaryBuffer;
import com.visioglobe.libVisioMove.VgBinaryBufferConstRefPtr;
import com.visioglobe.libVisioMove.VgColor;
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
import com.visioglobe.libVisioMove.VgSizePolicy;
import com.visioglobe.libVisioMove.VgTextMarkerDescriptor;
import com.visioglobe.libVisioMove.VgTextMarkerDescriptorRefPtr;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Builds the marker descriptors for a place and keeps the two points it instantiates. addToLayer
 * sets pointA and pointB together, and startPulseAnimation animates only pointA.
 */
public class PlaceMarkerManager {
    // the points created on the map
    VgPointRefPtr pointA;
    VgPointRefPtr pointB;
    
    // Activity providing the resources
    Activity activity;
    
    // context surface view.
    VgMySurfaceView surfaceView;
    
    /**
     * Every load method reads drawables through this activity, so it must not be null. Those
     * methods use the surface view passed to them, not the stored one.
     */
    public PlaceMarkerManager(Activity _activity, VgMySurfaceView _surfaceView)
    {
        this.activity = _activity;
        this.surfaceView = _surfaceView;
    }
    
    // Load icon descriptor: logo icon (logo drawable)
    public VgIconMarkerDescriptorRefPtr loadLogoIcon(VgMySurfaceView targetSurfaceView) {
        // get IApplication
        VgIApplication application = targetSurfaceView.getApplication();
        
        // Instanciates an image from the app's resources.
        VgBinaryBufferConstRefPtr iconBuffer = new VgBinaryBufferConstRefPtr();
        // The stream supplies the bytes. The descriptor below only supplies the length used to
        // size the array, and openRawResourceFd needs the drawable to be stored uncompressed.
        InputStream ist = this.activity.getResources().openRawResource(com.renvotia.renvotia_android_sdk.R.drawable.logo);
        AssetFileDescriptor fd = this.activity.getResources().openRawResourceFd(com.renvotia.renvotia_android_sdk.R.drawable.logo);
        
        try {
            byte[] data = new byte[(int) fd.getLength()];
            DataInputStream dis = new DataInputStream(ist);
            // readFully blocks until the whole array is filled. If the stream ends sooner it
            // throws EOFException, which is caught below as an IOException.
            dis.readFully(data);
            iconBuffer.set(new VgBinaryBuffer(data, false));
        } catch(IOException ioe) {
            // After a failure iconBuffer stays unset, and the texture below is still created from
            // it.
            ioe.printStackTrace();
        } finally {
            try { ist.close(); } catch (IOException e) { e.printStackTrace(); }
            try { fd.close(); } catch (IOException e) { e.printStackTrace(); }
        }
        
        VgITextureRefPtr texture = application.editEngine().editTextureManager().createTexture(iconBuffer);
        VgIconMarkerDescriptorRefPtr icon = VgIconMarkerDescriptor.create();
        // Icons use scale 4, twice the scale 2 given to text markers.
        icon.setMScale(4.f);
        icon.setMIcon(texture);

        return icon;
    }
    
    //-----------------------------------------------------------------------------
    // Description: create Icon Point Descriptor
    //-----------------------------------------------------------------------------
    public VgPointDescriptorRefPtr createIconPoint(VgIconMarkerDescriptorRefPtr icon, VgPosition positionI) {
        // the position
        VgPosition position = new VgPosition(positionI);
        // set the altitude (anchor is on the ground)
        position.setMZOrAltitude(0);

        // positionI is copied above, so the caller's altitude is not changed. Altitude 0 with a
        // bottom-center anchor puts the icon's base on the ground at the place.
        VgPointDescriptorRefPtr point = VgPointDescriptor.create();
        point.setMPosition(position);
        point.setMAnchorPosition(VgAnchorMode.eVgBottomCenter);
        // draw fixed size point
        point.setMGeometryConstantSizeDistance(0);

        // instanciate a marker from the icon descriptor
        VgMarkerDescriptorRefPtr iconMarker = new VgMarkerDescriptorRefPtr(icon.get());
        // add it to points descriptor
        point.getMMarkerDescriptors().add(iconMarker);
        // Draw on top of the other geometry
        point.setMDrawOnTop(true);
        // Set size coeff.
        point.setMSizePolicy(VgSizePolicy.eVgSizePolicyConstantScale);
        // the z index
        point.setMZIndex(-1);

        return point;
    }
    
    //-----------------------------------------------------------------------------
    // Description: create Text Point Descriptor
    //-----------------------------------------------------------------------------
    public VgPointDescriptorRefPtr createTextPoint(VgTextMarkerDescriptorRefPtr text, VgPosition positionI) {
        // the position
        VgPosition position = new VgPosition(positionI);
        // set the altitude above the ground
        position.setMZOrAltitude(4);

        // Same settings as createIconPoint except the altitude, 4 instead of 0. With the same
        // bottom-center anchor, the label's base sits 4 above the icon's base.
        VgPointDescriptorRefPtr point = VgPointDescriptor.create();
        point.setMPosition(position);
        point.setMAnchorPosition(VgAnchorMode.eVgBottomCenter);
        // draw fixed size point
        point.setMGeometryConstantSizeDistance(0);

        // instanciate a marker from the text descriptor
        VgMarkerDescriptorRefPtr iconMarker = new VgMarkerDescriptorRefPtr(text.get());
        // add it to points descriptor
        point.getMMarkerDescriptors().add(iconMarker);
        // Draw on top of the other geometry
        point.setMDrawOnTop(true);
        // Set size coeff.
        point.setMSizePolicy(VgSizePolicy.eVgSizePolicyConstantScale);
        // the z index
        point.setMZIndex(-1);

        return point;
    }
    
    /**
     * The title is used as given; VgColor(0, 0, 0) is black.
     */
    public VgTextMarkerDescriptorRefPtr createTextMarker(String title) {
        // create a text marker
        VgTextMarkerDescriptorRefPtr textMarker = VgTextMarkerDescriptor.create();
        // set the title as text
        textMarker.setMText(title);
        // set its color: black
        textMarker.setMColor(new VgColor(0.f, 0.f, 0.f));
        // set the scale
        textMarker.setMScale(2);

        return textMarker;
    }

    // Detach both points from their layer
    public void clearLayer() {
        // addToLayer assigns pointA and pointB together, so testing pointA stands for both. The
        // fields keep their references, so a later call detaches the same points again.
        if (pointA != null) {
            // Detach point from layer.
            pointA.setLayer(VgLayerRefPtr.getNull());
            pointB.setLayer(VgLayerRefPtr.getNull());
        }
    }

    // Add both points to the named layer (first layer if none matches)
    public void addToLayer(VgMySurfaceView targetSurfaceView, VgPointDescriptorRefPtr pointDescriptor, VgPointDescriptorRefPtr pointDescriptorB, String name) {
        // Create points
        VgIApplication application = targetSurfaceView.getApplication();
        // Every call instantiates new points and replaces the stored references.
        pointA = application.editEngine().editInstanceFactory().instantiate(pointDescriptor);
        pointB = application.editEngine().editInstanceFactory().instantiate(pointDescriptorB);
        // Falls back to the first layer when no name matches, so at least one layer must exist.
        // The loop keeps the first exact, case-sensitive match, and a null name throws in
        // contentEquals.
        VgLayerRefPtr layer = application.editEngine().editLayerManager().getLayers().get(0);
        for (int i = 0; i < application.editEngine().editLayerManager().getLayers().size(); i++) {
            if (application.editEngine().editLayerManager().getLayers().get(i).getName().contentEquals(name)) {
                layer = application.editEngine().editLayerManager().getLayers().get(i);
                break;
            }
        }
        // With a null or invalid layer both points are left unattached.
        if ( (layer != null) && (layer.isValid()) ) {
            // points are then attached to the selected layer.
            pointA.setLayer(layer);
            pointB.setLayer(layer);
        }
    }

    // Load icon descriptors: unfocused icon (building.png)
    public VgIconMarkerDescriptorRefPtr loadBuildingIcon(VgMySurfaceView targetSurfaceView) {
        // get IApplication
        VgIApplication application = targetSurfaceView.getApplication();

        // Instanciates an image from the app's resources.
        VgBinaryBufferConstRefPtr iconBuffer = new VgBinaryBufferConstRefPtr();
        // Same loading steps and failure handling as loadLogoIcon, reading the building drawable.
        InputStream ist = this.activity.getResources().openRawResource(com.renvotia.renvotia_android_sdk.R.drawable.building);
        AssetFileDescriptor fd = this.activity.getResources().openRawResourceFd(com.renvotia.renvotia_android_sdk.R.drawable.building);
        
        try {
            byte[] data = new byte[(int) fd.getLength()];
            DataInputStream dis = new DataInputStream(ist);
            dis.readFully(data);
            iconBuffer.set(new VgBinaryBuffer(data, false));
        } catch(IOException ioe) {
            ioe.printStackTrace();
        } finally {
            try { ist.close(); } catch (IOException e) { e.printStackTrace(); }
            try { fd.close(); } catch (IOException e) { e.printStackTrace(); }
        }
        
        VgITextureRefPtr texture = application.editEngine().editTextureManager().createTexture(iconBuffer);
        VgIconMarkerDescriptorRefPtr icon = VgIconMarkerDescriptor.create();
        icon.setMScale(4.f);
        icon.setMIcon(texture);

        return icon;
    }

    // Load icon descriptors: focused icon (building_focused.png)
    public VgIconMarkerDescriptorRefPtr loadBuildingFocusedIcon(VgMySurfaceView targetSurfaceView) {
        // get IApplication
        VgIApplication application = targetSurfaceView.getApplication();

        // Instanciates an image from the app's resources.
        VgBinaryBufferConstRefPtr iconBuffer = new VgBinaryBufferConstRefPtr();
        // Same loading steps and failure handling as loadLogoIcon, reading the building_focused
        // drawable.
        InputStream ist = this.activity.getResources().openRawResource(com.renvotia.renvotia_android_sdk.R.drawable.building_focused);
        AssetFileDescriptor fd = this.activity.getResources().openRawResourceFd(com.renvotia.renvotia_android_sdk.R.drawable.building_focused);
        
        try {
            byte[] data = new byte[(int) fd.getLength()];
            DataInputStream dis = new DataInputStream(ist);
            dis.readFully(data);
            iconBuffer.set(new VgBinaryBuffer(data, false));
        } catch(IOException ioe) {
            ioe.printStackTrace();
        } finally {
            try { ist.close(); } catch (IOException e) { e.printStackTrace(); }
            try { fd.close(); } catch (IOException e) { e.printStackTrace(); }
        }
        
        VgITextureRefPtr texture = application.editEngine().editTextureManager().createTexture(iconBuffer);
        VgIconMarkerDescriptorRefPtr icon = VgIconMarkerDescriptor.create();
        icon.setMScale(4.f);
        icon.setMIcon(texture);

        return icon;
    }

    // Image pulsate in and out.
    public void startPulseAnimation(VgMySurfaceView targetSurfaceView) {
        // pointA must already exist, set by addToLayer, or setAnimation below throws.
        VgIApplication application = targetSurfaceView.getApplication();
        // animation descriptor
        VgAnimationDescriptorRefPtr animDesc = VgAnimationDescriptor.create();
        // the sinusoidal scale functor
        VgSinusoidalVectorOffsetFunctorDescriptorRefPtr functDesc = VgSinusoidalVectorOffsetFunctorDescriptor.create();
        // sets base, offset and phases
        functDesc.setMBaseVector(new float[] {1.f, 1.f, 1.f});
        // Scale on each axis moves around the base of 1 by at most 0.1, so it stays between about
        // 0.9 and 1.1.
        functDesc.setMVector(new float[] { 0.1f, 0.1f, 0.1f });
        // The phase runs from -π to π, exactly one period, across 0 to 2 s, which matches the 2 s
        // duration. Each loop therefore ends where the next begins, without a jump.
        functDesc.setMStartPhase(-Math.PI);
        functDesc.setMEndPhase(Math.PI);
        functDesc.setMStartTime(0.f);
        functDesc.setMEndTime(2.f);

        // sets the duration
        animDesc.setMDuration(2.f);
        // sets the loop mode
        animDesc.setMLoopMode(VgLoopModes.getMscLoop());
        // set no callback
        animDesc.setMCallback(VgIAnimationCallbackRefPtr.getNull());
        // Wrapped as a generic functor descriptor so it can be stored in the channel map.
        VgFunctorDescriptorRefPtr functorDesc = new VgFunctorDescriptorRefPtr(functDesc.get());

        // add the functor descriptor to the local scale channel
        animDesc.getMFunctorDescriptors().set(VgAnimationChannels.getMscLocalScaleChannel(), functorDesc);
        // instanciate the animation
        VgAnimationRefPtr anim = application.editEngine().editInstanceFactory().instantiate(animDesc);
        // set the animation to the icon
        pointA.setAnimation("pulseAnim", anim);
        // animation started
        anim.start();
    }
}
