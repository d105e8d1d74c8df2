/*
 * Backend-independent switches for map gestures and the compass, obtained from a controller.
 */
package com.selrozo.movescount.maps;

public abstract class MapControls {
    public abstract void setGesturesEnabled(boolean enabled);

    public abstract void disableCompass();
}
