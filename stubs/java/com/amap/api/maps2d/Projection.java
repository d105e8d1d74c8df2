/*
 * Stand-in for the projection of the AMap 2D SDK (com.amap.api:map2d 5.2.0): the projection of the
 * plain stand-in map.
 */
package com.amap.api.maps2d;

import android.graphics.Point;
import android.graphics.PointF;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.VisibleRegion;

/**
 * Maps points through AMap.toMapbox and toAmap, rounds screen points to whole pixels, and builds
 * the bounds from nearLeft and farRight.
 */
public final class Projection {

    private final com.mapbox.mapboxsdk.maps.Projection projection;

    Projection(com.mapbox.mapboxsdk.maps.Projection projection) {
        this.projection = projection;
    }

    public final Point toScreenLocation(LatLng location) {
        PointF point = projection.toScreenLocation(AMap.toMapbox(location));
        return new Point(Math.round(point.x), Math.round(point.y));
    }

    public final VisibleRegion getVisibleRegion() {
        com.mapbox.mapboxsdk.geometry.VisibleRegion region = projection.getVisibleRegion();
        return new VisibleRegion(AMap.toAmap(region.nearLeft), AMap.toAmap(region.nearRight),
                AMap.toAmap(region.farLeft), AMap.toAmap(region.farRight),
                new LatLngBounds.Builder().include(AMap.toAmap(region.nearLeft)).include(AMap.toAmap(region.farRight)).build());
    }
}
