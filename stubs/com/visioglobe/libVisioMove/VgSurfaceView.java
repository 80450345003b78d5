// Stand-in for the VisioMove SDK (not served by any registry), written from this project's calls; it renders nothing.
package com.visioglobe.libVisioMove;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

// No GL thread is started: queued events run at once on the calling thread, a "frame" runs the engine's post-draw
// callbacks, and the surface takes the view's size when it is laid out.
public class VgSurfaceView extends GLSurfaceView implements GLSurfaceView.Renderer, View.OnTouchListener {
    private final VgIApplication application = new VgIApplication();
    private int surfaceWidth, surfaceHeight;

    public VgSurfaceView(Context context, boolean translucent) {
        super(context);
        setOnTouchListener(this);
    }

    public VgSurfaceView(Context context, AttributeSet attrs, boolean translucent) {
        super(context, attrs);
        setOnTouchListener(this);
    }

    public VgIApplication getApplication() { return application; }

    @Override
    public void queueEvent(Runnable r) { r.run(); }

    public void pauseRendering() { application.editEngine().setPaused(true); }
    public void resumeRendering() { application.editEngine().setPaused(false); }
    public void requestRedraw() { application.editEngine().requestFrame(); }

    @Override
    public void requestRender() { requestRedraw(); }
    @Override
    public void onPause() { pauseRendering(); }
    @Override
    public void onResume() { resumeRendering(); }

    @Override
    public void surfaceCreated(SurfaceHolder holder) { onSurfaceCreated(null, null); }
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) { onSurfaceChanged(null, w, h); }
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) { surfaceWidth = surfaceHeight = 0; }
    @Override
    public void surfaceRedrawNeeded(SurfaceHolder holder) { onDrawFrame(null); }
    @Override
    public void surfaceRedrawNeededAsync(SurfaceHolder holder, Runnable finishDrawing) {
        onDrawFrame(null);
        finishDrawing.run();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0 && (w != surfaceWidth || h != surfaceHeight)) onSurfaceChanged(null, w, h);
    }

    public void onSurfaceCreated(GL10 gl, EGLConfig config) {}

    public void onSurfaceChanged(GL10 gl, int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
        application.editEngine().editCamera().setViewport(width, height);
        requestRedraw();
    }

    public void onDrawFrame(GL10 gl) { application.editEngine().drawFrame(); }

    public boolean onTouch(View view, MotionEvent event) { return true; }
}
