/*
 * Builds markers for the map engine and places them on a named layer. loadIconMarker turns an
 * image file into a texture-backed icon descriptor and createTextMarker makes a black text
 * descriptor; the two create…PointDescriptor methods wrap either one in a point descriptor at a
 * copy of the given position. addToLayer instantiates one or two such point descriptors, keeps the
 * instances in primaryPoint and secondaryPoint and attaches them to a layer, and removePoints
 * later detaches those same instances. Each addToLayer call replaces the stored pair, so
 * removePoints acts only on the latest one.
 */
package unnamed;

import android.app.Activity;

import com.renvotia.renvotia_android_sdk.MapEngine.visioglobe.VgMySurfaceView;
import com.visioglobe.libVisioMove.VgAnchorMode;
import com.visioglobe.libVisioMove.VgBinaryBuffer;
import com.visioglobe.libVisioMove.VgBinaryBufferConstRefPtr;
import com.visioglobe.libVisioMove.VgColor;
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
import com.visioglobe.libVisioMove.VgTextMarkerDescriptor;
import com.visioglobe.libVisioMove.VgTextMarkerDescriptorRefPtr;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class MapMarkerHelper {

    Activity activity;
    VgMySurfaceView surfaceView;
    /**
     * Instances created by the latest addToLayer; secondaryPoint is null when no second descriptor
     * was given.
     */
    VgPointRefPtr primaryPoint, secondaryPoint;

    public MapMarkerHelper(Activity activity, VgMySurfaceView surfaceView) {
        this.activity = activity;
        this.surfaceView = surfaceView;
    }

    /**
     * Load an icon marker from a buffered image (used for pictogram) (each new pictogram colors need a new marker)
     *
     * @param surfaceView
     * @param absoluteFileName
     * @return
     */
    public static VgIconMarkerDescriptorRefPtr loadIconMarker(VgMySurfaceView surfaceView, String absoluteFileName) {
        VgIApplication application = surfaceView.getApplication();
        VgITextureRefPtr iconMarkerTexture = null;
        // Create the texture
        VgBinaryBufferConstRefPtr binaryBuffer = new VgBinaryBufferConstRefPtr();
        File filepath = new File(absoluteFileName);
        boolean exists = filepath.exists();
        // A missing file yields null rather than an exception, as does an IOException while
        // reading.
        if (!exists) {
            return null;
        }
        InputStream is = null;
        DataInputStream dis = null;
        try {
            is = new BufferedInputStream(new FileInputStream(filepath));
            // Sized to the whole file so readFully fills it in one call, or throws EOFException,
            // an IOException, if the file turns out shorter than reported.
            byte[] bufIs = new byte[(int) filepath.length()];
            dis = new DataInputStream(is);
            dis.readFully(bufIs);
            VgBinaryBuffer vgbb = new VgBinaryBuffer(bufIs, false);
            binaryBuffer.set(vgbb);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (Throwable th) {
            throw th;
        } finally {
            // Closing the buffered stream also closes the FileInputStream beneath it; dis wraps
            // this same stream.
            if (null != is) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        iconMarkerTexture = application.editEngine().editTextureManager().createTexture(binaryBuffer);

        //setting the parameters of the marker.
        VgIconMarkerDescriptorRefPtr iconMarkerRefPtr;
        iconMarkerRefPtr = VgIconMarkerDescriptor.create();
        iconMarkerRefPtr.setMScale(8.5f);
        iconMarkerRefPtr.setMIcon(iconMarkerTexture);
        return iconMarkerRefPtr;
    }

    public VgPointDescriptorRefPtr createIconPointDescriptor(VgIconMarkerDescriptorRefPtr icon, VgPosition pos) {

        // Works on a copy, so the caller's position keeps its altitude while the icon is pinned to
        // altitude 0.
        VgPosition pos2 = new VgPosition(pos);
        pos2.setMZOrAltitude(0.0);
        VgPointDescriptorRefPtr pD = VgPointDescriptor.create();
        pD.setMPosition(pos2);
        // Bottom-centre anchoring puts the icon's lower edge on the position, so it stands on the
        // point.
        pD.setMAnchorPosition(VgAnchorMode.eVgBottomCenter);
        pD.setMGeometryConstantSizeDistance(0.0f);
        VgMarkerDescriptorRefPtr md = new VgMarkerDescriptorRefPtr(icon.get());

        pD.getMMarkerDescriptors().add(md);
        pD.setMDrawOnTop(true);
        pD.setMSizePolicy(VgSizePolicy.eVgSizePolicyConstantScale);
        pD.setMZIndex(-1);
        return pD;
    }

    public VgPointDescriptorRefPtr createTextPointDescriptor(VgTextMarkerDescriptorRefPtr text, VgPosition pos) {

        VgPosition pos2 = new VgPosition(pos);
        // Altitude 5.0 rather than the icon's 0.0, so a text point built from the same position
        // sits above an icon point.
        pos2.setMZOrAltitude(5.0);
        VgPointDescriptorRefPtr pD = VgPointDescriptor.create();
        pD.setMPosition(pos2);
        pD.setMAnchorPosition(VgAnchorMode.eVgBottomCenter);
        pD.setMGeometryConstantSizeDistance(0.0f);
        VgMarkerDescriptorRefPtr md = new VgMarkerDescriptorRefPtr(text.get());

        pD.getMMarkerDescriptors().add(md);
        pD.setMDrawOnTop(true);
        pD.setMSizePolicy(VgSizePolicy.eVgSizePolicyConstantScale);
        pD.setMZIndex(-1);
        return pD;
    }

    /**
     * create a text marker based on the text to display
     *
     * @param text
     * @return
     */
    public VgTextMarkerDescriptorRefPtr createTextMarker(String text) {
        VgTextMarkerDescriptorRefPtr tmd;
        tmd = VgTextMarkerDescriptor.create();
        tmd.setMText(text);
        // All three components are 0.0, so the text is black; scale 2.0 is the same for every
        // label.
        tmd.setMColor(new VgColor(0.0f, 0.0f, 0.0f));
        tmd.setMScale(2.0);
        return tmd;
    }

    /**
     * remove points from their layer
     */
    public void removePoints() {
        // secondaryPoint is only detached when primaryPoint is set; detaching means assigning the
        // engine's null layer reference.
        if (primaryPoint != null) {
            primaryPoint.setLayer(VgLayerRefPtr.getNull());
            if (secondaryPoint != null) {
                secondaryPoint.setLayer(VgLayerRefPtr.getNull());
            }
        }
    }

    /**
     * add points to layer
     *
     * @param sView
     * @param p1
     * @param p2
     * @param layerName
     */
    public void addToLayer(VgMySurfaceView sView, VgPointDescriptorRefPtr p1, VgPointDescriptorRefPtr p2, String layerName) {
        // Point will be part of default layer
        VgIApplication mApplication = sView.getApplication();
        // Points are instantiated before the layer is looked up, so they exist even when no valid
        // layer is found and then stay unattached.
        primaryPoint = mApplication.editEngine().editInstanceFactory().instantiate(p1);
        if (p2 != null)
            secondaryPoint = mApplication.editEngine().editInstanceFactory().instantiate(p2);
        else
            secondaryPoint = null;
        // Falls back to the first layer when no name matches; contentEquals is exact and
        // case-sensitive, so "Floor1" does not match "floor1".
        VgLayerRefPtr layer = mApplication.editEngine().editLayerManager().getLayers().get(0);
        for (int i = 0;
             i < mApplication.editEngine().editLayerManager().getLayers().size();
             i++) {
            if (mApplication.editEngine().editLayerManager().getLayers().get(i).getName().contentEquals(layerName)) {
                layer = mApplication.editEngine().editLayerManager().getLayers().get(i);
                break;
            }
        }
        if (layer != null && layer.isValid()) {
            primaryPoint.setLayer(layer);
            if (secondaryPoint != null) {
                secondaryPoint.setLayer(layer);
            }
        }
    }

}
