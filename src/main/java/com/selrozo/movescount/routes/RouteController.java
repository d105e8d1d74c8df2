/*
 * Contract for loading routes and a route's points for a SummaryListener view: attach the view,
 * load, read the cached routes, or cancel pending results.
 */
package com.selrozo.movescount.routes;

import com.selrozo.movescount.model.Route;
import com.selrozo.movescount.model.RouteFilter;
import com.selrozo.movescount.view.SummaryListener;

import java.util.List;

public interface RouteController {
    void attachView(SummaryListener view);
    List<Route> getRoutes();
    Route getRoute(Integer routeId);
    void loadRoutes(RouteFilter filter);
    void loadRoutePoints(Integer routeId);
    void cancel();
}
