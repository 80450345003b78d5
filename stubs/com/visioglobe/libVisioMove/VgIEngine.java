// Stand-in for the VisioMove SDK (not served by any registry), written from this project's calls; it renders nothing.
package com.visioglobe.libVisioMove;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

// A frame (asked for by requestRedraw, resumeRendering, a new surface size or a new post-draw callback) is posted to
// the main looper and runs the post-draw callbacks; a frame asked for during a frame comes 16 ms later.
public class VgIEngine {
    final VgIApplication application;
    private final VgICamera camera = new VgICamera();
    private final VgIDatabase database;
    private final VgILayerManager layerManager = new VgILayerManager();
    private final VgIInstanceFactory instanceFactory = new VgIInstanceFactory();
    private final VgITextureManager textureManager = new VgITextureManager();
    private final VgILicenseManager licenseManager = new VgILicenseManager();
    private final VgPositionToolbox positionToolbox = new VgPositionToolbox();
    private final ArrayList<VgIEnginePostDrawCallbackRefPtr> postDrawCallbacks = new ArrayList<VgIEnginePostDrawCallbackRefPtr>();
    private VgErrorCode lastError = VgErrorCode.eVgNoError;
    private String lastErrorText = "";
    private boolean paused, framePending, drawing;
    private Handler handler;

    VgIEngine(VgIApplication application) {
        this.application = application;
        database = new VgIDatabase(application);
    }

    public VgICamera editCamera() { return camera; }
    public VgIDatabase editDatabase() { return database; }
    public VgILayerManager editLayerManager() { return layerManager; }
    public VgIInstanceFactory editInstanceFactory() { return instanceFactory; }
    public VgITextureManager editTextureManager() { return textureManager; }
    public VgILicenseManager editLicenseManager() { return licenseManager; }
    public VgPositionToolbox getPositionToolbox() { return positionToolbox; }

    public VgErrorCode getLastError() { return lastError; }
    public String getErrorString(VgErrorCode code) {
        return code == lastError && !lastErrorText.isEmpty() ? code.name() + ": " + lastErrorText : code.name();
    }
    void setError(VgErrorCode code, String text) { lastError = code; lastErrorText = text; }

    public VgSpatialList execute(VgQuery query) { return instanceFactory.select(query); }

    public void addPostDrawCallback(VgIEnginePostDrawCallbackRefPtr callback) {
        if (callback != null && !postDrawCallbacks.contains(callback)) postDrawCallbacks.add(callback);
        requestFrame();
    }

    public void removePostDrawCallback(VgIEnginePostDrawCallbackRefPtr callback) { postDrawCallbacks.remove(callback); }

    void setPaused(boolean p) {
        paused = p;
        if (!p) requestFrame();
    }

    void requestFrame() {
        if (paused || framePending) return;
        framePending = true;
        if (handler == null) handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            public void run() { drawFrame(); }
        }, drawing ? 16 : 0);
    }

    void drawFrame() {
        framePending = false;
        if (paused) return;
        drawing = true;
        try {
            VgIEngineContext context = new VgIEngineContext();
            for (VgIEnginePostDrawCallbackRefPtr c : new ArrayList<VgIEnginePostDrawCallbackRefPtr>(postDrawCallbacks)) {
                if (c.isValid()) c.get().postDraw(context);
            }
        } finally {
            drawing = false;
        }
    }
}
