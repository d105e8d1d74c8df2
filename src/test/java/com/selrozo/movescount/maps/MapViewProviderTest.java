package com.selrozo.movescount.maps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.dagger.InjectionHolder;
import com.selrozo.movescount.storage.SettingsStore;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The maps of move details, recording and the full screen, with each map service the app can
 * pick: the service's map shown in a screen, and the track the app hands its controller drawn with
 * its points and its start and end markers.
 */
@RunWith(RobolectricTestRunner.class)
public class MapViewProviderTest {

    @Test
    public void eachMapServiceDrawsTheTrackAndMarkersItIsHanded() {
        SettingsStore settings = InjectionHolder.INSTANCE.injector.getStorage();
        for (MapType service : MapType.values()) {
            settings.setMapService(service);
            MapHost host = new MapViewProvider(RuntimeEnvironment.getApplication(), settings, null).createMapHost();
            Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
            screen.getFragmentManager().beginTransaction().add(android.R.id.content, host.getFragment(), "map").commit();
            host.onCreate();
            List<AbstractMapController> controllers = new ArrayList<>();
            host.requestController(controllers::add);
            shadowOf(Looper.getMainLooper()).idle();

            PolylineData track = new PolylineData();
            track.addPoint(new GeoPoint2(60.2921, 24.5566));
            track.addPoint(new GeoPoint2(60.2960, 24.5641));
            track.addPoint(new GeoPoint2(60.3012, 24.5660));
            track.addPoint(new GeoPoint2(60.3043, 24.5580));
            controllers.get(0).drawRoute(track, R.drawable.mappin_startoutdoor, R.drawable.mappin_endoutdoor);
            shadowOf(Looper.getMainLooper()).idle();

            List<MapboxMap> shown = new ArrayList<>();
            ((MapView) host.getFragment().getView()).getMapAsync(shown::add);
            MapboxMap map = shown.get(0);
            assertEquals(service.name(), 1, map.getPolylines().size());
            List<LatLng> points = map.getPolylines().get(0).getPoints();
            assertEquals(service.name(), 4, points.size());
            for (int i = 0; i < 4; i++) {
                assertEquals(track.points.get(i).latitude, points.get(i).getLatitude(), 1e-9);
                assertEquals(track.points.get(i).longitude, points.get(i).getLongitude(), 1e-9);
            }
            List<Marker> markers = map.getMarkers();
            assertEquals(service.name(), 2, markers.size());
            assertEquals(points.get(0), markers.get(0).getPosition());
            assertEquals(points.get(3), markers.get(1).getPosition());
        }
    }
}
