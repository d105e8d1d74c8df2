/*
 * Camera snapshot whose position is filled from a map, while zoom, tilt and bearing are final
 * constants, so every instance reports 17, 0 and 0.
 */
package com.selrozo.movescount.maps;

import com.amap.api.maps2d.model.CameraPosition;

public final class MapCameraState {
    public GeoPoint position = new GeoPoint(0.0, 0.0);
    public final Double zoom = 17.0;
    public final Double tilt = 0.0;
    public final Double bearing = 0.0;

    public MapCameraState() {
    }

    public MapCameraState(CameraPosition camPos) {
        position = new GeoPoint(camPos.target);
    }
}
