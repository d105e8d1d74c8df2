/*
 * Callbacks for a route map view: loading, map, error, refresh and hidden-content states, plus
 * refresh clicks.
 */
package com.selrozo.movescount.controller;

import com.mapbox.mapboxsdk.maps.MapboxMap;

public interface RouteMapListener {
    void showLoading();
    void setMap(MapboxMap map);
    void showError(String message);
    void setRefreshing(boolean refreshing);
    void hideContent();
    void onRefreshClicked();
}
