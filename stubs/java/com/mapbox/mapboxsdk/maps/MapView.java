/*
 * Stand-in for the map view of the Mapbox Android SDK 4.2.2 (com.mapbox.mapboxsdk:mapbox-android-sdk).
 * The real view draws the map with the SDK's native GL library, which cannot be loaded on a desktop
 * JVM, so this one draws no tiles: it fills itself with one plain colour (dark for a dark style,
 * light otherwise) and the word "Map", and draws over it what the map holds: the polylines, the
 * markers' icons and the user's location. Its content description says the same in words (style,
 * camera, location, each line with its points, each marker with its place on the view in dp). With
 * MapboxMap, Projection and UiSettings beside it, it takes the place of the SDK's native map; the
 * rest of the SDK (camera updates, annotations, geometry, the map fragments) is the real library.
 */
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.Polyline;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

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

    /**
     * The map, for the stand-ins of other map SDKs that draw on this view.
     */
    protected MapboxMap mapboxMap() {
        return mapboxMap;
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
        mapboxMap.stopLocation();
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
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        if (width > 0 && height > 0) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    mapboxMap.onSized();
                }
            });
        }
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
        float density = getResources().getDisplayMetrics().density;
        boolean dark = styleUrl != null && styleUrl.contains("dark");
        canvas.drawColor(dark ? Color.parseColor("#2E3440") : Color.parseColor("#E3E8DC"));
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(dark ? Color.parseColor("#D8DEE9") : Color.parseColor("#4C566A"));
        paint.setTextSize(12 * density);
        canvas.drawText("Map", 8 * density, 20 * density, paint);
        Projection projection = mapboxMap.getProjection();
        paint.setStyle(Paint.Style.STROKE);
        for (Polyline line : mapboxMap.getPolylines()) {
            Path path = new Path();
            for (LatLng point : line.getPoints()) {
                PointF at = projection.toScreenLocation(point);
                if (path.isEmpty()) {
                    path.moveTo(at.x, at.y);
                } else {
                    path.lineTo(at.x, at.y);
                }
            }
            paint.setColor(line.getColor());
            paint.setStrokeWidth(Math.max(1, line.getWidth()) * density);
            canvas.drawPath(path, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        for (Marker marker : mapboxMap.getMarkers()) {
            PointF at = projection.toScreenLocation(marker.getPosition());
            Bitmap icon = marker.getIcon() != null ? marker.getIcon().getBitmap() : null;
            if (icon != null) {
                canvas.drawBitmap(icon, at.x - icon.getWidth() / 2f, at.y - icon.getHeight() / 2f, paint);
            } else {
                paint.setColor(Color.RED);
                canvas.drawCircle(at.x, at.y, 6 * density, paint);
            }
        }
        Location location = mapboxMap.getMyLocation();
        if (location != null) {
            PointF at = projection.toScreenLocation(new LatLng(location.getLatitude(), location.getLongitude()));
            paint.setColor(Color.WHITE);
            canvas.drawCircle(at.x, at.y, 9 * density, paint);
            paint.setColor(Color.parseColor("#1E88E5"));
            canvas.drawCircle(at.x, at.y, 6 * density, paint);
        }
    }

    /**
     * What the map shows, in words: its style, camera, the user's location, each line with its
     * points and each marker with its place on this view in dp.
     */
    @Override
    public CharSequence getContentDescription() {
        CameraPosition camera = mapboxMap.getCameraPosition();
        StringBuilder text = new StringBuilder("Map");
        if (styleUrl != null) {
            text.append(", style ").append(styleUrl);
        }
        text.append("; camera ").append(place(camera.target))
                .append(String.format(Locale.US, " zoom %.1f", camera.zoom));
        Location location = mapboxMap.getMyLocation();
        if (location != null) {
            text.append("; my location ").append(place(new LatLng(location.getLatitude(), location.getLongitude())));
        }
        for (Polyline line : mapboxMap.getPolylines()) {
            List<LatLng> points = line.getPoints();
            text.append("; line of ").append(points.size()).append(" points:");
            for (int i = 0; i < points.size(); i++) {
                if (i == 10 && points.size() > 12) {
                    text.append(" ...");
                    i = points.size() - 2;
                }
                text.append(' ').append(place(points.get(i)));
            }
        }
        float density = getResources().getDisplayMetrics().density;
        for (Marker marker : mapboxMap.getMarkers()) {
            PointF at = mapboxMap.getProjection().toScreenLocation(marker.getPosition());
            text.append(String.format(Locale.US, "; marker %s at %d,%d", place(marker.getPosition()),
                    Math.round(at.x / density), Math.round(at.y / density)));
        }
        return text.toString();
    }

    private static String place(LatLng point) {
        return String.format(Locale.US, "%.4f,%.4f", point.getLatitude(), point.getLongitude());
    }
}
