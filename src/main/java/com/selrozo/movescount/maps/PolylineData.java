/*
 * Route points with a color, red by default, and a width of 2; drawRoute takes the first and last
 * points for its end markers.
 */
package com.selrozo.movescount.maps;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public final class PolylineData {
    public int color = Color.RED;
    public int width = 2;
    public final List<GeoPoint> points = new ArrayList<>();

    public final void addPoint(GeoPoint point) {
        points.add(point);
    }
}
