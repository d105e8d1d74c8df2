/*
 * Adapts AMap's UiSettings to the app's MapControls, forwarding gesture toggling and compass
 * hiding to the wrapped settings object.
 */
package com.selrozo.movescount.maps.amap;

import com.amap.api.maps2d.UiSettings;
import com.selrozo.movescount.maps.MapControls;

public final class AMapUiSettings extends MapControls {

    UiSettings uiSettings;

    public AMapUiSettings(UiSettings uiSettings) {
        this.uiSettings = uiSettings;
    }

    @Override
    public void setGesturesEnabled(boolean enabled) {
        uiSettings.setAllGesturesEnabled(enabled);
    }

    @Override
    public void disableCompass() {
        uiSettings.setCompassEnabled(false);
    }
}
