/*
 * Creates a Mapbox map fragment with the logo and attribution hidden, and serves a controller once
 * the map is ready. Call onCreate before getView2, which returns the view cached there and returns
 * null before it runs.
 */
package com.selrozo.movescount.maps.Mapbox;

import android.app.Fragment;
import android.content.Context;
import android.view.View;

import com.mapbox.mapboxsdk.maps.MapFragment;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.MapboxMapOptions;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.selrozo.movescount.manager.MapIdsSource;
import com.selrozo.movescount.maps.MapHost;

public final class MapboxHost extends MapHost {
    public MapboxHost(Context context, MapIdsSource manager) {
        super(context, manager);
        MapboxMapOptions options = new MapboxMapOptions();
        options.accessToken("YOUR_MAPBOX_ACCESS_TOKEN");
        options.logoEnabled(false);
        options.attributionEnabled(false);
        this.mapFragment = MapFragment.newInstance(options);
    }

    @Override
    public final void onCreate() {
        if (this.mapFragment != null) {
            // The fragment is created with no saved state, and its view is cast to MapView for
            // getView2.
            this.mapFragment.onCreate(null);
            this.mapView = (MapView) this.mapFragment.getView();
        }
    }

    MapFragment mapFragment;
    MapView mapView;

    @Override
    public final View getView2() {
        return this.mapView;
    }

    @Override
    public final Fragment getFragment() {
        return this.mapFragment;
    }

    @Override
    public final void requestController(final ControllerCallback callback) {
        // The callback fires asynchronously, and each request builds a new MapboxController, whose
        // constructor resets the style to the default.
        this.mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public final void onMapReady(MapboxMap map) {
                callback.onReady(new MapboxController(MapboxHost.this, map, MapboxHost.this.manager));
            }
        });
    }
}
