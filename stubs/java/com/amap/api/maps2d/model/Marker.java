/*
 * Stand-in for a marker of the AMap 2D SDK (com.amap.api:map2d 5.2.0): a marker of the plain
 * stand-in map (see AMap).
 */
package com.amap.api.maps2d.model;

public final class Marker {

    private final com.mapbox.mapboxsdk.annotations.Marker marker;

    public Marker(com.mapbox.mapboxsdk.annotations.Marker marker) {
        this.marker = marker;
    }

    public void remove() {
        marker.remove();
    }

    public LatLng getPosition() {
        return new LatLng(marker.getPosition().getLatitude(), marker.getPosition().getLongitude());
    }
}
