/*
 * Marker description shared by the backends, holding a position plus per-backend icons;
 * toMarkerOptions needs position to be set, because it converts it to a Mapbox LatLng.
 */
package com.selrozo.movescount.maps;

import com.amap.api.maps2d.model.BitmapDescriptor;
import com.mapbox.mapboxsdk.annotations.Icon;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;

public final class MarkerData {
    public GeoPoint position;
    private Icon mapboxIcon;
    public BitmapDescriptor amapIcon;
    public com.google.android.gms.maps.model.BitmapDescriptor googleIcon;

    public final MarkerOptions toMarkerOptions() {
        return new MarkerOptions().position(this.position.toMapboxLatLng()).icon(this.mapboxIcon);
    }
}
