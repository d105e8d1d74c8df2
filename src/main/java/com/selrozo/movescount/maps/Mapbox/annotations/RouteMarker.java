package com.selrozo.movescount.maps.Mapbox.annotations;

import com.mapbox.mapboxsdk.annotations.Marker;

/**
 * Mapbox marker that carries the index taken from its {@link RouteMarkerOptions}.
 */
public final class RouteMarker extends Marker {

    public Integer index;

    /**
     * index is copied once here; RouteMarkerOptions.getMarker sets it again later.
     */
    public RouteMarker(RouteMarkerOptions options) {
        super(options);

        index = options.index;
    }
}
