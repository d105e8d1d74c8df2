/*
 * Stand-in for the projection of the Mapbox Android SDK 4.2.2, which asks the native map. This one
 * works it out itself: a spherical Mercator world 512 dp wide at zoom 0, centred on the camera
 * target, over the size of the map view (no bearing or tilt).
 */
package com.mapbox.mapboxsdk.maps;

import android.graphics.PointF;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.geometry.VisibleRegion;

/**
 * Converts between LatLng and view pixels using the map's current camera and the view's size and
 * density, so every result changes after a camera move or a resize.
 */
public class Projection {

    private static final double TILE_SIZE = 512;
    private static final double MAX_LATITUDE = 85.05112878;

    private final MapView mapView;
    private final MapboxMap mapboxMap;

    Projection(MapView mapView, MapboxMap mapboxMap) {
        this.mapView = mapView;
        this.mapboxMap = mapboxMap;
    }

    private double worldSize() {
        return TILE_SIZE * mapView.getResources().getDisplayMetrics().density * Math.pow(2, mapboxMap.getCameraPosition().zoom);
    }

    private static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double y(double latitude) {
        double lat = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude));
        double sin = Math.sin(Math.toRadians(lat));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    public PointF toScreenLocation(LatLng location) {
        CameraPosition camera = mapboxMap.getCameraPosition();
        double world = worldSize();
        double px = (x(location.getLongitude()) - x(camera.target.getLongitude())) * world + mapView.getWidth() / 2.0;
        double py = (y(location.getLatitude()) - y(camera.target.getLatitude())) * world + mapView.getHeight() / 2.0;
        return new PointF((float) px, (float) py);
    }

    public LatLng fromScreenLocation(PointF point) {
        CameraPosition camera = mapboxMap.getCameraPosition();
        double world = worldSize();
        double mx = x(camera.target.getLongitude()) + (point.x - mapView.getWidth() / 2.0) / world;
        double my = y(camera.target.getLatitude()) + (point.y - mapView.getHeight() / 2.0) / world;
        double longitude = mx * 360 - 180;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my))));
        return new LatLng(latitude, longitude);
    }

    public VisibleRegion getVisibleRegion() {
        float width = mapView.getWidth();
        float height = mapView.getHeight();
        LatLng topLeft = fromScreenLocation(new PointF(0, 0));
        LatLng topRight = fromScreenLocation(new PointF(width, 0));
        LatLng bottomRight = fromScreenLocation(new PointF(width, height));
        LatLng bottomLeft = fromScreenLocation(new PointF(0, height));
        LatLngBounds bounds = new LatLngBounds.Builder()
                .include(topLeft).include(topRight).include(bottomRight).include(bottomLeft)
                .build();
        return new VisibleRegion(topLeft, topRight, bottomLeft, bottomRight, bounds);
    }

    /**
     * The zoom at which the map appears scaled by the given factor.
     */
    public double calculateZoom(float minScale) {
        return mapboxMap.getCameraPosition().zoom + Math.log(minScale) / Math.log(2);
    }

    public double getMetersPerPixelAtLatitude(double latitude) {
        return Math.cos(Math.toRadians(latitude)) * 2 * Math.PI * 6378137 / worldSize();
    }
}
