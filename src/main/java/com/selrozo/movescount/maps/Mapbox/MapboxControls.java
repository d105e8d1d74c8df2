/*
 * Adapts Mapbox UiSettings to MapControls: gestures switch on or off together, and the compass can
 * only be turned off.
 */
package com.selrozo.movescount.maps.Mapbox;

import com.mapbox.mapboxsdk.maps.UiSettings;
import com.selrozo.movescount.maps.MapControls;

public final class MapboxControls extends MapControls {
    public MapboxControls(UiSettings uiSettings) {
        this.uiSettings = uiSettings;
    }

    UiSettings uiSettings;

    @Override
    public final void setGesturesEnabled(boolean enabled) {
        this.uiSettings.setAllGesturesEnabled(enabled);
    }

    @Override
    public final void disableCompass() {
        this.uiSettings.setCompassEnabled(false);
    }
}
