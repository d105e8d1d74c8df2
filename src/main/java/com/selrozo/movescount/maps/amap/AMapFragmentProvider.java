/*
 * Supplies an AMap 2D map fragment and hands out controllers for it. The constructor initializes
 * the AMap SDK with the context and only prints a RemoteException, getFragment creates one
 * MapFragment lazily and caches it, and requestController wraps that fragment's map in an
 * AMapMapController.
 */
package com.selrozo.movescount.maps.amap;

import android.app.Fragment;
import android.content.Context;
import android.os.RemoteException;

import com.amap.api.maps2d.MapFragment;
import com.amap.api.maps2d.MapsInitializer;
import com.selrozo.movescount.manager.MapIdsSource;
import com.selrozo.movescount.maps.MapHost;

public final class AMapFragmentProvider extends MapHost {
    MapFragment mMapFragment;

    public AMapFragmentProvider(Context context, MapIdsSource mapIdsSource) {
        super(context, mapIdsSource);

        try {
            MapsInitializer.initialize(context);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Fragment getFragment() {
        if (mMapFragment == null) {
            mMapFragment = MapFragment.newInstance();
        }

        return mMapFragment;
    }

    @Override
    public void onCreate() {
        // Needs getFragment to have run first, as mMapFragment is only assigned there.
        mMapFragment.onCreate(null);
    }

    @Override
    public void requestController(final ControllerCallback callback) {
        if (getFragment() != null) {
            // getFragment never returns null here, so the callback fires synchronously, with a new
            // controller on each request.
            callback.onReady(new AMapMapController(this, mMapFragment.getMap(), manager));
        }
    }
}
