/*
 * Checks the Map tab against a local backend shared by the whole class. Before each test the phone
 * gets every permission and a fixed location through system properties, then starts, signs in and
 * settles. The tests open the tab and read the Mapbox map's camera and location, or the map view's
 * style URL. The second test starts a new Device to check that the heatmap picked earlier is still
 * chosen.
 */
package com.selrozo.movescount.mainview.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.selrozo.movescount.adapter.HeatmapMenuAdapter;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.host.Device;
import com.selrozo.movescount.host.LocalBackendRule;
import com.selrozo.movescount.mainview.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The Map tab as its user plays it, with the phone's location on at Nuuksio: the map on her
 * location, and the heatmap she picks, kept across a restart.
 */
@RunWith(RobolectricTestRunner.class)
public class MapFragmentTest {

    /**
     * One local backend serves every test in the class; as a ClassRule it is started before the
     * first test and stopped after the last.
     */
    @ClassRule
    public static final LocalBackendRule server = new LocalBackendRule();

    private Device device;

    @Before
    public void aPhoneWithItsLocationOn() throws Exception {
        // Both properties are set before the Device starts, so they are in place when the app
        // comes up; clearTheSwitches removes them after each test.
        System.setProperty("app.permissions", "all");
        System.setProperty("app.location", "60.2925,24.5570");
        device = new Device();
        device.start(device.launchIntent(""));
        device.signIn("runner@example.com", "trail-2017");
        device.settle();
    }

    @After
    public void clearTheSwitches() {
        System.clearProperty("app.permissions");
        System.clearProperty("app.location");
    }

    private MapFragment tab() {
        // Casting device.top() needs MainActivity on top, and the fragment is looked up by its tag
        // MapFragment.
        return (MapFragment) ((MainActivity) device.top()).getSupportFragmentManager().findFragmentByTag("MapFragment");
    }

    @Test
    public void theTabShowsTheMapOnTheUsersLocation() {
        device.play("tap:tab_map", false);

        MapboxMap[] map = new MapboxMap[1];
        // map[0] is read on the next line, so getMapAsync must call back before it returns; the
        // one-element array lets the lambda set it.
        tab().mapView.getMapAsync(ready -> map[0] = ready);
        assertEquals(60.2925, map[0].getCameraPosition().target.getLatitude(), 1e-6);
        assertEquals(24.5570, map[0].getCameraPosition().target.getLongitude(), 1e-6);
        assertEquals(60.2925, map[0].getMyLocation().getLatitude(), 1e-6);
    }

    @Test
    public void theHeatmapPickedIsKeptAcrossARestart() {
        device.play("tap:tab_map; tap:Heatmaps; tap:Cycling", false);
        assertTrue(tab().mapView.getStyleUrl(), tab().mapView.getStyleUrl().endsWith("&selectedheatmap=Cycling"));

        // The new Device launches MainActivity directly without signing in again, so the Cycling
        // choice can only come from what the first run stored.
        device = new Device();
        device.start(device.launchIntent(MainActivity.class.getName()));
        device.play("tap:tab_map", false);

        assertTrue(tab().mapView.getStyleUrl(), tab().mapView.getStyleUrl().endsWith("&selectedheatmap=Cycling"));
        device.play("tap:Heatmaps", false);
        HeatmapMenuAdapter heatmaps = (HeatmapMenuAdapter) ((RecyclerView) device.top().findViewById(R.id.heatmap_recycler_view)).getAdapter();
        // selectedPosition indexes items, so this checks that the menu marks Cycling as the chosen
        // entry.
        assertEquals("Cycling", heatmaps.items.get(heatmaps.selectedPosition).id);
    }
}
