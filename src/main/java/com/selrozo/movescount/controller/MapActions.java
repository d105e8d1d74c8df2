package com.selrozo.movescount.controller;

/**
 * What a map screen shows while RouteMapController loads routes: progress, errors and the
 * refresh button.
 */
public interface MapActions {
    void showProgress();
    void hideProgress();
    void showError();
    void hideError();
    void showRefreshButton();
    void hideRefreshButton();

    /**
     * A route load was started (refresh or camera back at its first position).
     */
    void onRoutesRequested();

    /**
     * The pending load was dropped (map tapped or camera moved away).
     */
    void cancelLoading();

    void onRouteLoaded();
    void clearRoute();
}
