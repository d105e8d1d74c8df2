/*
 * Stand-in for the map fragment of the AMap 2D SDK (com.amap.api:map2d 5.2.0), whose map needs
 * AMap's servers. Its map is there at once, built with the context given to MapsInitializer, as
 * the real one's is, and the fragment shows it in the plain stand-in map view (MapView).
 */
package com.amap.api.maps2d;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {

    private MapView mapView;
    private AMap map;

    public static MapFragment newInstance() {
        return new MapFragment();
    }

    public AMap getMap() {
        if (map == null) {
            Context context = getActivity() != null ? getActivity() : MapsInitializer.context;
            if (context == null) {
                return null;
            }
            mapView = new MapView(context);
            mapView.onCreate(null);
            map = new AMap(mapView);
        }
        return map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getMap();
        return mapView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
    }
}
