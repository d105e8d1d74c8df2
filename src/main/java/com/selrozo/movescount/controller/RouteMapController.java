/*
 * Drives a Mapbox map of routes. It shows one start marker per route; on a marker tap it asks the
 * RouteController for that route's points, then draws the track with start and end pins and zooms
 * to it. The RouteController calls back through the SummaryListener methods (setSportIds,
 * setRoute, onRouteLoaded and the progress calls), and MapActions carries loading and progress
 * signals out to the host. setMap must run first, because nearly every other path reads mapboxMap.
 * Two pieces of state are shared across calls: the annotations of the drawn route and the camera
 * position saved before zooming, which showAllRoutes restores.
 */
package com.selrozo.movescount.controller;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.mapbox.mapboxsdk.annotations.Annotation;
import com.mapbox.mapboxsdk.annotations.Icon;
import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.geometry.VisibleRegion;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.maps.GeoPoint;
import com.selrozo.movescount.maps.Mapbox.annotations.RouteMarker;
import com.selrozo.movescount.maps.Mapbox.annotations.RouteMarkerOptions;
import com.selrozo.movescount.model.ActivitiesSpecification;
import com.selrozo.movescount.model.Route;
import com.selrozo.movescount.model.RouteBounds;
import com.selrozo.movescount.model.RouteFilter;
import com.selrozo.movescount.routes.RouteController;
import com.selrozo.movescount.util.ActivityHelper;
import com.selrozo.movescount.view.SummaryListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class takes care of the view logic on a map fragment for routes. This class contains all
 * the interactions and logic between view controllers.
 */
public final class RouteMapController implements MapboxMap.OnMapClickListener, MapboxMap.OnMarkerClickListener, RouteMapListener, SummaryListener{

    private RouteController routeRepository;
    private MapboxMap mapboxMap;
    private MapActions mapActions;
    private String activityCombinationId;
    private Context context;
    /**
     * Holds the polyline and pins of the route drawn last; it is null until the first non-empty
     * setRoute, and each such call starts a new list.
     */
    private List<Annotation> annotations;
    /**
     * Camera position from before the first zoom to a route; it is cleared once showAllRoutes
     * eases back to it.
     */
    private CameraPosition savedCameraPosition;
    private ActivityHelper activityHelper;

    public RouteMapController(RouteController routeRepository, MapActions mapActions, String activityCombinationId, Context context, ActivityHelper activityHelper) {
        this.routeRepository = routeRepository;
        this.mapActions = mapActions;
        this.activityCombinationId = activityCombinationId;
        this.context = context;
        this.activityHelper = activityHelper;
    }

    @Override
    public void setMap(MapboxMap map) {
        this.mapboxMap = map;
        // Registering this object for both listeners sends marker taps to onMarkerClick and other
        // map taps to onMapClick.
        map.setOnMarkerClickListener(this);
        map.setOnMapClickListener(this);
    }

    @Override
    public void showLoading() {
        // Attaching this controller makes it the RouteController's listener for loads.
        routeRepository.attachView(this);
    }

    @Override
    public void hideContent() {
        showProgress();
        // Progress is shown first; then passing null detaches this controller as the listener.
        routeRepository.attachView((SummaryListener)null);
    }

    @Override
    public void setRefreshing(boolean active) {
        if(active) {
            // true starts a load for the visible area; false only calls mapActions.cancelLoading.
            loadRoutes();
        } else {
            mapActions.cancelLoading();
        }
    }

    @Override
    public void onRefreshClicked() {
        loadRoutes();
    }

    @Override
    public void showError(String errorMessage) {
        activityCombinationId = errorMessage;
        loadRoutes();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {

        if (marker instanceof RouteMarker) {
            // clean up all markers and load only route points
            RouteMarker routeMarker = (RouteMarker) marker;
            // The marker's index holds the route id that addRouteStartMarker assigned.
            routeRepository.loadRoutePoints(routeMarker.index);
            // Removes the drawn track and then every route start marker, so that only the tapped
            // route remains once setRoute arrives.
            clearRoutes();
            for (Marker m : mapboxMap.getMarkers()) {
                if (m instanceof RouteMarker) {
                    mapboxMap.removeAnnotation(m);
                }
            }
        }
        // Returning false does not consume the click, so the map's default marker handling still
        // runs.
        return false;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // A tap on empty map cancels pending loading on both the repository and the host, then
        // goes back to the all-routes view.
        routeRepository.cancel();
        mapActions.cancelLoading();
        showAllRoutes();
    }

    /**
     * Makes the start markers match the given id list: it removes markers whose id is not in the
     * list and adds one for each id without a marker. Example: with markers for 1 and 2 and
     * sportIds [2, 3], it removes 1, keeps 2 and adds 3.
     */
    @Override
    public void setSportIds(List<Integer> sportIds) {
        Map<Integer, Long> routeStartMarkers = new HashMap<>();

        for (Marker m : mapboxMap.getMarkers()) {
            if (m instanceof RouteMarker) {
                RouteMarker rm = (RouteMarker) m;
                // Maps each route id to its marker's annotation id, so a marker can be removed by
                // id.
                routeStartMarkers.put(rm.index, m.getId());
            }
        }

        for (Integer sportId: routeStartMarkers.keySet()) {
            if (!sportIds.contains(sportId)) {
                Long markerId = routeStartMarkers.get(sportId);
                mapboxMap.removeAnnotation(markerId.longValue());
            }
        }

        for (Integer sportId : sportIds) {
            if (!routeStartMarkers.containsKey(sportId)) {
                addRouteStartMarker(sportId);
            }
        }
    }

    @Override
    public void setRoute(List<GeoPoint> routePoints, Integer sportId) {
        // An empty point list leaves the map unchanged.
        if (routePoints.size() > 0) {
            // Starts a new annotation list for this route; drawPolyline and addMarker append to
            // it.
            annotations = new ArrayList<>();
            String id = String.valueOf(routeRepository.getRoute(sportId).getActivityId());
            drawPolyline(routePoints);
            String activityGroup = activityHelper.getActivityGroupId(id);
            // The first point gets the start pin and the last point gets the end pin; for a
            // one-point route both pins sit on the same spot.
            addMarker(activityHelper.getActivityGroupMarkerIconStart(activityGroup, R.drawable.mappin_startoutdoor), routePoints.get(0));
            addMarker(activityHelper.getActivityGroupMarkerIconEnd(activityGroup, R.drawable.mappin_endoutdoor), routePoints.get(routePoints.size() - 1));
            moveCameraToBounds(routePoints);
        }
    }

    @Override
    public void clearRoute() {
        mapActions.clearRoute();
    }

    @Override
    public void onRouteLoaded() {
        // Redraws all start markers once a load completes, then notifies the host.
        showAllRoutes();
        mapActions.onRouteLoaded();
    }

    @Override
    public void showProgress() {
        mapActions.showProgress();
    }

    @Override
    public void hideProgress() {
        mapActions.hideProgress();
    }

    private void drawPolyline(List<GeoPoint> routePoints) {
        PolylineOptions polylineOptions = new PolylineOptions();
        // Draws an opaque blue line (alpha FF) two units wide.
        polylineOptions.color(0xFF007AFF);
        polylineOptions.width(2);
        for (GeoPoint point : routePoints) {
            polylineOptions.add(point.toMapboxLatLng());
        }
        annotations.add(mapboxMap.addPolyline(polylineOptions));
    }

    private void addMarker(int icon, GeoPoint latLng) {
        IconFactory factory = IconFactory.getInstance(context);
        Icon mapIcon = factory.fromDrawable(ContextCompat.getDrawable(context, icon));
        MarkerOptions markerOptions = new MarkerOptions().position(latLng.toMapboxLatLng()).icon(mapIcon);
        annotations.add(mapboxMap.addMarker(markerOptions));
    }

    private void moveCameraToBounds(List<GeoPoint> routePoints) {
        // Only the first zoom saves the camera, so tapping several routes in a row still returns
        // to the view from before the first one.
        if (savedCameraPosition == null) {
            savedCameraPosition = mapboxMap.getCameraPosition();
        }

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // Keeps this padding around the route when fitting the camera, which animates over 1500
        // ms.
        int padding = 150;

        for (GeoPoint point : routePoints) {
            builder.include(point.toMapboxLatLng());
        }

        LatLngBounds bounds = builder.build();
        mapboxMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding), 1500, null);
    }

    private void loadRoutes() {
        // The host is told a request started even when no load follows because the id is null or
        // empty.
        mapActions.onRoutesRequested();

        if (activityCombinationId == null || activityCombinationId.isEmpty()) {
            return;
        }
        // Corners of the visible region become the bounds of the route query.
        VisibleRegion visibleRegion = mapboxMap.getProjection().getVisibleRegion();
        Double north = visibleRegion.nearLeft.getLatitude();
        Double west = visibleRegion.farLeft.getLongitude();
        Double south = visibleRegion.farRight.getLatitude();
        Double east = visibleRegion.farRight.getLongitude();

        RouteBounds routeBounds = new RouteBounds(north, west, south, east);

        // Expands the combination id into its numeric activity ids.
        List<Integer> activityIds = parseActivityIds(activityCombinationId);
        RouteFilter routeFilter = new RouteFilter(routeBounds, activityIds);

        routeRepository.loadRoutes(routeFilter);
    }

    /**
     * Adds a start marker for the route with the given id.
     */
    private void addRouteStartMarker(Integer sportId) {
        Route route = routeRepository.getRoute(sportId);
        IconFactory iconFactory = IconFactory.getInstance(context);
        Icon markerIcon = iconFactory.fromDrawable(ContextCompat.getDrawable(context, R.drawable.route_pin_to_be_replaced));
        RouteMarkerOptions markerOptions = new RouteMarkerOptions()
                .position(route.getStartPoint().toMapboxLatLng());
        // index lets onMarkerClick and setSportIds recognise this marker later.
        markerOptions.index = sportId;
        markerOptions = markerOptions.icon(markerIcon);
        mapboxMap.addMarker(markerOptions);
    }

    private void showAllRoutes() {
        clearRoutes();
        // The camera eases back only when a route zoom saved a position.
        if (savedCameraPosition != null) {
            mapboxMap.easeCamera(CameraUpdateFactory.newCameraPosition(savedCameraPosition));
            savedCameraPosition = null;
        }
        for (Marker m : mapboxMap.getMarkers()) {
            if (m instanceof RouteMarker) {
                mapboxMap.removeAnnotation(m);
            }
        }
        // Adds one start marker for each route the RouteController currently holds.
        for (Route r : routeRepository.getRoutes()) {
            addRouteStartMarker(r.getRouteId());
        }
    }

    private void clearRoutes() {
        // The list is null before any route was drawn, so there is nothing to remove.
        if (annotations != null) {
            mapboxMap.removeAnnotations(annotations);
        }
    }

    private static List<Integer> parseActivityIds(String activityCombinationId) {
        List<Integer> result = new ArrayList<>();
        // Returns an empty list when the id is null or no ActivitiesSpecification instance exists;
        // Integer.valueOf throws NumberFormatException on a non-numeric activity id.
        if (activityCombinationId != null) {
            ActivitiesSpecification activitiesSpecification = ActivitiesSpecification.getInstance();
            if (activitiesSpecification != null) {
                for (String activityId : activitiesSpecification.getActivitiesByCombinationId(activityCombinationId)) {
                    result.add(Integer.valueOf(activityId));
                }
            }
        }

        return result;
    }
}
