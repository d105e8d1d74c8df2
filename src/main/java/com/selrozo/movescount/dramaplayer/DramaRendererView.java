package com.selrozo.movescount.dramaplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;

import com.selrozo.movescount.util.DeviceInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The GL surface that plays a movie timeline. Its position is the scaled time, 0 at the start and 1
 * at the end of the timeline. While playing or recording, every frame moves the position on by
 * the real time passed and reports it through ProgressCallback.onScaledTimeChanged; other frames
 * report ProgressCallback.onPausedDraw, which the player uses to continue a fling. Callbacks run on
 * the main thread.
 *
 * The timeline's length in seconds is read from its "duration" value, 60 when absent. Frames are
 * cleared to black: the drawing of the scenes in the timeline is not part of this class. The view
 * names the scene of the timeline ("scenes", each with its "start", "end" and "text") at its
 * position as its content description. While recording, each frame drawn is read back and added
 * to the movie file as a JPEG picture: the movie is the frames one after another (Motion JPEG),
 * not an encoded video.
 */
@SuppressLint("ViewConstructor")
public class DramaRendererView extends GLSurfaceView {

    public interface ProgressCallback {
        void onScaledTimeChanged(float scaledTime);

        void onPausedDraw(float scaledTime);
    }

    public interface ReadyCallback {
        void onSurfaceDone();
    }

    private static final double DEFAULT_DURATION_SECONDS = 60;

    private final DeviceInfo deviceInfo;
    private final String dataDir;
    private final long durationMs;
    private final JSONArray scenes;

    private volatile float scaledTime = 0;
    private volatile boolean playing = false;
    private volatile boolean recording = false;
    private volatile boolean destroyed = false;
    /** Guards scaledTime's updates and lastFrameTime across threads. */
    private final Object timeLock = new Object();
    /** The movie file while recording; writes and the closing hold the view's lock. */
    private OutputStream movie;
    private ByteBuffer pixels;
    private int width;
    private int height;

    private ProgressCallback progressCallback;
    private ReadyCallback readyCallback;

    /**
     * Time of the last frame that moved the position, or 0 when the next frame starts a new run.
     */
    private long lastFrameTime = 0;

    public DramaRendererView(Context context, DeviceInfo deviceInfo, String timeline, String dataDir) {
        super(context);
        this.deviceInfo = deviceInfo;
        this.dataDir = dataDir;
        this.durationMs = (long) (readDuration(timeline) * 1000);
        this.scenes = readScenes(timeline);

        setEGLContextClientVersion(2);
        setRenderer(new TimelineRenderer());
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    private static double readDuration(String timeline) {
        try {
            double duration = new JSONObject(timeline).optDouble("duration", DEFAULT_DURATION_SECONDS);
            return duration > 0 ? duration : DEFAULT_DURATION_SECONDS;
        } catch (JSONException e) {
            return DEFAULT_DURATION_SECONDS;
        }
    }

    private static JSONArray readScenes(String timeline) {
        try {
            JSONArray scenes = new JSONObject(timeline).optJSONArray("scenes");
            return scenes != null ? scenes : new JSONArray();
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    /** The text of the scene at the scaled time, or null. */
    private String sceneAt(float time) {
        double seconds = time * durationMs / 1000.0;
        for (int i = 0; i < scenes.length(); i++) {
            JSONObject scene = scenes.optJSONObject(i);
            if (scene != null && scene.optDouble("start", 0) <= seconds
                    && (seconds < scene.optDouble("end", 0) || i == scenes.length() - 1)) {
                return scene.optString("text", null);
            }
        }
        return null;
    }

    public void setProgressCallback(ProgressCallback callback) {
        progressCallback = callback;
    }

    public void setReadyCallback(ReadyCallback callback) {
        readyCallback = callback;
    }

    public float scaledTime() {
        return scaledTime;
    }

    /**
     * Values are held in [0, 1].
     */
    public void setScaledTime(float time) {
        synchronized (timeLock) {
            scaledTime = Math.max(0, Math.min(1, time));
            lastFrameTime = 0;
        }
        requestRender();
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
        synchronized (timeLock) {
            lastFrameTime = 0;
        }
    }

    /**
     * Starting a recording starts the movie file anew; stopping it closes the file, so that it is
     * whole once this returns. Returns false, with recording off, when the movie file cannot be
     * created.
     */
    public boolean setRecording(boolean recording, String fileName) {
        synchronized (this) {
            closeMovie();
            if (recording) {
                try {
                    movie = new BufferedOutputStream(new FileOutputStream(fileName));
                } catch (IOException e) {
                    movie = null;
                    this.recording = false;
                    return false;
                }
            }
        }
        this.recording = recording;
        synchronized (timeLock) {
            lastFrameTime = 0;
        }
        return true;
    }

    private void closeMovie() {
        if (movie != null) {
            try {
                movie.close();
            } catch (IOException ignored) {
            }
            movie = null;
        }
    }

    /** Reads the frame drawn back from the surface and adds it to the movie. */
    private synchronized void recordFrame() {
        if (movie == null || width == 0 || height == 0) {
            return;
        }
        if (pixels == null || pixels.capacity() != width * height * 4) {
            pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        }
        pixels.rewind();
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        pixels.rewind();
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        frame.copyPixelsFromBuffer(pixels);
        // GL's rows run from the bottom up.
        Matrix flip = new Matrix();
        flip.preScale(1, -1);
        Bitmap upright = Bitmap.createBitmap(frame, 0, 0, width, height, flip, false);
        if (!upright.compress(Bitmap.CompressFormat.JPEG, 80, movie)) {
            closeMovie();
        }
        upright.recycle();
        frame.recycle();
    }

    /**
     * Stops rendering; no callback is made after this.
     */
    public void destroy() {
        destroyed = true;
        playing = false;
        recording = false;
        synchronized (this) {
            closeMovie();
        }
        onPause();
    }

    private final class TimelineRenderer implements Renderer {

        private boolean surfaceReported = false;

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            GLES20.glClearColor(0, 0, 0, 1);
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            GLES20.glViewport(0, 0, width, height);
            DramaRendererView.this.width = width;
            DramaRendererView.this.height = height;
            if (!surfaceReported) {
                surfaceReported = true;
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (!destroyed && readyCallback != null) {
                            readyCallback.onSurfaceDone();
                        }
                    }
                });
            }
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

            final boolean advancing = playing || recording;
            if (advancing) {
                long now = SystemClock.elapsedRealtime();
                synchronized (timeLock) {
                    if (lastFrameTime != 0) {
                        scaledTime = Math.min(1, scaledTime + (float) (now - lastFrameTime) / durationMs);
                    }
                    lastFrameTime = now;
                }
            }

            if (recording) {
                recordFrame();
            }

            final float time = scaledTime;
            post(new Runnable() {
                @Override
                public void run() {
                    if (destroyed) {
                        return;
                    }
                    String scene = sceneAt(time);
                    if (scene != null && !scene.contentEquals(String.valueOf(getContentDescription()))) {
                        setContentDescription(scene);
                    }
                    if (progressCallback == null) {
                        return;
                    }
                    if (advancing) {
                        progressCallback.onScaledTimeChanged(time);
                    } else {
                        progressCallback.onPausedDraw(time);
                    }
                }
            });
        }
    }
}
