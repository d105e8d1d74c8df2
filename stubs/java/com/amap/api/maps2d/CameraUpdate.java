/*
 * Stand-in for a camera move of the AMap 2D SDK (com.amap.api:map2d 5.2.0): the same move on the
 * plain stand-in map (see CameraUpdateFactory).
 */
package com.amap.api.maps2d;

public final class CameraUpdate {

    final com.mapbox.mapboxsdk.camera.CameraUpdate update;

    CameraUpdate(com.mapbox.mapboxsdk.camera.CameraUpdate update) {
        this.update = update;
    }
}
