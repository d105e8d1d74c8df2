/*
 * Hosts a Mapbox map with a child fragment of map buttons and an optional heatmap picker, and
 * relays their actions to a route controller. onCreateView injects settings from the parent
 * activity, picks the map style from the stored heatmap selection, and builds either a
 * RouteMapController or a no-op listener depending on a tweak. Once the map is ready, it hands the
 * map to that controller and attaches camera, region-change and click listeners. The
 * cameraPosition field holds the target of the first camera move until a region change lands back
 * on it, and the controller is told whether that happened. Lifecycle callbacks are forwarded to
 * the MapView, and the MapActions callbacks toggle the progress, error and refresh-button views.
 */
package com.selrozo.movescount.mainview.fragment;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import javax.inject.Inject;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.selrozo.movescount.HeatmapUrls;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.controller.InjectableController;
import com.selrozo.movescount.controller.MapActions;
import com.selrozo.movescount.controller.RouteMapListener;
import com.selrozo.movescount.controller.NoOpRouteMapListener;
import com.selrozo.movescount.controller.RouteMapController;
import com.selrozo.movescount.dagger.ComponentSource;
import com.selrozo.movescount.maps.GeoPointWithZoom;
import com.selrozo.movescount.routes.RouteManager;
import com.selrozo.movescount.storage.SettingsStore;
import com.selrozo.movescount.util.tweak.Tweak;

public class MapFragment extends Fragment implements MapActions, HeatmapsFragment.HeatmapSelectionListener, MapMainFragment.MapActionsListener {

    @BindView(R.id.map_load_spinner)
    View progressView;

    @BindView(R.id.map_error_text)
    TextView errorView;

    @BindView(R.id.main_map_view)
    MapView mapView;

    /**
     * Target of the first camera move, set in the posted runnable inside onMapReady and cleared by
     * the first matching region change, so that match is reported to the controller once per
     * setting.
     */
    CameraPosition cameraPosition;

    /**
     * Set only in onCreateView, to a RouteMapController or a NoOpRouteMapListener; onResume,
     * onPause and the button callbacks use it without a null check.
     */
    RouteMapListener controller;

    @Inject
    SettingsStore settings;

    /**
     * Heatmap key used for the style: the stored selection, or "Running" if none is stored;
     * onHeatmapSelected replaces it.
     */
    private String styleKey;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //Check for ActivityComponentHolder to be able to inject fields
        FragmentActivity parent = getActivity();
        // Injection has to happen before settings is read below; a host activity that is not a
        // ComponentSource fails at once with IllegalArgumentException.
        if (parent instanceof ComponentSource) {
            ((ComponentSource)parent).get().inject(this);
        } else {
            throw new IllegalArgumentException("Parent Activity does not implement ActivityComponentHolder!");
        }

        View layout = inflater.inflate(R.layout.fragment_new_map_fragment, container, false);
        ButterKnife.bind(this, layout);

        com.mapbox.mapboxsdk.MapboxAccountManager.start(getContext(), "YOUR_MAPBOX_ACCESS_TOKEN");
        if (settings.selectedHeatmapsId.hasValue()) {
            styleKey = settings.selectedHeatmapsId.get();
        } else {
            styleKey = "Running"; // default style
        }
        mapView.setStyleUrl(HeatmapUrls.getDarkStyleUrl(styleKey));//Actual style
        // Near-zero alpha keeps the tiles out of sight until the first camera move, which sets
        // alpha back to 1.
        mapView.setAlpha(0.01f); //Hidden until the camera is first positioned
        // The MapView needs its lifecycle forwarded; this call pairs with the onResume, onPause,
        // onDestroy and onSaveInstanceState forwards below.
        mapView.onCreate(savedInstanceState);

        progressView.setVisibility(View.GONE);

        //Route markers are used only when the tweak is enabled
        InjectableController injected = new InjectableController();
        // The InjectableController supplies the tweaker and every dependency the route controller
        // is built from.
        if (injected.tweaker.isEnabled(Tweak.RouteMarkersTweak)) {
            RouteManager routeManager = new RouteManager(injected.requestHelper, injected.movescountService);
            controller = new RouteMapController(routeManager, this, styleKey, injected.context, injected.activityHelper);
        } else {
            controller = new NoOpRouteMapListener();
        }

        //Notify controller about mapbox instance
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(final MapboxMap map) {

                //Pass map reference
                controller.setMap(map);

                map.setOnCameraChangeListener(new MapboxMap.OnCameraChangeListener() {
                    @Override
                    public void onCameraChange(CameraPosition position) {
                        //If users focuses user location on the map, change the locate me button icon
                        MapMainFragment mainFragment = (MapMainFragment) getChildFragmentManager().findFragmentByTag("MapMainFragment");
                        if (mainFragment != null) {
                            Location myLocation = map.getMyLocation();
                            // Treated as the same spot when latitude and longitude each differ by
                            // less than 0.0001 degrees. For example, a target of 52.50005 against
                            // a fix of 52.50000 differs by 0.00005 and counts as focused. With no
                            // location fix, the button is always unfocused.
                            if (myLocation != null && Math.abs(position.target.getLatitude() - myLocation.getLatitude()) < 0.0001 && Math.abs(position.target.getLongitude() - myLocation.getLongitude()) < 0.0001) {
                                mainFragment.setLocateMeFocused(true);
                            } else {
                                mainFragment.setLocateMeFocused(false);
                            }
                        }
                    }
                });

                //When the region has changed, tell the controller whether the camera is still at the initial position
                mapView.addOnMapChangedListener(new MapView.OnMapChangedListener() {
                    @Override
                    public void onMapChanged(int change) {
                        // The comparison runs only while resumed and only for change codes 3 and
                        // 4; any other code leaves the controller's refreshing state untouched.
                        if (isResumed() && (change == 3 ||
                                change == 4)) {
                            // The camera counts as back at the first position when latitude and
                            // longitude are each within 0.0001 degrees and the zooms are equal, or
                            // either zoom is 0 or less. For example, after a first move at zoom 4,
                            // a change ending at the same point with zoom 4 gives refreshing true
                            // and clears cameraPosition. A later pan, with cameraPosition now
                            // null, gives false.
                            if (cameraPosition != null && map.getCameraPosition() != null &&
                                    Math.abs(map.getCameraPosition().target.getLatitude() - cameraPosition.target.getLatitude()) < 0.0001 &&
                                    Math.abs(map.getCameraPosition().target.getLongitude() - cameraPosition.target.getLongitude()) < 0.0001 &&
                                    (
                                            (map.getCameraPosition().zoom <= 0 || cameraPosition.zoom <= 0) ||
                                                    (map.getCameraPosition().zoom == cameraPosition.zoom)
                                    )
                                    ) {
                                cameraPosition = null;
                                controller.setRefreshing(true);
                            } else {
                                controller.setRefreshing(false);
                            }
                        }
                    }
                });


                // Posting defers the first camera move to a later pass of the main thread, after
                // onMapReady has returned.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        //Move to the user's location
                        CameraUpdate cameraUpdateForRoute = buildCameraUpdate(4, map);
                        // Recorded before the move so the region-change listener above has a
                        // position to compare against.
                        cameraPosition = cameraUpdateForRoute.getCameraPosition(map);
                        map.moveCamera(cameraUpdateForRoute);

                        //Reveal the tiles
                        mapView.setAlpha(1);
                    }
                });

                map.setOnMapClickListener(new MapboxMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng point) {
                        //If heatmaps fragment is open, just close it
                        HeatmapsFragment heatmapsFragment = (HeatmapsFragment)getChildFragmentManager().findFragmentByTag("HeatmapsFragment");
                        // A tap only acts while the heatmap picker is visible, and it closes the
                        // picker through the activity's back press.
                        if (heatmapsFragment != null && heatmapsFragment.isVisible()) {
                            getActivity().onBackPressed();
                        }
                    }
                });
            }
        });

        return layout;
    }

    @Override
    public void onStart() {
        super.onStart();

        //Show MapMainFragment
        MapMainFragment mapMainFragment = (MapMainFragment) getChildFragmentManager().findFragmentByTag("MapMainFragment");
        // The lookup by tag means an existing MapMainFragment is shown again rather than added a
        // second time.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (mapMainFragment == null) {
            transaction.add(R.id.map_content_frame, MapMainFragment.newInstance(), "MapMainFragment");
        } else {
            transaction.show(mapMainFragment);
        }
        transaction.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        //Set title
        getActivity().setTitle(R.string.title_activity_map);

        // The controller is told before the map view resumes; onPause undoes this with
        // hideContent.
        controller.showLoading();
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        controller.hideContent();

        if(mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mapView != null) {
            mapView.onDestroy();
            // Nulling the field makes the null checks in onResume and onPause skip the destroyed
            // view.
            mapView = null;
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Unlike the other forwards, this one has no null check, so it relies on being called
        // before onDestroy clears mapView.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void showHeatmaps() {
        final HeatmapsFragment fragment = HeatmapsFragment.newInstance();
        final FragmentManager fragmentManager = getChildFragmentManager();
        // A new HeatmapsFragment is built on every call, but it is committed only when none is
        // tagged. replace removes MapMainFragment from the content frame, and the back-stack entry
        // lets back restore it.
        if (fragmentManager.findFragmentByTag("HeatmapsFragment") == null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.map_content_frame, fragment, "HeatmapsFragment").addToBackStack("HeatmapsFragment");
            transaction.commit();
        }
    }

    @Override
    public void locateUser() {
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(MapboxMap map) {
                // Zoom 10 when a location fix exists; otherwise only the centre changes. Alpha is
                // set to 1 in case this runs before the first posted move has revealed the map.
                CameraUpdate cameraUpdateForRoute = buildCameraUpdate(10, map);
                if (true) {
                    map.easeCamera(cameraUpdateForRoute);
                } else {
                    map.moveCamera(cameraUpdateForRoute);
                }
                //Reveal the tiles
                mapView.setAlpha(1);
            }
        });
    }

    @Override
    public void showProgress() {
        progressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        progressView.setVisibility(View.GONE);
    }

    @Override
    public void showError() {
        errorView.setAlpha(1);
        errorView.setVisibility(View.VISIBLE);

        // The text starts fully opaque and, after 5 s, fades out over 1 s. fillAfter keeps it at
        // alpha 0 while it is still VISIBLE, until hideError sets it GONE. Each call restarts the
        // fade.
        AlphaAnimation alpha = new AlphaAnimation(1, 0);
        alpha.setDuration(1000);
        alpha.setStartOffset(5000);
        alpha.setFillAfter(true);
        errorView.startAnimation(alpha);
    }

    @Override
    public void hideError() {
        errorView.setVisibility(View.GONE);
    }

    @Override
    public void showRefreshButton() {
        // Both refresh-button methods do nothing while no MapMainFragment is found under its tag.
        MapMainFragment mapMainFragment = (MapMainFragment) getChildFragmentManager().findFragmentByTag("MapMainFragment");
        if (mapMainFragment != null) {
            mapMainFragment.setRefreshVisible(true);
        }
    }

    @Override
    public void hideRefreshButton() {
        MapMainFragment mapMainFragment = (MapMainFragment) getChildFragmentManager().findFragmentByTag("MapMainFragment");
        if (mapMainFragment != null) {
            mapMainFragment.setRefreshVisible(false);
        }
    }

    @Override
    public void onRoutesRequested() {
        // A new route request clears any leftover refresh button and error text.
        hideRefreshButton();
        hideError();
    }

    @Override
    public void cancelLoading() {
        hideProgress();
    }

    @Override
    public void onRouteLoaded() {
        hideProgress();
    }

    @Override
    public void clearRoute() {
        hideError();
    }

    @Override
    public void onRefreshClicked() {
        controller.onRefreshClicked();
    }

    @Override
    public void onHeatmapSelected(String newStyleKey) {
        // Only the stored key changes here; the map's style URL changes through
        // onHeatmapSelectionChanged.
        styleKey = newStyleKey;
        controller.showError(styleKey);
    }

    @Override
    public String getSelectedHeatmapId() {
        // Returns the map view's current style URL, not styleKey.
        return mapView.getStyleUrl();
    }

    @Override
    public void onHeatmapSelectionChanged(String styleUrl) {
        mapView.setStyleUrl(styleUrl);
    }

    /**
     * Centres on the map's location fix at the given zoom. Without a fix, it uses a new Location
     * and forces zoom to 0, which picks newLatLng so the current zoom is kept. For example, (10,
     * map) with a fix gives newLatLngZoom(fix, 10), and with no fix gives newLatLng(fresh
     * location).
     */
    static CameraUpdate buildCameraUpdate(float zoom, MapboxMap map) {
        Location position = map.getMyLocation();
        if (position == null) {
            position = new Location("");
            zoom = 0;
        }
        // The coordinates pass through GeoPointWithZoom to become a Mapbox LatLng.
        LatLng latLng = new GeoPointWithZoom(position.getLatitude(), position.getLongitude()).toMapboxLatLng();
        return zoom > 0 ? CameraUpdateFactory.newLatLngZoom(latLng, zoom) : CameraUpdateFactory.newLatLng(latLng);
    }
}
