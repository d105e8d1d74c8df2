/*
 * Stand-in for the UI settings of the Mapbox Android SDK 4.2.2. The stand-in map view has no
 * gestures and no compass, so switching them changes nothing; the size is the map view's.
 */
package com.mapbox.mapboxsdk.maps;

public class UiSettings {

    private final MapView mapView;

    UiSettings(MapView mapView) {
        this.mapView = mapView;
    }

    public void setCompassEnabled(boolean compassEnabled) {
    }

    public void setRotateGesturesEnabled(boolean rotateGesturesEnabled) {
    }

    public void setAllGesturesEnabled(boolean enabled) {
    }

    public float getHeight() {
        return mapView.getMeasuredHeight();
    }

    public float getWidth() {
        return mapView.getMeasuredWidth();
    }
}
