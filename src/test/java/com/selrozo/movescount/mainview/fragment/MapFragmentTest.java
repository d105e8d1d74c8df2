package com.selrozo.movescount.mainview.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.support.v7.widget.RecyclerView;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.selrozo.movescount.adapter.HeatmapMenuAdapter;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.dagger.InjectionHolder;
import com.selrozo.movescount.host.Device;
import com.selrozo.movescount.host.LocalBackendRule;
import com.selrozo.movescount.mainview.activity.MainActivity;
import com.selrozo.movescount.maps.MapType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The Map tab as its user plays it, with the phone's location on at Nuuksio: the routes the local
 * backend holds near her for the heatmap's activities, a route found and drawn, and the heatmap
 * she picks.
 */
@RunWith(RobolectricTestRunner.class)
public class MapFragmentTest {

    /** The points of the backend's "Nuuksio lake loop", a running route. */
    private static final String LAKE_LOOP = "60.2921,24.5566 60.2960,24.5641 60.3012,24.5660 60.3043,24.5580 "
            + "60.3010,24.5490 60.2950,24.5495 60.2921,24.5566";

    /** Where the backend's "Seaside ride to Porkkala", a cycling route, starts. */
    private static final String SEASIDE_RIDE_START = "60.1579,24.7395";

    @ClassRule
    public static final LocalBackendRule server = new LocalBackendRule();

    private Device device;

    @Before
    public void aPhoneWithItsLocationOn() {
        System.setProperty("app.permissions", "all");
        System.setProperty("app.location", "60.2925,24.5570");
        device = new Device();
    }

    @After
    public void clearTheSwitches() {
        System.clearProperty("app.permissions");
        System.clearProperty("app.location");
    }

    /** The runner signs in on the tour and turns the route markers on in her profile's tweaks. */
    private void signInWithRouteMarkers() throws Exception {
        device.start(device.launchIntent(""));
        device.signIn("runner@example.com", "trail-2017");
        device.settle();
        device.play("tap:profile_image; tap:btn_tweaks; tap:Route markers; tap:OK", false);
    }

    /** The Map tab's map, ready. */
    private MapboxMap map() {
        MapFragment tab = (MapFragment) ((MainActivity) device.top()).getSupportFragmentManager().findFragmentByTag("MapFragment");
        MapboxMap[] map = new MapboxMap[1];
        tab.mapView.getMapAsync(ready -> map[0] = ready);
        return map[0];
    }

    /** Taps the marker on the map, as a finger does where its pin is drawn. */
    private void tap(MapboxMap map, Marker marker) {
        PointF at = map.getProjection().toScreenLocation(marker.getPosition());
        float density = device.top().getResources().getDisplayMetrics().density;
        device.play(String.format(Locale.US, "tap:main_map_view@%.1f,%.1f", at.x / density, at.y / density), false);
    }

    /** Where the Map tab's markers are. */
    private String markers() {
        List<LatLng> places = new ArrayList<>();
        for (Marker marker : map().getMarkers()) {
            places.add(marker.getPosition());
        }
        return points(places);
    }

    private static String points(List<LatLng> points) {
        StringBuilder text = new StringBuilder();
        for (LatLng point : points) {
            text.append(String.format(Locale.US, " %.4f,%.4f", point.getLatitude(), point.getLongitude()));
        }
        return text.toString().trim();
    }

    @Test
    public void withEachMapServiceTheTabFindsARouteNearTheUserAndDrawsItsPoints() throws Exception {
        signInWithRouteMarkers();
        device.play("back", false);
        for (MapType service : MapType.values()) {
            // As the profile's map picker keeps it.
            InjectionHolder.INSTANCE.injector.getStorage().setMapService(service);
            device.play("tap:tab_me; tap:tab_map", false);
            MapboxMap map = map();
            assertEquals(60.2925, map.getCameraPosition().target.getLatitude(), 1e-6);
            assertEquals(24.5570, map.getCameraPosition().target.getLongitude(), 1e-6);
            assertEquals(1, map.getMarkers().size());

            tap(map, map.getMarkers().get(0));

            assertEquals(1, map.getPolylines().size());
            assertEquals(LAKE_LOOP, points(map.getPolylines().get(0).getPoints()));
        }
    }

    @Test
    public void theHeatmapPickedIsKeptAcrossARestartAndItsActivitiesRoutesAreSearched() throws Exception {
        signInWithRouteMarkers();
        device.play("back; tap:tab_map; tap:Heatmaps; tap:Cycling", false);
        assertEquals(SEASIDE_RIDE_START, markers());

        device = new Device();
        device.start(device.launchIntent(MainActivity.class.getName()));
        device.play("tap:tab_map", false);

        MapFragment tab = (MapFragment) ((MainActivity) device.top()).getSupportFragmentManager().findFragmentByTag("MapFragment");
        assertTrue(tab.mapView.getStyleUrl(), tab.mapView.getStyleUrl().endsWith("&selectedheatmap=Cycling"));
        assertEquals(SEASIDE_RIDE_START, markers());
        device.play("tap:Heatmaps", false);
        HeatmapMenuAdapter heatmaps = (HeatmapMenuAdapter) ((RecyclerView) device.top().findViewById(R.id.heatmap_recycler_view)).getAdapter();
        assertEquals("Cycling", heatmaps.items.get(heatmaps.selectedPosition).id);
    }
}
