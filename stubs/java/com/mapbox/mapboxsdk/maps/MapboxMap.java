/*
 * Stand-in for the map controller of the Mapbox Android SDK 4.2.2, whose real one drives the
 * native map. This one keeps what the app hands it: the camera (moves end at once, with the change
 * reported to the camera listener and, after the call, to the view's map-change listeners, as the
 * real map reports them; a move made before the view has its size waits for it), the markers and
 * polylines, and the zoom limits; the map view draws them.
 * A tap on the view is a click on the marker there, else a map click. With the user's location on
 * (my_location_enabled) and the location permission granted, "my location" is the last fix of the
 * phone's GPS or network provider, as the SDK's location services take it from the system.
 */
package com.mapbox.mapboxsdk.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.mapbox.mapboxsdk.annotations.Annotation;
import com.mapbox.mapboxsdk.annotations.BaseMarkerOptions;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.Polyline;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Camera, annotation and zoom state live in plain fields that Projection and the view read back,
 * each change ends with an invalidate so the view redraws, and location tracking starts from the
 * constructor only when the options enable it.
 */
public class MapboxMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface CancelableCallback {
        void onCancel();

        void onFinish();
    }

    private final MapView mapView;
    private final UiSettings uiSettings;
    private final Projection projection;
    private final Map<Long, Annotation> annotations = new LinkedHashMap<>();
    private long nextAnnotationId;
    private CameraPosition cameraPosition;
    private double minZoom;
    private double maxZoom;
    private OnMapClickListener onMapClickListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnCameraChangeListener onCameraChangeListener;
    private final List<Runnable> pendingMoves = new ArrayList<>();
    private Location myLocation;
    private LocationListener locationListener;

    MapboxMap(MapView mapView, MapboxMapOptions options) {
        this.mapView = mapView;
        this.uiSettings = new UiSettings(mapView);
        this.projection = new Projection(mapView, this);
        this.minZoom = options.getMinZoom();
        this.maxZoom = options.getMaxZoom();
        this.cameraPosition = options.getCamera() != null ? options.getCamera()
                : new CameraPosition.Builder().target(new LatLng(0, 0)).zoom(minZoom).build();
        if (options.getLocationEnabled()) {
            trackLocation();
        }
    }

    private void trackLocation() {
        Context context = mapView.getContext();
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                myLocation = location;
                mapView.invalidate();
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
            if (locations.isProviderEnabled(provider)) {
                Location last = locations.getLastKnownLocation(provider);
                if (last != null) {
                    myLocation = last;
                }
                locations.requestLocationUpdates(provider, 1000, 0, locationListener, Looper.getMainLooper());
            }
        }
    }

    void stopLocation() {
        if (locationListener != null) {
            ((LocationManager) mapView.getContext().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
            locationListener = null;
        }
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Projection getProjection() {
        return projection;
    }

    public void setMaxZoom(double maxZoom) {
        this.maxZoom = maxZoom;
    }

    public double getMaxZoom() {
        return maxZoom;
    }

    public double getMinZoom() {
        return minZoom;
    }

    /**
     * This stub always returns four zeros and has no way to set padding, unlike the SDK, whose map
     * returns the content padding the app set on it.
     */
    public int[] getPadding() {
        return new int[]{0, 0, 0, 0};
    }

    public void setStyleUrl(String url) {
        mapView.setStyleUrl(url);
    }

    public final CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    void setCameraPosition(CameraPosition position) {
        cameraPosition = position;
    }

    public final void moveCamera(CameraUpdate update) {
        changeCamera(update, MapView.REGION_DID_CHANGE, null);
    }

    public final void easeCamera(CameraUpdate update) {
        changeCamera(update, MapView.REGION_DID_CHANGE_ANIMATED, null);
    }

    /**
     * This stub ignores durationMs and calls onFinish before returning, unlike the SDK, which
     * animates over that time and calls onFinish only when the animation ends.
     */
    public final void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        changeCamera(update, MapView.REGION_DID_CHANGE_ANIMATED, callback);
    }

    private void changeCamera(final CameraUpdate update, final int change, final CancelableCallback callback) {
        if (mapView.getWidth() == 0 || mapView.getHeight() == 0) {
            // A move fits the camera to the view, so it waits until the view has its size.
            pendingMoves.add(new Runnable() {
                @Override
                public void run() {
                    changeCamera(update, change, callback);
                }
            });
            return;
        }
        CameraPosition target = update.getCameraPosition(this);
        if (target != null) {
            // No zoom (-1), or none that fits (bounds with more padding than the view has), keeps it.
            double zoom = target.zoom < 0 || Double.isNaN(target.zoom) ? cameraPosition.zoom
                    : Math.max(minZoom, Math.min(maxZoom, target.zoom));
            cameraPosition = new CameraPosition.Builder()
                    .target(target.target != null ? target.target : cameraPosition.target)
                    .zoom(zoom)
                    .bearing(target.bearing < 0 ? cameraPosition.bearing : target.bearing)
                    .tilt(target.tilt < 0 ? cameraPosition.tilt : target.tilt)
                    .build();
        }
        if (onCameraChangeListener != null) {
            onCameraChangeListener.onCameraChange(cameraPosition);
        }
        mapView.invalidate();
        mapView.postMapChanged(change);
        if (callback != null) {
            callback.onFinish();
        }
    }

    /**
     * The view has its size: the camera moves made before go on.
     */
    void onSized() {
        List<Runnable> moves = new ArrayList<>(pendingMoves);
        pendingMoves.clear();
        for (Runnable move : moves) {
            move.run();
        }
    }

    public Location getMyLocation() {
        return myLocation;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    void onTap(PointF point) {
        // A marker within 24 dp of the tap takes it.
        float radius = 24 * mapView.getResources().getDisplayMetrics().density;
        for (Marker marker : getMarkers()) {
            PointF at = projection.toScreenLocation(marker.getPosition());
            if (Math.hypot(at.x - point.x, at.y - point.y) <= radius) {
                if (onMarkerClickListener != null) {
                    onMarkerClickListener.onMarkerClick(marker);
                }
                return;
            }
        }
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(projection.fromScreenLocation(point));
        }
    }

    public Marker addMarker(BaseMarkerOptions options) {
        Marker marker = options.getMarker();
        add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = options.getPolyline();
        add(polyline);
        return polyline;
    }

    private void add(Annotation annotation) {
        annotation.setMapboxMap(this);
        annotation.setId(nextAnnotationId++);
        annotations.put(annotation.getId(), annotation);
        mapView.invalidate();
    }

    public void removeMarker(Marker marker) {
        removeAnnotation(marker);
    }

    public void removePolyline(Polyline polyline) {
        removeAnnotation(polyline);
    }

    public void removeAnnotation(Annotation annotation) {
        removeAnnotation(annotation.getId());
    }

    public void removeAnnotation(long id) {
        annotations.remove(id);
        mapView.invalidate();
    }

    public void removeAnnotations(List<? extends Annotation> list) {
        for (Annotation annotation : list) {
            removeAnnotation(annotation);
        }
    }

    public List<Annotation> getAnnotations() {
        return new ArrayList<>(annotations.values());
    }

    public List<Marker> getMarkers() {
        List<Marker> markers = new ArrayList<>();
        for (Annotation annotation : annotations.values()) {
            if (annotation instanceof Marker) {
                markers.add((Marker) annotation);
            }
        }
        return markers;
    }

    public List<Polyline> getPolylines() {
        List<Polyline> polylines = new ArrayList<>();
        for (Annotation annotation : annotations.values()) {
            if (annotation instanceof Polyline) {
                polylines.add((Polyline) annotation);
            }
        }
        return polylines;
    }
}
