package com.selrozo.movescount.host;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowGLSurfaceView;

/**
 * The device's surface and GPU for a GLSurfaceView, which Robolectric never gives one: once the
 * view is attached and laid out its renderer gets onSurfaceCreated and onSurfaceChanged (with its
 * size), then onDrawFrame at each frame (60 a second of device time) that is due: every frame
 * when rendering continuously, else the frames that requestRender asks for. The GL calls are
 * Robolectric's and draw nothing. onPause stops the frames until onResume; a detached view loses
 * its surface. The frames run on the main looper instead of a GL thread. Registered in
 * robolectric.properties.
 */
@Implements(GLSurfaceView.class)
public class ShadowDeviceGLSurfaceView extends ShadowGLSurfaceView {

    private static final long FRAME_MS = 16;

    @RealObject
    private GLSurfaceView view;

    private GLSurfaceView.Renderer renderer;
    private int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
    private boolean paused;
    private boolean surface;
    private boolean dirty = true;
    private boolean frameDue;
    private int width;
    private int height;
    private final Handler frames = new Handler(Looper.getMainLooper());

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                nextFrame();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                surface = false;
            }
        });
        nextFrame();
    }

    @Implementation
    protected void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
        nextFrame();
    }

    @Implementation
    protected int getRenderMode() {
        return renderMode;
    }

    @Implementation
    protected void requestRender() {
        dirty = true;
        nextFrame();
    }

    @Implementation
    @Override
    protected void onPause() {
        paused = true;
    }

    @Implementation
    @Override
    protected void onResume() {
        paused = false;
        dirty = true;
        nextFrame();
    }

    private void nextFrame() {
        if (!frameDue && renderer != null) {
            frameDue = true;
            frames.postDelayed(new Runnable() {
                @Override
                public void run() {
                    frameDue = false;
                    frame();
                }
            }, FRAME_MS);
        }
    }

    private void frame() {
        if (paused || !view.isAttachedToWindow()) {
            return;
        }
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            nextFrame();
            return;
        }
        if (!surface) {
            surface = true;
            width = 0;
            renderer.onSurfaceCreated(null, null);
        }
        if (view.getWidth() != width || view.getHeight() != height) {
            width = view.getWidth();
            height = view.getHeight();
            renderer.onSurfaceChanged(null, width, height);
            dirty = true;
        }
        if (dirty || renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY) {
            dirty = false;
            renderer.onDrawFrame(null);
        }
        if (renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY) {
            nextFrame();
        }
    }
}
