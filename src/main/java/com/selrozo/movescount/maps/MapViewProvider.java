/*
 * Builds the MapHost for the map service chosen in settings, acting as a javax.inject Provider, so
 * injection sites get the backend that is currently selected.
 */
package com.selrozo.movescount.maps;

import android.content.Context;

import com.selrozo.movescount.manager.MapIdsSource;
import com.selrozo.movescount.maps.Mapbox.MapboxHost;
import com.selrozo.movescount.maps.amap.AMapFragmentProvider;
import com.selrozo.movescount.maps.google.GoogleFragmentProvider;
import com.selrozo.movescount.storage.SettingsStore;

import javax.inject.Provider;

public final class MapViewProvider implements Provider {
    private final Context context;

    private final SettingsStore settings;

    private final MapIdsSource manager;

    public MapViewProvider(Context context, SettingsStore settings, MapIdsSource manager) {
        this.context = context;
        this.settings = settings;
        this.manager = manager;
    }

    /**
     * Each call reads the setting again and returns a new host, so a changed setting takes effect
     * on the next injection.
     */
    @Override
    public final Object get() {
        return createMapHost();
    }

    public final MapHost createMapHost() {
        MapHost res = null;
        MapType type = settings.getMapService();
        // A null setting makes this switch throw NullPointerException, and a value with no case
        // leaves res null.
        switch (type) {
            case GOOGLE_MAPS:
                res = new GoogleFragmentProvider(context, manager);
                break;
            case AMAPS:
                res = new AMapFragmentProvider(context, manager);
                break;
            case MAPBOX:
                res = new MapboxHost(context, manager);
                break;
        }
        return res;
    }
}
