/*
 * Supplies a Google Maps fragment and hands out GoogleMapController instances for it. getFragment
 * creates one MapFragment lazily and caches it, onCreate forwards to that fragment, and
 * requestController waits for the map asynchronously before building a controller.
 */
package com.selrozo.movescount.maps.google;

import android.app.Fragment;
import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.selrozo.movescount.manager.MapIdsSource;
import com.selrozo.movescount.maps.MapHost;

public final class GoogleFragmentProvider extends MapHost {
    MapFragment mMapFragment;

    public GoogleFragmentProvider(Context context, MapIdsSource mapIdsSource) {
        super(context, mapIdsSource);
    }

    @Override
    public void onCreate() {
        // Needs getFragment to have been called first, since only it assigns mMapFragment.
        mMapFragment.onCreate(null);
    }

    @Override
    public Fragment getFragment() {
        if (mMapFragment == null) {
            mMapFragment = MapFragment.newInstance();
        }

        return mMapFragment;
    }

    @Override
    public void requestController(final ControllerCallback callback) {
        if (getFragment() != null) {
            // The callback fires later, once getMapAsync delivers the map, and each request builds
            // a new controller.
            mMapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    callback.onReady(new GoogleMapController(GoogleFragmentProvider.this, googleMap, manager));
                }
            });
        }
    }
}
