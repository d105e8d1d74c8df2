/*
 * Axis-aligned geographic box: isPointInside compares longitude with the x limits and latitude
 * with the y limits. The list constructor and toArray use the same order, miny, minx, maxy, maxx,
 * so a box survives a round trip through a four-element list, as RouteFilter relies on.
 */
package com.selrozo.movescount.model;

import com.selrozo.movescount.maps.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class RouteBounds {
  private Double miny;

  private Double minx;

  private Double maxy;

  private Double maxx;

  public RouteBounds(Double miny, Double minx, Double maxy, Double maxx) {
    this.miny = miny;
    this.minx = minx;
    this.maxy = maxy;
    this.maxx = maxx;
  }

  /**
   * Needs at least four elements; any extra ones are ignored.
   */
  public RouteBounds(List<Double> doubles) {
    this(doubles.get(0), doubles.get(1), doubles.get(2), doubles.get(3));
  }

  public Double getMinx() {
    return minx;
  }

  public Double getMiny() {
    return miny;
  }

  public Double getMaxx() {
    return maxx;
  }

  public Double getMaxy() {
    return maxy;
  }

  public List<Double> toArray() {
    List<Double> out = new ArrayList<>(4);
    out.add(miny);
    out.add(minx);
    out.add(maxy);
    out.add(maxx);
    return out;
  }

  /**
   * Edges count as inside: with longitude limits 24 to 25, a point at exactly 25 passes, because
   * only values greater than maxx fail.
   */
  public boolean isPointInside(final GeoPoint point) {
    if (point.longitude < minx ||
        point.longitude > maxx ||
        point.latitude < miny ||
        point.latitude > maxy) {
      return false;
    } else {
      return true;
    }
  }
}
