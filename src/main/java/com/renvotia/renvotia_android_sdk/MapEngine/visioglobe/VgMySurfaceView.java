/*
 * A map rendering surface that relays the base view's surface and touch events to outside parties.
 * Registered listeners hear about surface size changes after the base class has handled them, and
 * each touch sends a process-local "mapInteraction" broadcast. When the surface is destroyed,
 * listeners are notified and then dropped, and rendering is paused before the base teardown runs.
 */
package com.renvotia.renvotia_android_sdk.MapEngine.visioglobe;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import com.visioglobe.libVisioMove.VgSurfaceView;

import java.util.LinkedList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public final class VgMySurfaceView extends VgSurfaceView {

    static {
        // The native library loads once, when the class is initialized and before any instance
        // exists.
        System.loadLibrary("VisioMove");
    }

    /**
     * Listeners are called in registration order, and a listener added twice is called twice.
     */
    protected LinkedList<SurfaceListener> surfaceListeners = new LinkedList<>();
    protected LocalBroadcastManager broadcastManager;

    public VgMySurfaceView(Context parent) {
        super(parent, false);
        broadcastManager = LocalBroadcastManager.getInstance(parent);
    }

    public VgMySurfaceView(Context parent, AttributeSet attr) {
        super(parent, attr, false);
        broadcastManager = LocalBroadcastManager.getInstance(parent);
    }

    public void clearSurfaceListeners() {
        surfaceListeners.clear();
    }

    public void addSurfaceListener(SurfaceListener listener) {
        this.surfaceListeners.add(listener);
    }

    @Override
    public void onSurfaceChanged(GL10 gl10, int width, int height) {
        // The base class handles the new size before listeners react to it.
        super.onSurfaceChanged(gl10, width, height);

        for (SurfaceListener listener : surfaceListeners) {
            listener.onSurfaceChanged(gl10, width, height);
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
        super.onSurfaceCreated(gl10, eglConfig);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        boolean handled = super.onTouch(view, motionEvent);

        // Every touch event sends one broadcast with no extras, whether or not the base class
        // handled it.
        Intent intent = new Intent("mapInteraction");
        broadcastManager.sendBroadcast(intent);

        return handled;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Listeners are dropped after notification, so they must register again for a later
        // surface.
        for (SurfaceListener listener : surfaceListeners) {
            listener.onSurfaceDestroyed();
        }
        clearSurfaceListeners();

        // Rendering is paused before the base class tears the surface down.
        pauseRendering();

        super.surfaceDestroyed(holder);
    }

    public interface SurfaceListener {
        void onSurfaceChanged(GL10 gl10, int width, int height);
        void onSurfaceDestroyed();
    }
}
