/*
 * Shows a full-screen map of the recording: it draws the tracking service's route and a user
 * marker on each location update, and keeps the camera on the user until a touch turns following
 * off. Lifecycle order matters here. onCreate takes the TrackingService from the hosting
 * RecordMoveActivity, onCreateView injects mapProvider and builds the map host, onViewCreated
 * registers for locations and asks for a controller, and onActivityCreated attaches the host
 * fragment. Location updates that arrive before onReady supplies the controller are dropped,
 * because map is still null.
 */
package com.selrozo.movescount.recordmove.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.selrozo.movescount.android.R;
import com.selrozo.movescount.dagger.ComponentSource;
import com.selrozo.movescount.maps.AbstractMapController;
import com.selrozo.movescount.maps.AbstractMapController.Anchor;
import com.selrozo.movescount.maps.GeoPoint;
import com.selrozo.movescount.maps.MapHost;
import com.selrozo.movescount.maps.MapHost.ControllerCallback;
import com.selrozo.movescount.maps.MapViewProvider;
import com.selrozo.movescount.maps.MarkerData;
import com.selrozo.movescount.maps.PolylineData;
import com.selrozo.movescount.recordmove.activity.RecordMoveActivity;
import com.selrozo.movescount.service.TrackingService;
import com.selrozo.movescount.service.TrackingService.LocationCallback;
import com.selrozo.movescount.util.If;

import java.util.EnumSet;

/**
 * Shows a fullscreen map in recording state.
 */
public final class FullscreenMapFragment extends Fragment
        implements ControllerCallback, LocationCallback {

    /**
     * Built in setupViews; its fragment is placed into the container in onActivityCreated, and it
     * hands the controller to onReady.
     */
    private MapHost mapFragment;
    private ImageButton centerButton;
    /**
     * True while the camera should follow each location update; any touch on the gesture overlay
     * clears it, and the center button sets it again.
     */
    private boolean followUser = true;
    /**
     * Filled by injection in onCreateView before setupViews uses it; it is package-private so the
     * injector can write it.
     */
    MapViewProvider mapProvider;

    private TrackingService trackingService;
    /**
     * Null until onReady hands over the controller; the location handler returns early while it is
     * null.
     */
    private AbstractMapController map;
    /**
     * Marker last placed for the user, kept so the next update can remove it before placing a new
     * one.
     */
    private MarkerData locationOverlay;

    public static FullscreenMapFragment newInstance() {
        return new FullscreenMapFragment();
    }

    /**
     * Runs after onCreateView, so mapFragment already exists. The new map host replaces any host
     * that the child fragment manager restored after recreation.
     */
    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mapFragment != null) {
            getChildFragmentManager().beginTransaction().replace(R.id.map_fragment_container,
                    mapFragment.getFragment()).commit();
        }
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the host is RecordMoveActivity, so the cast fails with any other host. The
        // service may still be null, which is why every later use checks it.
        trackingService = ((RecordMoveActivity) getActivity()).trackingService;
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_record_move_fullscreen_map, container, false);
        Activity activity = getActivity();
        // Injection comes through the activity's component, so a host that is not a
        // ComponentSource is rejected before any injected field is used.
        if (!(activity instanceof ComponentSource)) {
            throw new IllegalArgumentException("Parent Activity does not implement ActivityComponentHolder!");
        }
        ((ComponentSource) activity).get().inject(this);
        // Runs after injection because setupViews needs mapProvider.
        setupViews(view);
        return view;
    }

    private void setupViews(View view) {
        mapFragment = mapProvider.createMapHost();
        // Keeps the map view hidden, if the host already has one, until onStart has moved it to
        // the last position.
        View mapView = mapFragment.getView2();
        if (mapView != null) {
            mapView.setVisibility(View.GONE);
        }
        ((ImageButton) view.findViewById(R.id.button_back)).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        centerButton = (ImageButton) view.findViewById(R.id.button_center);
        centerButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Recentering needs both the controller and a known position; otherwise the tap
                // does nothing and following stays as it was.
                if (map != null && trackingService != null) {
                    GeoPoint lastPosition = trackingService.getCurrentPosition();
                    if (lastPosition != null) {
                        map.moveToPoint(lastPosition);
                        followUser = true;
                        // The dark pin on the inverted round background marks following as on; the
                        // touch listener restores the light pin and the plain background.
                        centerButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_mappindark));
                        centerButton.setBackground(getResources().getDrawable(R.drawable.round_button_inverted));
                    }
                }
            }
        });
        view.findViewById(R.id.map_fragment_gesture_detector).setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent e) {
                // Every touch event that reaches the overlay, taps included, turns following off,
                // so the next location update does not undo the user's panning.
                followUser = false;
                centerButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_mappinlight));
                centerButton.setBackground(getResources().getDrawable(R.drawable.round_button));
                return false; // don't handle touch event further
            }
        });
    }

    @Override public void onStart() {
        super.onStart();
        // Acts only when onReady has already delivered the controller before this start; otherwise
        // onReady does the first positioning.
        GeoPoint lastPosition = trackingService != null ? trackingService.getCurrentPosition() : null;
        if (lastPosition != null && map != null) {
            View mapView = mapFragment.getView2();
            if (mapView != null) {
                mapView.setVisibility(View.GONE); // hide map initially
            }
            map.clearOverlays();
            // The view is shown again only after the move, so the old viewport is never visible.
            GeoPoint prevPos = new GeoPoint(lastPosition.latitude, lastPosition.longitude);
            map.moveToPoint(prevPos);
            if (mapView != null) {
                mapView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (trackingService != null) {
            // Registered here and removed in onDestroyView, so each created view adds one
            // listener.
            trackingService.addListener(this);
        }
        if (mapFragment != null) {
            // Requested before onActivityCreated attaches the host fragment; the controller comes
            // back through onReady.
            mapFragment.requestController(this);
        }
    }
    @Override public void onDestroyView() {
        super.onDestroyView();
        if (trackingService != null) {
            trackingService.removeListener(this);
        }
    }

    @Override public void onReady(AbstractMapController controller) {
        map = controller;
        // A move counts as recording only when the service has an active move with its recording
        // flag set.
        if (trackingService != null && If.notNull(trackingService.activeMove) && trackingService.activeMove.recording) {
            // recording mode
            Location lastLocation = trackingService.lastLocation;
            if (lastLocation != null) {
                // With a fresh fix, the full redraw in onLocationUpdate draws the route and the
                // marker at once.
                onLocationUpdate(lastLocation);
            } else {
                // no current location yet, use the last known one
                lastLocation = trackingService.getLastKnownLocation();
                // The last known location only recenters the map; no marker or route is drawn
                // until a real update arrives.
                if (lastLocation != null && map != null) {
                    map.clearOverlays();
                    GeoPoint currentPos =
                            new GeoPoint(lastLocation.getLatitude(), lastLocation.getLongitude());
                    map.moveToPoint(currentPos);
                }
            }
        } else {
            // not recording, use current position
            if (trackingService != null) {
                // Outside recording, the map is cleared of overlays and centered on the current
                // position when the service has one.
                map.clearOverlays();
                GeoPoint lastPosition = trackingService.getCurrentPosition();
                if (lastPosition != null) {
                    map.moveToPoint(lastPosition);
                }
            }
        }
    }

    @Override public void onLocationUpdate(Location location) {
        // Updates before onReady are dropped, since there is no controller to draw on.
        if (location == null || map == null) {
            return;
        }
        GeoPoint currentPos = new GeoPoint(location.getLatitude(), location.getLongitude());
        // Clearing and then redrawing keeps at most one route and one user marker on the map per
        // update.
        map.clearOverlays();
        // draw route line
        if (trackingService != null) {
            PolylineData polyline = trackingService.mapRoute;
            if (polyline != null && polyline.points != null && !polyline.points.isEmpty()) {
                // Styles the service's route object in place, red and width 8, before drawing it.
                polyline.color = Color.RED;
                polyline.width = 8;
                map.drawRoute(polyline, 0, 0);
            }
        }
        if (locationOverlay != null) {
            // locationOverlay always points at the marker placed last, so that marker is removed
            // before the new one takes its place.
            map.removeMarker(locationOverlay);
        }
        MarkerData userLocation = new MarkerData();
        userLocation.position = currentPos;
        locationOverlay = userLocation;
        // Anchored at both centres, so the middle of the icon sits on the fix.
        map.placeMarker(
                locationOverlay, R.drawable.iconmapuserlocation, EnumSet.of(Anchor.HCENTER, Anchor.VCENTER));
        // The camera follows only while followUser is set; after a touch the marker keeps moving
        // but the view stays where the user left it.
        if (followUser) {
            map.moveToPoint(currentPos);
        }
    }

}
