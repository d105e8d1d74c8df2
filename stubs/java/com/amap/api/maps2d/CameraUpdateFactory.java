/*
 * Stand-in for the camera moves of the AMap 2D SDK (com.amap.api:map2d 5.2.0): each is the same move
 * of the Mapbox SDK's camera on the plain stand-in map.
 */
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(com.mapbox.mapboxsdk.camera.CameraUpdateFactory.newLatLngZoom(AMap.toMapbox(latLng), zoom));
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        com.mapbox.mapboxsdk.geometry.LatLngBounds box = new com.mapbox.mapboxsdk.geometry.LatLngBounds.Builder()
                .include(AMap.toMapbox(bounds.southwest)).include(AMap.toMapbox(bounds.northeast)).build();
        return new CameraUpdate(com.mapbox.mapboxsdk.camera.CameraUpdateFactory.newLatLngBounds(box, padding));
    }
}
