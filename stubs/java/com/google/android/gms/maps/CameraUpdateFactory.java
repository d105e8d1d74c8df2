/*
 * Stand-in for the camera moves of Google Play services' maps API (play-services-maps 17.0.0),
 * whose real ones the Google Play services app makes: each is the same move of the Mapbox SDK's
 * camera on the plain stand-in map.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(com.mapbox.mapboxsdk.camera.CameraUpdateFactory.newLatLngZoom(GoogleMap.toMapbox(latLng), zoom));
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        com.mapbox.mapboxsdk.geometry.LatLngBounds box = new com.mapbox.mapboxsdk.geometry.LatLngBounds.Builder()
                .include(GoogleMap.toMapbox(bounds.southwest)).include(GoogleMap.toMapbox(bounds.northeast)).build();
        return new CameraUpdate(com.mapbox.mapboxsdk.camera.CameraUpdateFactory.newLatLngBounds(box, padding));
    }
}
