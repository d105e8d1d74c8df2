/*
 * Stand-in for the map view of the AMap 2D SDK (com.amap.api:map2d 5.2.0), whose tiles come from
 * AMap's servers, which can't be reached here. It is the plain stand-in map view of the Mapbox SDK
 * (stubs/java/com/mapbox/mapboxsdk/maps), which draws and describes what the map holds.
 */
package com.amap.api.maps2d;

import android.content.Context;

import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.MapboxMapOptions;

public class MapView extends com.mapbox.mapboxsdk.maps.MapView {

    public MapView(Context context) {
        super(context, new MapboxMapOptions());
    }

    MapboxMap map() {
        return mapboxMap();
    }

    @Override
    public CharSequence getContentDescription() {
        return "AMap " + super.getContentDescription();
    }
}
