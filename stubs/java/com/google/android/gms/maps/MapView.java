/*
 * Stand-in for the map view of Google Play services' maps API (play-services-maps 17.0.0), whose
 * map is drawn by the Google Play services app on the phone, not by the library. It is the plain
 * stand-in map view of the Mapbox SDK (stubs/java/com/mapbox/mapboxsdk/maps), which draws and
 * describes what the map holds, and it also tells the tile overlays the map was handed.
 */
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.maps.model.TileOverlay;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.MapboxMapOptions;

import java.util.ArrayList;
import java.util.List;

public class MapView extends com.mapbox.mapboxsdk.maps.MapView {

    public final List<TileOverlay> tileOverlays = new ArrayList<>();

    public MapView(Context context) {
        super(context, new MapboxMapOptions());
    }

    MapboxMap map() {
        return mapboxMap();
    }

    @Override
    public CharSequence getContentDescription() {
        StringBuilder text = new StringBuilder("Google ").append(super.getContentDescription());
        for (TileOverlay overlay : tileOverlays) {
            text.append(overlay.isVisible() ? "; tile overlay" : "; hidden tile overlay");
        }
        return text.toString();
    }
}
