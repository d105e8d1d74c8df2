/*
 * Loads route lists and route points through RequestHelper and MovescountService, and reports
 * progress and results to an attached SummaryListener. Loaded routes are cached by id, with their
 * order kept in a separate list. Each load records what it asked for, and its callback is dropped
 * if the view is gone, cancel was called, or a newer load replaced it. Every view call is guarded
 * by a null check, so nothing is shown until attachView.
 */
package com.selrozo.movescount.routes;

import com.selrozo.movescount.manager.NetworkError;
import com.selrozo.movescount.manager.RequestHelper;
import com.selrozo.movescount.maps.GeoPoint;
import com.selrozo.movescount.model.Route;
import com.selrozo.movescount.model.RouteFilter;
import com.selrozo.movescount.rest.MovescountService;
import com.selrozo.movescount.view.SummaryListener;

import retrofit2.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdeferred.AlwaysCallback;
import org.jdeferred.Promise;
import org.json.JSONException;
import org.json.JSONObject;

public final class RouteManager implements RouteController {
    SummaryListener view;

    /**
     * routesById holds the routes and routeIds their response order; setRoutes always refills both
     * together.
     */
    Map<Integer, Route> routesById;
    List<Integer> routeIds;

    RouteFilter filter;
    Integer selectedRouteId;
    /**
     * Both kinds of load share this flag and reset it, so a pending routes request can pass this
     * check again after a loadRoutePoints call.
     */
    boolean cancelled;

    public RouteManager(RequestHelper requestExecutor, MovescountService service) {
        this.requestExecutor = requestExecutor;
        this.service = service;
        routesById = new HashMap();
        routeIds = new ArrayList<>();
    }

    @Override
    public void attachView(SummaryListener view) {
        this.view = view;
    }

    @Override
    public List<Route> getRoutes() {
        // Rebuilt in routeIds order on each call. If the response holds a duplicate id, the last
        // route for that id appears once per occurrence.
        List<Route> data = new ArrayList<>();
        for (Integer id : routeIds) {
            data.add(routesById.get(id));
        }

        return data;
    }

    @Override
    public Route getRoute(Integer routeId) {
        return routesById.get(routeId);
    }

    @Override
    public void loadRoutes(final RouteFilter routeFilter) {
        // Progress is shown and the old route cleared before the request, and the filter is
        // remembered for the staleness check.
        cancelled = false;
        prepareLoading();
        filter = routeFilter;

        requestExecutor.request(service.postRouteRequest(routeFilter)).always(new AlwaysCallback<Response<List<Route>>, NetworkError>() {
            @Override
            public void onAlways(Promise.State state, Response<List<Route>> deferredResult, NetworkError networkError) {
                // The filter is compared by reference, so only the object passed to the latest
                // loadRoutes passes; an equal but different object counts as stale.
                if (view != null && !cancelled && routeFilter == filter) {
                    hideLoading();
                    if (state == Promise.State.RESOLVED) {
                        List<Route> sports = deferredResult.body();
                        setRoutes(sports);
                    } else {
                        showError();
                        new StringBuilder("Error on requesting route data, status code: ")
                                .append(networkError.statusCode)
                                .append(" message: ")
                                .append(networkError.responseMessage);
                    }
                }
            }
        });
    }

    @Override
    public void loadRoutePoints(final Integer routeId) {
        cancelled = false;
        prepareLoading();
        selectedRouteId = routeId;
        // Points can only be loaded for a route from the last route list. An unknown id reports
        // the error at once, without a request.
        Route selectedRoute = routesById.get(routeId);
        if (selectedRoute == null) {
            new StringBuilder("Route data not available for route: ")
                    .append(String.valueOf(routeId));
            hideLoading();
            showError();
        } else {
            requestExecutor.request(service.getRoutePoints(routesById.get(routeId).getRoutePointsURI()))
                    .always(new AlwaysCallback<Response<JSONObject>, NetworkError>() {
                @Override
                public void onAlways(Promise.State state, Response<JSONObject> deferredResult, NetworkError networkError) {
                    // The route id is compared with equals, so a repeated request for the same id
                    // accepts whichever response arrives.
                    if (view != null && !cancelled && selectedRouteId.equals(routeId)) {
                        hideLoading();
                        if (state == Promise.State.RESOLVED) {
                            JSONObject swimSessionData = deferredResult.body();
                            setRouteData(swimSessionData);
                        } else {
                            showError();
                            new StringBuilder("Error on requesting route points, status code: ")
                                    .append(networkError.statusCode)
                                    .append(" message: ")
                                    .append(networkError.responseMessage);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void cancel() {
        // A later load resets this flag, after which older responses are dropped only by the
        // filter or route id check.
        cancelled = true;
        hideLoading();
    }

    private void setRoutes(List<Route> sports) {
        if (view == null) return;
        if (sports == null) {
            showError();
            return;
        }

        routesById.clear();
        routeIds.clear();

        for (Route route : sports) {
            routesById.put(route.getRouteId(), route);
            routeIds.add(route.getRouteId());
        }

        // The view receives the manager's own routeIds list, not a copy, so later refills are
        // visible to it.
        view.setSportIds(routeIds);
    }

    private void setRouteData(JSONObject data) {
        if (view == null) return;
        if (data == null) {
            showError();
            return;
        }

        List<GeoPoint> geoPoints = parseRoutePoints(data);
        if (geoPoints == null) {
            showError();
        } else {
            view.setRoute(geoPoints, selectedRouteId);
        }
    }

    /**
     * Expects a Points string of ";"-separated "x,y" pairs, so "1.5,2.5;3,4" yields two GeoPoints
     * built from (1.5, 2.5) and (3.0, 4.0). A missing Points key gives null, which setRouteData
     * reports as an error.
     */
    static List<GeoPoint> parseRoutePoints(JSONObject routeData) {
        List<GeoPoint> geopoints = new ArrayList<>();
        try {
            String points = routeData.getString("Points");
            String[] split = points.split(";");
            for (String point : split) {
                String[] pointData = point.split(",");
                geopoints.add(new GeoPoint(Double.valueOf(pointData[0]), Double.valueOf(pointData[1])));
            }
        } catch (JSONException e) {
            new StringBuilder("Json parsing error: ").append(e.getMessage());
            geopoints = null;
        }

        return geopoints;
    }

    /**
     * Reports a failure by hiding progress and calling onRouteLoaded; no message is passed to the
     * view.
     */
    void showError() {
        if (view != null) {
            view.hideProgress();
            view.onRouteLoaded();
        }
    }

    private void prepareLoading() {
        if (view != null) {
            view.showProgress();
            view.clearRoute();
        }
    }

    void hideLoading() {
        if (view != null) {
            view.hideProgress();
        }
    }

    private RequestHelper requestExecutor;
    private MovescountService service;
}
