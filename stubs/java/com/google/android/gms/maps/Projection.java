/*
 * Stand-in for the projection of Google Play services' maps API (play-services-maps 17.0.0), which
 * asks the Google Play services app: this one is the projection of the plain stand-in map.
 */
package com.google.android.gms.maps;

import android.graphics.Point;
import android.graphics.PointF;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

    private final com.mapbox.mapboxsdk.maps.Projection projection;

    Projection(com.mapbox.mapboxsdk.maps.Projection projection) {
        this.projection = projection;
    }

    public final Point toScreenLocation(LatLng location) {
        PointF point = projection.toScreenLocation(GoogleMap.toMapbox(location));
        return new Point(Math.round(point.x), Math.round(point.y));
    }

    public final VisibleRegion getVisibleRegion() {
        com.mapbox.mapboxsdk.geometry.VisibleRegion region = projection.getVisibleRegion();
        return new VisibleRegion(GoogleMap.toGoogle(region.nearLeft), GoogleMap.toGoogle(region.nearRight),
                GoogleMap.toGoogle(region.farLeft), GoogleMap.toGoogle(region.farRight),
                new LatLngBounds(GoogleMap.toGoogle(region.nearLeft), GoogleMap.toGoogle(region.farRight)));
    }
}
