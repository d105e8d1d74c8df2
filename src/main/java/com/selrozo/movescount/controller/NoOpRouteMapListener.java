package com.selrozo.movescount.controller;

import com.mapbox.mapboxsdk.maps.MapboxMap;

/**
 * No-operation implementation with only empty methods.
 */
public final class NoOpRouteMapListener implements RouteMapListener {

    /**
     * Every method ignores its call, so this can fill a RouteMapListener slot with no effect.
     */
    @Override
    public void setMap(MapboxMap map) {

    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideContent() {

    }

    @Override
    public void setRefreshing(boolean active) {

    }

    @Override
    public void onRefreshClicked() {

    }

    @Override
    public void showError(String errorMessage) {

    }
}
