package com.selrozo.movescount.dramaplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;

import com.selrozo.movescount.util.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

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
 * cleared to black: the drawing of the scenes in the timeline and the encoding of a recording into
 * the movie file are not part of this class.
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

    private volatile float scaledTime = 0;
    private volatile boolean playing = false;
    private volatile boolean recording = false;
    private volatile String recordingFileName;
    private volatile boolean destroyed = false;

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
        scaledTime = Math.max(0, Math.min(1, time));
        lastFrameTime = 0;
        requestRender();
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
        lastFrameTime = 0;
    }

    public void setRecording(boolean recording, String fileName) {
        this.recording = recording;
        this.recordingFileName = fileName;
        lastFrameTime = 0;
    }

    /**
     * Stops rendering; no callback is made after this.
     */
    public void destroy() {
        destroyed = true;
        playing = false;
        recording = false;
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
                if (lastFrameTime != 0) {
                    scaledTime = Math.min(1, scaledTime + (float) (now - lastFrameTime) / durationMs);
                }
                lastFrameTime = now;
            }

            final float time = scaledTime;
            post(new Runnable() {
                @Override
                public void run() {
                    if (destroyed || progressCallback == null) {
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
