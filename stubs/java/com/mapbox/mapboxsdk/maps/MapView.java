/*
 * Stand-in for the map view of the Mapbox Android SDK 4.2.2 (com.mapbox.mapboxsdk:mapbox-android-sdk).
 * The real view draws the map with the SDK's native GL library, which cannot be loaded on a desktop
 * JVM, so this one draws no map: it fills itself with one plain colour (dark for a dark style, light
 * otherwise) and the word "Map". With MapboxMap, Projection and UiSettings beside it, it takes the
 * place of the SDK's native map; the rest of the SDK (camera updates, annotations, geometry, the
 * map fragments) is the real library.
 */
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.mapbox.mapboxsdk.camera.CameraPosition;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {

    public static final int REGION_DID_CHANGE = 3;
    public static final int REGION_DID_CHANGE_ANIMATED = 4;

    private static final String STATE_CAMERA = "mapbox_cameraPosition";
    private static final String STATE_STYLE = "mapbox_styleUrl";

    public interface OnMapChangedListener {
        void onMapChanged(int change);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnMapChangedListener> mapChangedListeners = new ArrayList<>();
    private final List<OnMapReadyCallback> readyCallbacks = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private MapboxMap mapboxMap;
    private String styleUrl;
    private boolean loaded;
    private boolean destroyed;
    private float downX;
    private float downY;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(MapboxMapOptions.createFromAttributes(context, attrs));
    }

    public MapView(Context context, MapboxMapOptions options) {
        super(context);
        initialize(options);
    }

    private void initialize(MapboxMapOptions options) {
        setWillNotDraw(false);
        mapboxMap = new MapboxMap(this, options);
        styleUrl = options.getStyle();
    }

    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            CameraPosition camera = savedInstanceState.getParcelable(STATE_CAMERA);
            if (camera != null) {
                mapboxMap.setCameraPosition(camera);
            }
            if (savedInstanceState.getString(STATE_STYLE) != null) {
                styleUrl = savedInstanceState.getString(STATE_STYLE);
            }
        }
        // The style "loads" on the next turn of the main loop; the map is ready from then on.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || loaded) {
                    return;
                }
                loaded = true;
                List<OnMapReadyCallback> callbacks = new ArrayList<>(readyCallbacks);
                readyCallbacks.clear();
                for (OnMapReadyCallback callback : callbacks) {
                    callback.onMapReady(mapboxMap);
                }
            }
        });
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(STATE_CAMERA, mapboxMap.getCameraPosition());
        outState.putString(STATE_STYLE, styleUrl);
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onLowMemory() {
    }

    public void onDestroy() {
        destroyed = true;
        readyCallbacks.clear();
        mapChangedListeners.clear();
    }

    public void setStyleUrl(String url) {
        styleUrl = url;
        invalidate();
    }

    public String getStyleUrl() {
        return styleUrl;
    }

    public void addOnMapChangedListener(OnMapChangedListener listener) {
        if (listener != null) {
            mapChangedListeners.add(listener);
        }
    }

    public void removeOnMapChangedListener(OnMapChangedListener listener) {
        mapChangedListeners.remove(listener);
    }

    /**
     * The map is handed over at once when it is ready, otherwise as soon as it is. The SDK's map
     * fragments pass null when nobody has asked for the map yet.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (callback == null) {
            return;
        }
        if (loaded) {
            callback.onMapReady(mapboxMap);
        } else {
            readyCallbacks.add(callback);
        }
    }

    /**
     * Reported to the listeners after the current call returns, as the native map does.
     */
    void postMapChanged(final int change) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    for (OnMapChangedListener listener : new ArrayList<>(mapChangedListeners)) {
                        listener.onMapChanged(change);
                    }
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A tap (no drag) is a map click at the tapped point.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop) {
                    mapboxMap.onTap(new PointF(event.getX(), event.getY()));
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        boolean dark = styleUrl != null && styleUrl.contains("dark");
        canvas.drawColor(dark ? Color.parseColor("#2E3440") : Color.parseColor("#E3E8DC"));
        paint.setColor(dark ? Color.parseColor("#D8DEE9") : Color.parseColor("#4C566A"));
        paint.setTextSize(16 * getResources().getDisplayMetrics().density);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("Map", getWidth() / 2f, getHeight() / 2f, paint);
    }
}
