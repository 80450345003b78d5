package unnamed;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;

import com.renvotia.renvotia_android_sdk.MapEngine.visioglobe.VgMySurfaceView;
import com.visioglobe.libVisioMove.VgAnchorMode;
import com.visioglobe.libVisioMove.VgBinaryBuffer;
import com.visioglobe.libVisioMove.VgBinaryBufferConstRefPtr;
import com.visioglobe.libVisioMove.VgIApplication;
import com.visioglobe.libVisioMove.VgITextureRefPtr;
import com.visioglobe.libVisioMove.VgIconMarkerDescriptor;
import com.visioglobe.libVisioMove.VgIconMarkerDescriptorRefPtr;
import com.visioglobe.libVisioMove.VgLayerRefPtr;
import com.visioglobe.libVisioMove.VgMarkerDescriptorRefPtr;
import com.visioglobe.libVisioMove.VgPointDescriptor;
import com.visioglobe.libVisioMove.VgPointDescriptorRefPtr;
import com.visioglobe.libVisioMove.VgPointRefPtr;
import com.visioglobe.libVisioMove.VgPosition;
import com.visioglobe.libVisioMove.VgSizePolicy;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

// Displays the position accuracy marker on a map layer.
public class AccuracyMarkerManager {
    // Activity providing the resources
    Activity activity;

    // the point created on the map
    VgPointRefPtr point;

    // context surface view.
    VgMySurfaceView surfaceView;

    /**
     * The activity must not be null, since loadAccuracyIcon reads its drawable through it.
     */
    public AccuracyMarkerManager(Activity _activity, VgMySurfaceView _surfaceView)
    {
        this.activity = _activity;
        this.surfaceView = _surfaceView;
    }

    // Load icon descriptor: accuracy marker (pis_map_display_accuracy_marker drawable)
    public VgIconMarkerDescriptorRefPtr loadAccuracyIcon(VgMySurfaceView targetSurfaceView) {

        // get IApplication
        VgIApplication application = targetSurfaceView.getApplication();

        // Instanciates an image from the app's resources.
        VgBinaryBufferConstRefPtr iconBuffer = new VgBinaryBufferConstRefPtr();
        // As in the place loaders, the stream gives the bytes and the descriptor only the length.
        // On an IOException the buffer stays unset and a texture is still created from it.
        InputStream ist = this.activity.getResources().openRawResource(com.renvotia.renvotia_android_sdk.R.drawable.pis_map_display_accuracy_marker);
        AssetFileDescriptor fd = this.activity.getResources().openRawResourceFd(com.renvotia.renvotia_android_sdk.R.drawable.pis_map_display_accuracy_marker);

        try {
            byte[] data = new byte[(int) fd.getLength()];
            DataInputStream dis = new DataInputStream(ist);
            dis.readFully(data);
            iconBuffer.set(new VgBinaryBuffer(data, false));
        } catch(IOException ioe) {
            ioe.printStackTrace();
        } finally {
            try {
                ist.close();
            } catch(IOException ioe) {
                ioe.printStackTrace();
            }
            try {
                fd.close();
            } catch(IOException ioe) {
                ioe.printStackTrace();
            }
        }

        VgITextureRefPtr texture = application.editEngine().editTextureManager().createTexture(iconBuffer);
        VgIconMarkerDescriptorRefPtr icon = VgIconMarkerDescriptor.create();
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
        // set the altitude
        position.setMZOrAltitude(1);

        // Altitude 1 with a center anchor centres the icon on the position, unlike the place
        // markers, which are anchored bottom-center at ground level.
        VgPointDescriptorRefPtr point = VgPointDescriptor.create();
        point.setMPosition(position);
        point.setMAnchorPosition(VgAnchorMode.eVgCenter);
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

    // Detach the point from its layer
    public void clearLayer() {
        // There is nothing to detach until addToLayer has run. The reference is kept, so repeated
        // calls detach the same point again.
        if (point != null) {
            // Detach point from layer.
            point.setLayer(VgLayerRefPtr.getNull());
        }
    }

    // Add the point to the named layer (first layer if none matches)
    public void addToLayer(VgMySurfaceView targetSurfaceView, VgPointDescriptorRefPtr pointDescriptor, String name) {
        // Create point
        VgIApplication application = targetSurfaceView.getApplication();
        // Each call creates a new point instance and replaces the stored reference.
        point = application.editEngine().editInstanceFactory().instantiate(pointDescriptor);
        // The first layer is the fallback when no name matches, so at least one layer must exist.
        // The first exact, case-sensitive match wins.
        VgLayerRefPtr layer = application.editEngine().editLayerManager().getLayers().get(0);
        for (int i = 0; i < application.editEngine().editLayerManager().getLayers().size(); i++) {
            if (application.editEngine().editLayerManager().getLayers().get(i).getName().contentEquals(name)) {
                layer = application.editEngine().editLayerManager().getLayers().get(i);
                break;
            }
        }
        // With a null or invalid layer the point stays unattached.
        if ( (layer != null) && (layer.isValid()) ) {
            // point is then attached to the selected layer.
            point.setLayer(layer);
        }
    }
}
