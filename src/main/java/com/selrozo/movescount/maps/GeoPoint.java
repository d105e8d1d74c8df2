/*
 * Holds latitude, longitude and altitude as boxed Doubles and converts them to and from the LatLng
 * types of the Mapbox, Google Maps and AMap SDKs, so the rest of the map code does not depend on
 * one backend.
 */
package com.selrozo.movescount.maps;

import com.mapbox.mapboxsdk.geometry.LatLng;

public class GeoPoint {
    public GeoPoint(Double lat, Double lng, Double alt) {
        latitude = lat;
        longitude = lng;
        altitude = alt;
    }

    /**
     * Field initializers run before each constructor body, so any coordinate a constructor does
     * not assign stays 0.0.
     */
    public Double latitude = 0.0;
    public Double longitude = 0.0;
    public Double altitude = 0.0;

    public GeoPoint(Double lat, Double lng) {
        latitude = lat;
        longitude = lng;
        altitude = 0.0;
    }

    public GeoPoint(LatLng point) {
        latitude = point.getLatitude();
        longitude = point.getLongitude();
        altitude = point.getAltitude();
    }

    public final LatLng toMapboxLatLng() {
        return new LatLng(this.latitude, this.longitude, this.altitude);
    }

    /**
     * This constructor and the AMap one leave altitude at its 0.0 default, and toGoogleLatLng and
     * toAmapLatLng drop altitude, so only the Mapbox conversions keep it.
     */
    public GeoPoint(com.google.android.gms.maps.model.LatLng point) {
        latitude = point.latitude;
        longitude = point.longitude;
    }

    public final com.google.android.gms.maps.model.LatLng toGoogleLatLng() {
        return new com.google.android.gms.maps.model.LatLng(this.latitude, this.longitude);
    }

    public GeoPoint(com.amap.api.maps2d.model.LatLng point) {
        latitude = point.latitude;
        longitude = point.longitude;
    }

    public final com.amap.api.maps2d.model.LatLng toAmapLatLng() {
        return new com.amap.api.maps2d.model.LatLng(this.latitude, this.longitude);
    }
}
