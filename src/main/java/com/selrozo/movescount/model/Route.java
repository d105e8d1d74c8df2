/*
 * Read-only holder for one route's summary values: id, name, distance, ascent and descent,
 * activity, point count, links and last-modified text. No constructor or setter assigns the
 * fields, so each getter returns null unless something outside these methods has written the
 * field.
 */
package com.selrozo.movescount.model;

import com.selrozo.movescount.maps.GeoPoint;

public class Route {
  private Integer RouteID;

  private String Name;

  private Integer Distance;

  private Double AscentAltitude;

  private Double DescentAltitude;

  private Integer ActivityID;

  private Integer RoutePointsCount;

  private String RoutePointsURI;

  private String LastModifiedDate;

  private Double StartLongitude;

  private Double StartLatitude;

  private String SelfURI;

  /**
   * Builds a new GeoPoint on every call, passing latitude before longitude.
   */
  public GeoPoint getStartPoint() {
    return new GeoPoint(StartLatitude, StartLongitude);
  }

  public String getName() {
    return Name;
  }

  public Integer getDistance() {
    return Distance;
  }

  public Integer getRouteId() {
    return RouteID;
  }

  public Integer getActivityId() {
    return ActivityID;
  }

  public Double getAscentAltitude() {
    return AscentAltitude;
  }

  public Double getDescentAltitude() {
    return DescentAltitude;
  }

  public Integer getRoutePointsCount() {
    return RoutePointsCount;
  }

  public String getRoutePointsURI() {
    return RoutePointsURI;
  }

  public String getSelfURI() {
    return SelfURI;
  }

  public String getLastModifiedDate() {
    return LastModifiedDate;
  }
}
