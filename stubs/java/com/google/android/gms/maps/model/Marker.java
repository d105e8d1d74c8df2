/*
 * Stand-in for a marker of Google Play services' maps API (play-services-maps 17.0.0): a marker of
 * the plain stand-in map (see GoogleMap).
 */
package com.google.android.gms.maps.model;

public final class Marker {

    private final com.mapbox.mapboxsdk.annotations.Marker marker;

    public Marker(com.mapbox.mapboxsdk.annotations.Marker marker) {
        this.marker = marker;
    }

    public final void remove() {
        marker.remove();
    }

    public final LatLng getPosition() {
        return new LatLng(marker.getPosition().getLatitude(), marker.getPosition().getLongitude());
    }
}
