/*
 * Shows a Mapbox map styled for the last used sport type, with MapMainFragment as the base overlay
 * in content_frame. Other panels (map actions, heatmaps, offline maps and their editor) are put
 * over it through showFragment and the back stack. A MapController built in onCreate with this
 * activity and the sport type receives the map once it is ready, and is told about region changes,
 * pause and resume, refresh clicks and sport changes. The spinner, error-text and
 * location-tracking methods implement the listener interfaces. The MapView's lifecycle calls are
 * forwarded from the activity's, and the map stays nearly transparent until the first camera move.
 */
package com.selrozo.movescount.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.selrozo.movescount.MapStyles;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.controller.MapController;
import com.selrozo.movescount.controller.MapControllerBuilder;
import com.selrozo.movescount.controller.MapScreenListener;
import com.selrozo.movescount.dagger.ActivityInjector;
import com.selrozo.movescount.fragment.EditOfflineMapFragment;
import com.selrozo.movescount.fragment.HeatmapsFragment;
import com.selrozo.movescount.fragment.MapActionsFragment;
import com.selrozo.movescount.fragment.MapMainFragment;
import com.selrozo.movescount.fragment.OfflineMapsFragment;
import com.selrozo.movescount.maps.LatLngConverter;
import com.selrozo.movescount.storage.PreferenceStorage;
import com.selrozo.movescount.view.BackHandler;

/**
 * Activity for showing map
 *
 * @see BaseActivity
 */
public class MapActivity extends BaseActivity implements MapScreenListener, MapActionsFragment.MapActionsListener,
        MapMainFragment.MapMainListener, OfflineMapsFragment.OfflineMapsListener, HeatmapsFragment.HeatmapsListener {

    /**
     * Cleared in onDestroy, which is why onResume and onPause check it for null.
     */
    public MapView mapView;

    /**
     * Left for injectDependencies to fill; read in onCreate for the last sport type.
     */
    PreferenceStorage storage;

    private View loadSpinner;
    private TextView errorText;

    /**
     * Shared between onCreate, the map callbacks and the fragment callbacks; mapMainFragment stays
     * null in analytics mode.
     */
    MapMainFragment mapMainFragment;
    MapController mapController;
    /**
     * Holds the position the initial camera update aims for, until the first matching region
     * change clears it.
     */
    CameraPosition cameraPosition;

    private String sportType;

    @Override
    protected final void injectDependencies(ActivityInjector injector) {
        injector.inject(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Let the content show under the action bar.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

        // The overlay feature is requested before super.onCreate and setContentView, because
        // window features cannot be requested once content has been added.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

		// getSupportActionBar returns null when the theme has no action bar, hence the check.
		android.support.v7.app.ActionBar actionBar = getDelegate().getSupportActionBar();
		if (actionBar != null) {
			actionBar.setBackgroundDrawable(new ColorDrawable(0x4b000000));
		}

        mapView = (MapView) findViewById(R.id.main_map_view);
        mapView.setAccessToken("YOUR_MAPBOX_ACCESS_TOKEN");
        // An empty stored sport type falls back to "Running"; the result picks the style URL and
        // is also given to the controller.
        if(!storage.lastSportType.get().isEmpty()) {
            sportType = storage.lastSportType.get();
        } else {
            sportType = "Running";
        }
        mapView.setStyleUrl(MapStyles.getStyleUrl(sportType));
        // The map is drawn almost transparent until onMapReady has moved the camera and raised
        // alpha to 1.
        mapView.setAlpha(0.01f);
        // MapView needs the activity lifecycle forwarded; this call and those in onResume,
        // onPause, onDestroy and onSaveInstanceState pass it on.
        mapView.onCreate(savedInstanceState);

        loadSpinner = findViewById(R.id.map_load_spinner);
        // Hidden until showLoadSpinner is called.
        loadSpinner.setVisibility(View.GONE);

        errorText = (TextView) findViewById(R.id.map_error_text);

        mapController = new MapControllerBuilder().build(this, sportType);

        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(final MapboxMap mapboxMap) {
                // The controller gets the map before the listeners are attached and before the
                // first camera move.
                mapController.setMap(mapboxMap);

                mapboxMap.setOnCameraChangeListener(new MapboxMap.OnCameraChangeListener() {
                    @Override
                    public void onCameraChange(CameraPosition camPos) {
                        // In analytics mode there is no main fragment to tell about centring.
                        if (mapMainFragment == null) {
                            return;
                        }
                        Location oldLocation = mapboxMap.getMyLocation();
                        // Counts as centred when the camera target is within 0.0001 degrees of the
                        // user's location in both latitude and longitude: 0.00005 off in each is
                        // centred, while 0.0002 off in latitude is not. With no known location it
                        // is never centred.
                        if(oldLocation != null
                                && Math.abs(camPos.target.getLatitude() - oldLocation.getLatitude()) < 0.0001
                                && Math.abs(camPos.target.getLongitude() - oldLocation.getLongitude()) < 0.0001) {

                            mapMainFragment.setLocationCentered(true);
                        } else {
                            mapMainFragment.setLocationCentered(false);
                        }
                    }
                });

                mapView.addOnMapChangedListener(new MapView.OnMapChangedListener() {
                    @Override
                    public void onMapChanged(int change) {
                        // 3 and 4: the region did change, without or with animation
                        if (change == 3 || change == 4) {
                            CameraPosition oldCamPos = cameraPosition;
                            CameraPosition newCamPos = mapboxMap.getCameraPosition();
                            // Matches when the new target is within 0.0001 degrees of the expected
                            // cameraPosition on both axes and the zooms are equal, or either zoom
                            // is zero or less. A match clears cameraPosition, so only that first
                            // arrival reports true; every later region change, including those
                            // from centerOnLocation, reports false.
                            if(oldCamPos != null && newCamPos != null
                                    && Math.abs(newCamPos.target.getLatitude() - oldCamPos.target.getLatitude()) < 0.0001
                                    && Math.abs(newCamPos.target.getLongitude() - oldCamPos.target.getLongitude()) < 0.0001
                                    && (newCamPos.zoom <= 0
                                    || oldCamPos.zoom <= 0
                                    || newCamPos.zoom == oldCamPos.zoom)) {

                                cameraPosition = null;
                                mapController.onRegionChanged(true);
                            } else {
                                mapController.onRegionChanged(false);
                            }
                        }
                    }
                });

                // Initial view at zoom 4 on the user's location, or the fallback of
                // buildCameraUpdate; the target is stored before moving so the region-change
                // listener can recognise it.
                final CameraUpdate update = buildCameraUpdate(4.0f, mapboxMap);
                cameraPosition = update.getCameraPosition(mapboxMap);
                mapboxMap.moveCamera(update);

                // Only once the camera is placed is the map made fully visible.
                mapView.setAlpha(1.0f);
            }
        });

        FragmentManager.OnBackStackChangedListener backStackChangeHandler = new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                int stackCount = getFragmentManager().getBackStackEntryCount();
                // MapMainFragment is added without addToBackStack, so any entry at all means a
                // panel is open, and back navigation is enabled.
                setBackNavigationEnabled(stackCount > 0);
            }
        };

        getFragmentManager().addOnBackStackChangedListener(backStackChangeHandler);

        // Nothing in this onCreate adds a back-stack entry, so on restore the handler is run
        // directly to match the restored stack.
        if (savedInstanceState != null) {
            backStackChangeHandler.onBackStackChanged();
        }

        if (!isAnalyticsMode) {
            // A MapMainFragment restored by the framework under its tag is reused and shown
            // instead of adding another.
            mapMainFragment = (MapMainFragment) getFragmentManager().findFragmentByTag(MapMainFragment.class.getSimpleName());

            FragmentTransaction transaction = getFragmentManager().beginTransaction();

            if (mapMainFragment == null) {
                mapMainFragment = MapMainFragment.newInstance();

                transaction.add(R.id.content_frame, mapMainFragment, MapMainFragment.class.getSimpleName());
            } else {
                transaction.show(mapMainFragment);
            }

            transaction.commit();
        }
    }

    /**
     * Does nothing in analytics mode or when a panel with the same tag exists. replace takes over
     * content_frame, and the main fragment is also hidden in the same back-stack transaction, so
     * popping it reverses both steps. All four animation slots use the bottom slide, so panels
     * rise in and drop out both when opened and when popped.
     */
    private void showFragment(Fragment fragment, String tag) {
        if (!isAnalyticsMode) {
            FragmentManager fm = getFragmentManager();
            Fragment fragmentCheck = fm.findFragmentByTag(tag);
            if (fragmentCheck == null) {
                FragmentTransaction transaction = fm.beginTransaction();
                if (areAnimationsEnabled()) {
                    transaction.setCustomAnimations(R.animator.slide_in_bottom,
                            R.animator.slide_out_bottom,
                            R.animator.slide_in_bottom,
                            R.animator.slide_out_bottom);
                }
                transaction
                        .replace(R.id.content_frame, fragment, tag)
                        .addToBackStack(tag);
                if (mapMainFragment != null) {
                    transaction.hide(mapMainFragment);
                }
                transaction.commit();
            }
        }
    }

	@Override
	public void onBackPressed() {
        FragmentManager fm = getFragmentManager();
        int stackCount = fm.getBackStackEntryCount();
        boolean doCallSuperOnBackPressed = true;
        // With fewer than two entries the top panel is not consulted and the press goes to the
        // superclass. From two up, a top fragment implementing BackHandler takes the press itself
        // when shouldHandleBack returns true.
        if (stackCount > 1) {
            // Entry names are the tags given to addToBackStack, so the name also finds the
            // fragment.
            String tag = fm.getBackStackEntryAt(stackCount - 1).getName();
            Fragment fragment = fm.findFragmentByTag(tag);
            if (fragment instanceof BackHandler) {
                BackHandler backHandler = (BackHandler) fragment;
                if (backHandler.shouldHandleBack()) {
                    backHandler.handleBack();
                    doCallSuperOnBackPressed = false;
                }
            }
        }

        if (doCallSuperOnBackPressed) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The title is reapplied on every resume, after the superclass has run.
        setToolbarTitleRes(R.string.title_activity_map);
        mapController.resume();

        if (mapView != null)
        mapView.onResume();
    }


    @Override
    public void onPause() {
        super.onPause();
        mapController.pause();

        if (mapView != null)
        mapView.onPause();
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
            // Clearing the field makes the later null checks skip the destroyed map view.
            mapView = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Map view state goes into the same bundle that onCreate later passes to mapView.onCreate.
        mapView.onSaveInstanceState(outState);
    }

    //Fragment call back methods
    @Override
    public final void showMapActions(){
        showFragment(MapActionsFragment.newInstance(), MapActionsFragment.class.getSimpleName());
    }

    @Override
    public final void showHeatmaps(){
        showFragment(HeatmapsFragment.newInstance(), HeatmapsFragment.class.getSimpleName());
    }

    @Override
    public final void showOfflineMaps(){
        showFragment(OfflineMapsFragment.newInstance(), OfflineMapsFragment.class.getSimpleName());
    }

    @Override
    public final void showNewOfflineMap(){
        // Passes -1 where showEditOfflineMap passes a chosen index; both share one tag, so only
        // one editor panel can be open.
        showFragment(EditOfflineMapFragment.newInstance(-1), EditOfflineMapFragment.class.getSimpleName());
    }

    @Override
    public final void showEditOfflineMap(int index){
        showFragment(EditOfflineMapFragment.newInstance(index), EditOfflineMapFragment.class.getSimpleName());
    }

    @Override
    public final void centerOnLocation() {
		// animate is fixed to true, so easeCamera is the branch taken; getMapAsync runs the update
		// once the map is ready, at zoom 10 on the user's location when known.
		final boolean animate = true;
        final float zoom = 10.0f;

        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(MapboxMap mapboxMap) {
        CameraUpdate update = buildCameraUpdate(zoom, mapboxMap);
        if (animate) {
            mapboxMap.easeCamera(update);
        } else {
            mapboxMap.moveCamera(update);
        }

            // Also makes the map fully visible.
            mapView.setAlpha(1.0f);
    }
        });
    }

    @Override
    public final void showLoadSpinner(){
        loadSpinner.setVisibility(View.VISIBLE);
    }

    @Override
    public final void hideLoadSpinner(){
        loadSpinner.setVisibility(View.GONE);
    }

    @Override
    public final void showErrorText(){
        errorText.setVisibility(View.VISIBLE);
        errorText.setAlpha(1.0f);

        // The text shows at full opacity, holds for 5000 ms, then fades to transparent over 1000
        // ms, about six seconds in all. fillAfter keeps it at zero opacity while its visibility
        // stays VISIBLE, until hideErrorText sets GONE.
        AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setDuration(1000);
        fadeOut.setStartOffset(5000);
        fadeOut.setFillAfter(true);

        errorText.startAnimation(fadeOut);
    }

    @Override
    public final void hideErrorText(){
        errorText.setVisibility(View.GONE);
    }

    @Override
    public final void enableLocationTracking(){
        // Relies on mapMainFragment, which onCreate assigns only outside analytics mode.
        mapMainFragment.setLocationTrackingEnabled(true);
    }

    @Override
    public final void disableLocationTracking(){
        mapMainFragment.setLocationTrackingEnabled(false);
    }

    public void onRefreshClicked(View view) {
        // Click handler with a View argument, as android:onClick requires; it only passes the
        // click to the controller.
        mapController.onRefreshClicked();
    }

    @Override
    public final void setSportType(String sportType) {
        // Keeps the activity's field and the controller's sport type in step.
        this.sportType = sportType;
        mapController.setSportType(sportType);
    }

    /**
     * With a known location and zoom 4 this yields newLatLngZoom at that location and zoom 4.
     * Without one it uses a blank Location, whose latitude and longitude are 0, and drops the zoom
     * to 0, so a plain newLatLng keeps the current zoom.
     */
    static CameraUpdate buildCameraUpdate(final float zoom, MapboxMap mapboxMap) {
        Location location = mapboxMap.getMyLocation();
        float cameraZoom = zoom;
        if (location == null) {
            location = new Location("");
            cameraZoom = 0.0f;
        }

        LatLng cameraLatLng = new LatLngConverter(location.getLatitude(), location.getLongitude()).toLatLng();

        // Zoom only when a location is known
        return (cameraZoom > 0)
                ? CameraUpdateFactory.newLatLngZoom(cameraLatLng, cameraZoom)
                : CameraUpdateFactory.newLatLng(cameraLatLng);
    }
}
