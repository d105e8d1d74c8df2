/*
 * Stand-in for the UI settings of Google Play services' maps API (play-services-maps 17.0.0). The
 * stand-in map view has no gestures and no compass, so switching them changes nothing.
 */
package com.google.android.gms.maps;

public final class UiSettings {

    UiSettings() {
    }

    public void setCompassEnabled(boolean enabled) {
    }

    public void setAllGesturesEnabled(boolean enabled) {
    }
}
