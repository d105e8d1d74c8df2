/*
 * Stand-in for a camera move of Google Play services' maps API (play-services-maps 17.0.0): the
 * same move on the plain stand-in map (see CameraUpdateFactory).
 */
package com.google.android.gms.maps;

public final class CameraUpdate {

    final com.mapbox.mapboxsdk.camera.CameraUpdate update;

    CameraUpdate(com.mapbox.mapboxsdk.camera.CameraUpdate update) {
        this.update = update;
    }
}
