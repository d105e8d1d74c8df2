/*
 * Callbacks a summary screen receives: a route set with its activity id or cleared, progress shown
 * or hidden, a notice that the route has loaded, and the sport ids to use.
 */
package com.selrozo.movescount.view;

import com.selrozo.movescount.maps.GeoPoint;

import java.util.List;

public interface SummaryListener {
	public void setRoute(List<GeoPoint> points, Integer activityId);

	public void clearRoute();

	public void showProgress();

	public void hideProgress();

	public void onRouteLoaded();

	public void setSportIds(List<Integer> sportIds);

}
