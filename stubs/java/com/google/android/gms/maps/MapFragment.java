/*
 * Stand-in for the map fragment of Google Play services' maps API (play-services-maps 17.0.0). The
 * real fragment loads its map from the Google Play services app, which is not on this machine;
 * this one shows the plain stand-in map view (MapView) and hands its GoogleMap to the callbacks
 * once the view is there, as the real one does once the map is loaded.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mapbox.mapboxsdk.maps.MapboxMap;

import java.util.ArrayList;
import java.util.List;

public class MapFragment extends Fragment {

    private final List<OnMapReadyCallback> callbacks = new ArrayList<>();
    private MapView mapView;
    private GoogleMap map;

    public static MapFragment newInstance() {
        return new MapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mapView = new MapView(inflater.getContext());
        mapView.onCreate(savedInstanceState);
        for (OnMapReadyCallback callback : callbacks) {
            getMapAsync(callback);
        }
        callbacks.clear();
        return mapView;
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        if (mapView == null) {
            callbacks.add(callback);
            return;
        }
        mapView.getMapAsync(new com.mapbox.mapboxsdk.maps.OnMapReadyCallback() {
            @Override
            public void onMapReady(MapboxMap mapboxMap) {
                if (map == null) {
                    map = new GoogleMap(mapView);
                }
                callback.onMapReady(map);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mapView.onDestroy();
        mapView = null;
        map = null;
    }
}
