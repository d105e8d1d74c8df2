/*
 * Stand-in for the UI settings of the AMap 2D SDK (com.amap.api:map2d 5.2.0). The stand-in map view
 * has no gestures and no compass, so switching them changes nothing.
 */
package com.amap.api.maps2d;

public final class UiSettings {

    UiSettings() {
    }

    public void setCompassEnabled(boolean enabled) {
    }

    public void setAllGesturesEnabled(boolean enabled) {
    }
}
