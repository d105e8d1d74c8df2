/*
 * Owns a backend's map fragment and hands out its controller asynchronously through
 * ControllerCallback, after onCreate has set the map up.
 */
package com.selrozo.movescount.maps;

import android.app.Fragment;
import android.content.Context;
import android.view.View;

import com.selrozo.movescount.manager.MapIdsSource;

public abstract class MapHost {
    public interface ControllerCallback {
        void onReady(AbstractMapController controller);
    }

    protected Context context;
    public MapIdsSource manager;

    public MapHost(Context context, MapIdsSource manager) {
        this.context = context;
        this.manager = manager;
    }

    public abstract void onCreate();

    /**
     * This default goes through the fragment, so it returns null until the fragment has a view;
     * MapboxHost overrides it.
     */
    public View getView2() {
        assert getFragment() != null;
        return getFragment().getView();
    }

    public abstract void requestController(ControllerCallback callback);

    public abstract Fragment getFragment();
}
