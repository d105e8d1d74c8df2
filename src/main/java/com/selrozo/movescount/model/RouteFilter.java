/*
 * Search filter for routes, holding activity ids, a bounding box stored as a four-element list, a
 * null term, type 0 and sorting 5.
 */
package com.selrozo.movescount.model;

import java.util.List;

public class RouteFilter {
  private List<Integer> activity;

  private String term;

  private Integer type;

  private List<Double> bounds;

  private static final Integer ROUTE_DEFAULT_ORDERING = 5;
  private Integer sorting = ROUTE_DEFAULT_ORDERING;

  /**
   * bounds must be non-null, since toArray is called on it.
   */
  public RouteFilter(RouteBounds bounds, List<Integer> activities) {
    this.activity = activities;
    this.bounds = bounds.toArray();
    this.term = null;
    this.type = 0;
  }

  public List<Integer> getActivities() {
    return activity;
  }

  /**
   * Builds a new RouteBounds from the stored list on each call.
   */
  public RouteBounds getBounds() {
    return new RouteBounds(bounds);
  }
}
