/*
 * Stand-in for the map of Google Play services' maps API (play-services-maps 17.0.0), which the
 * Google Play services app draws on a real phone. This one hands the markers, polylines and camera
 * moves to the plain stand-in map of the Mapbox SDK under its MapView, which keeps, draws and
 * describes them, and keeps the tile overlays. The model classes (LatLng, LatLngBounds,
 * MarkerOptions, PolylineOptions, TileOverlayOptions, VisibleRegion) are the real library.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.maps.MapboxMap;

/**
 * Forwards each call to the given MapView's MapboxMap, converting points with toMapbox and
 * toGoogle and wrapping listeners so callers get Google types; tile overlays live in the view's
 * tileOverlays list, and every change to that list invalidates the view.
 */
public final class GoogleMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final MapView view;
    private final MapboxMap map;

    GoogleMap(MapView view) {
        this.view = view;
        this.map = view.map();
    }

    static com.mapbox.mapboxsdk.geometry.LatLng toMapbox(LatLng point) {
        return new com.mapbox.mapboxsdk.geometry.LatLng(point.latitude, point.longitude);
    }

    static LatLng toGoogle(com.mapbox.mapboxsdk.geometry.LatLng point) {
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
        return new Polyline();
    }

    public final TileOverlay addTileOverlay(TileOverlayOptions options) {
        // Unlike the real map, this one never asks the options' TileProvider for tiles; only
        // whether the overlay is visible is kept.
        TileOverlay overlay = new TileOverlay(options, view);
        view.tileOverlays.add(overlay);
        view.invalidate();
        return overlay;
    }

    public final void moveCamera(CameraUpdate update) {
        map.moveCamera(update.update);
    }

    public final void setOnMapClickListener(final OnMapClickListener listener) {
        map.setOnMapClickListener(listener == null ? null : new MapboxMap.OnMapClickListener() {
            @Override
            public void onMapClick(com.mapbox.mapboxsdk.geometry.LatLng point) {
                listener.onMapClick(toGoogle(point));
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

    public final void clear() {
        map.removeAnnotations(map.getAnnotations());
        view.tileOverlays.clear();
        view.invalidate();
    }
}
