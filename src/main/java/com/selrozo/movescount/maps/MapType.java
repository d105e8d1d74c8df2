/*
 * Lists the map backends that MapViewProvider can build a host for.
 */
package com.selrozo.movescount.maps;

public enum MapType {
    GOOGLE_MAPS, AMAPS, MAPBOX
}
