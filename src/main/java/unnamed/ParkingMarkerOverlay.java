/*
 * Builds a parking-icon marker on the map and can make it pulse. The methods are meant to be
 * chained: createIconMarker turns a raw drawable into an engine texture inside an icon descriptor,
 * and createPointDescriptor puts that icon at a ground-level position. addMarker then instantiates
 * the point on a named layer, and startPulseAnimation attaches a looping scale animation. The
 * marker field links these steps, so addMarker must run before startPulseAnimation or removeMarker
 * has anything to act on.
 */
package unnamed;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;

import com.renvotia.renvotia_android_sdk.MapEngine.visioglobe.VgMySurfaceView;
import com.renvotia.renvotia_android_sdk.R;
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

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ParkingMarkerOverlay
{
	/**
	 * Point from the latest addMarker call, null before that. A later addMarker replaces it
	 * without detaching the earlier point, so removeMarker only reaches the newest one.
	 */
	VgPointRefPtr           marker;
	Activity activity;
	VgMySurfaceView surfaceView;

	public ParkingMarkerOverlay(Activity activity_p, VgMySurfaceView view)
	{
		activity = activity_p;
		surfaceView = view;
	}

	public VgIconMarkerDescriptorRefPtr createIconMarker(VgMySurfaceView surfaceView_p)
	{
		VgIApplication              application = surfaceView_p.getApplication();

		// buffer holding the texture data
		VgBinaryBufferConstRefPtr textureBinaryData = new VgBinaryBufferConstRefPtr();

		// The same raw resource is opened twice: as a stream for the bytes, and as a file
		// descriptor used only for its length.
		InputStream inputStream = activity.getResources().openRawResource(R.drawable.pis_map_display_parking);
		AssetFileDescriptor fd = activity.getResources().openRawResourceFd(R.drawable.pis_map_display_parking);

		try
		{
		    // The array is sized from the descriptor's length cast to int, and readFully either
		    // fills it completely or throws. After any IOException, textureBinaryData stays unset
		    // and is still passed to createTexture below.
		    byte[] binaryBuffer = new byte[(int) fd.getLength()];
		    DataInputStream dataInputStream = new DataInputStream(inputStream);
		    dataInputStream.readFully(binaryBuffer);
		    textureBinaryData.set(new VgBinaryBuffer(binaryBuffer, false));

		} catch (IOException e) {
		    e.printStackTrace();
		} finally {
		    // Each handle is closed in its own try, so a failure while closing the stream still
		    // lets the descriptor close.
		    try { inputStream.close(); } catch (IOException e) { e.printStackTrace(); }
		    try { fd.close(); } catch (IOException e) { e.printStackTrace(); }
		}

		VgITextureRefPtr texture = application.editEngine().editTextureManager().createTexture(textureBinaryData);

		VgIconMarkerDescriptorRefPtr iconMarkerDescriptor = VgIconMarkerDescriptor.create();

		iconMarkerDescriptor.setMScale(5.0f);

        iconMarkerDescriptor.setMIcon(texture);

        return  iconMarkerDescriptor;
	}

    public VgPointDescriptorRefPtr createPointDescriptor(VgIconMarkerDescriptorRefPtr iconMarkerDescriptor_p, VgPosition position_p)
    {
        // Altitude is forced to 0 on the VgPosition built from position_p, so any altitude the
        // caller passes is dropped and the marker sits on the ground.
        VgPosition position = new VgPosition(position_p);
        position.setMZOrAltitude(.0);

        VgPointDescriptorRefPtr     pointDescriptor = VgPointDescriptor.create();
        pointDescriptor.setMPosition(position);
        pointDescriptor.setMAnchorPosition(VgAnchorMode.eVgBottomCenter);
        pointDescriptor.setMGeometryConstantSizeDistance(0.0f);

        // The icon descriptor's raw object is rewrapped as a generic marker descriptor so it fits
        // the point's marker list.
        VgMarkerDescriptorRefPtr markerDescriptor = new VgMarkerDescriptorRefPtr(iconMarkerDescriptor_p.get());
        pointDescriptor.getMMarkerDescriptors().add(markerDescriptor);

        pointDescriptor.setMDrawOnTop(true);

        return pointDescriptor;
    }

    public void removeMarker()
    {
        // Assigning the null layer takes the point off the map. The marker field keeps its
        // reference, and nothing happens if addMarker never ran.
        if (this.marker != null)
            this.marker.setLayer(VgLayerRefPtr.getNull());
    }

    public void addMarker(VgMySurfaceView surfaceView_p, VgPointDescriptorRefPtr pointDescriptor_p, String userContentLayer)
    {
        VgIApplication application = surfaceView_p.getApplication();

        this.marker = application.editEngine().editInstanceFactory().instantiate(pointDescriptor_p);

        // Layer 0 is the fallback when no layer name equals userContentLayer; the loop stops at
        // the first match.
        VgLayerRefPtr layer = application.editEngine().editLayerManager().getLayers().get(0);

        for(int i = 0; i < application.editEngine().editLayerManager().getLayers().size(); ++i)
        {
            if (application.editEngine().editLayerManager().getLayers().get(i).getName().contentEquals(userContentLayer))
            {
                layer = application.editEngine().editLayerManager().getLayers().get(i);
                break;
            }
        }

        // The point is attached only to a non-null, valid layer; otherwise it exists but sits on
        // no layer.
        if (layer != null && layer.isValid())
        {
            this.marker.setLayer(layer);
        }
    }

    public void startPulseAnimation(VgMySurfaceView surfaceView_p)
    {
        VgIApplication application = surfaceView_p.getApplication();

        VgAnimationDescriptorRefPtr animDesc = VgAnimationDescriptor.create();
        VgSinusoidalVectorOffsetFunctorDescriptorRefPtr functorDesc = VgSinusoidalVectorOffsetFunctorDescriptor.create();

        // The functor starts from base vector 1,1,1 with an offset vector of 0.1 on each axis. Its
        // phase runs from -π to π between times 0 and 2, so one full 2π cycle spans the 2-second
        // duration set below.
        functorDesc.setMBaseVector(new float[] {1, 1, 1});
        functorDesc.setMVector(new float[] {0.1f, 0.1f, 0.1f});
        functorDesc.setMStartPhase(-Math.PI);
        functorDesc.setMEndPhase(Math.PI);
        functorDesc.setMStartTime(0f);
        functorDesc.setMEndTime(2f);

        animDesc.setMDuration(2f);
        // The cycle repeats, and with a null callback nothing is notified when a loop ends.
        animDesc.setMLoopMode(VgLoopModes.getMscLoop());
        animDesc.setMCallback(VgIAnimationCallbackRefPtr.getNull());

        VgFunctorDescriptorRefPtr xPulsFunctorDescriptor = new VgFunctorDescriptorRefPtr(functorDesc.get());
        // Binding to the local-scale channel makes the functor change the icon's size, not its
        // place.
        animDesc.getMFunctorDescriptors().set(VgAnimationChannels.getMscLocalScaleChannel(), xPulsFunctorDescriptor);

        VgAnimationRefPtr markerAnimation = application.editEngine().editInstanceFactory().instantiate(animDesc);
        // marker must already be set by addMarker, or this line throws NullPointerException. The
        // animation is stored under the name pulseAnim and is started only after it is attached.
        marker.setAnimation("pulseAnim", markerAnimation);

        markerAnimation.start();
    }
}
