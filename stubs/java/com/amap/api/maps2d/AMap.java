/*
 * Stand-in for the map of the AMap 2D SDK (com.amap.api:map2d 5.2.0), whose real one draws tiles
 * from AMap's servers, which can't be reached here. This one hands the markers, polylines and
 * camera moves to the plain stand-in map of the Mapbox SDK under its MapView, which keeps, draws
 * and describes them. The model classes (LatLng, LatLngBounds, MarkerOptions, PolylineOptions,
 * CameraPosition, VisibleRegion, BitmapDescriptor) are the real library.
 */
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.PolylineOptions;
import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.maps.MapboxMap;

/**
 * Turns each AMap call into the same call on the given MapView's MapboxMap: points are copied
 * field by field through toMapbox and toAmap, and listeners are wrapped so callers get AMap types
 * back, with null clearing a listener.
 */
public final class AMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final MapView view;
    private final MapboxMap map;

    AMap(MapView view) {
        this.view = view;
        this.map = view.map();
    }

    static com.mapbox.mapboxsdk.geometry.LatLng toMapbox(LatLng point) {
        return new com.mapbox.mapboxsdk.geometry.LatLng(point.latitude, point.longitude);
    }

    static LatLng toAmap(com.mapbox.mapboxsdk.geometry.LatLng point) {
        return new LatLng(point.getLatitude(), point.getLongitude());
    }

    public final Marker addMarker(MarkerOptions options) {
        com.mapbox.mapboxsdk.annotations.MarkerOptions marker = new com.mapbox.mapboxsdk.annotations.MarkerOptions()
                .position(toMapbox(options.getPosition()));
        if (options.getIcon() != null) {
            marker.icon(IconFactory.getInstance(view.getContext()).fromBitmap(options.getIcon().getBitmap()));
        }
        return new Marker(map.addMarker(marker));
    }

    public final Polyline addPolyline(PolylineOptions options) {
        com.mapbox.mapboxsdk.annotations.PolylineOptions line = new com.mapbox.mapboxsdk.annotations.PolylineOptions()
                .color(options.getColor()).width(options.getWidth());
        for (LatLng point : options.getPoints()) {
            line.add(toMapbox(point));
        }
        map.addPolyline(line);
        // Unlike the real SDK's, this Polyline is not tied to the drawn line, so it cannot restyle
        // or remove it.
        return new Polyline();
    }

    public final void moveCamera(CameraUpdate update) {
        map.moveCamera(update.update);
    }

    public final CameraPosition getCameraPosition() {
        com.mapbox.mapboxsdk.camera.CameraPosition camera = map.getCameraPosition();
        return new CameraPosition(toAmap(camera.target), (float) camera.zoom, (float) camera.tilt, (float) camera.bearing);
    }

    public final void setOnMapClickListener(final OnMapClickListener listener) {
        map.setOnMapClickListener(listener == null ? null : new MapboxMap.OnMapClickListener() {
            @Override
            public void onMapClick(com.mapbox.mapboxsdk.geometry.LatLng point) {
                listener.onMapClick(toAmap(point));
            }
        });
    }

    public final void setOnMarkerClickListener(final OnMarkerClickListener listener) {
        map.setOnMarkerClickListener(listener == null ? null : new MapboxMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(com.mapbox.mapboxsdk.annotations.Marker marker) {
                return listener.onMarkerClick(new Marker(marker));
            }
        });
    }

    public final UiSettings getUiSettings() {
        return new UiSettings();
    }

    public final Projection getProjection() {
        return new Projection(map.getProjection());
    }
}
