/*
 * Adapts Google Maps' UiSettings to the app's MapControls, forwarding gesture toggling and compass
 * hiding to the wrapped settings object.
 */
package com.selrozo.movescount.maps.google;

import com.google.android.gms.maps.UiSettings;
import com.selrozo.movescount.maps.MapControls;

public final class GoogleUiSettings extends MapControls {

    UiSettings uiSettings;

    public GoogleUiSettings(UiSettings uiSettings) {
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
