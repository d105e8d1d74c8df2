/*
 * A GeoPoint with a zoom level that defaults to 11.0; the no-argument form is the origin at
 * altitude 0.
 */
package com.selrozo.movescount.maps;

public final class GeoPointWithZoom extends GeoPoint {
    public Double zoom = 11.0;

    public GeoPointWithZoom() {
        super(0.0, 0.0, 0.0);
    }

    public GeoPointWithZoom(Double lat, Double lng) {
        super(lat, lng);
    }
}
