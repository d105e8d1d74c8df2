/*
 * Repeats one scenario for every MapType value. Each pass sets the map service in the app's
 * storage, starts MainActivity on a new Device, opens the first move of the Me tab and inspects
 * the map under map_container. The move, a four-point track, is saved only on the first pass, and
 * later passes open it from storage. For each service the map must hold one polyline with the
 * track's points in order, plus two markers at the track's first and last points.
 */
package com.selrozo.movescount.mainview.fragment;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.dagger.InjectionHolder;
import com.selrozo.movescount.host.Device;
import com.selrozo.movescount.mainview.activity.MainActivity;
import com.selrozo.movescount.maps.MapType;
import com.selrozo.movescount.model.MoveHeader;
import com.selrozo.movescount.model.MoveTrack;
import com.selrozo.movescount.model.MoveTrackPoint;
import com.selrozo.movescount.model.move.Move;

import java.util.List;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A move's details with each map service the app can pick: the move's track drawn on the map with
 * its points, and its start and end markers.
 */
@RunWith(RobolectricTestRunner.class)
public class MoveDetailsMapTest {

    /**
     * Latitude and longitude pairs in the order they are recorded, one minute apart.
     */
    private static final double[][] TRACK = {{60.2921, 24.5566}, {60.2960, 24.5641}, {60.3012, 24.5660}, {60.3043, 24.5580}};

    /**
     * Depth-first search for the first MapView, starting at the view itself; it returns null when
     * none is found, and a view that is not a ViewGroup has no children to search.
     */
    private static MapView mapView(View view) {
        if (view instanceof MapView) {
            return (MapView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            MapView found = mapView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void eachMapServiceDrawsTheMovesTrackInItsDetails() {
        DateTime start = DateTime.now().withTimeAtStartOfDay().minusDays(1).plusHours(17);
        for (MapType service : MapType.values()) {
            // The service is set before MainActivity starts on this pass.
            InjectionHolder.INSTANCE.injector.getStorage().setMapService(service);
            Device device = new Device();
            MainActivity main = (MainActivity) device.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
            // Only the first pass saves the move; the later passes rely on it still being stored
            // when they open moves_list#0.
            if (service == MapType.values()[0]) {
                MoveHeader header = new MoveHeader();
                header.LocalStartTime = start;
                header.ActivityID = 3;
                header.Duration = 1800.0;
                MoveTrack track = new MoveTrack();
                for (int i = 0; i < TRACK.length; i++) {
                    MoveTrackPoint point = new MoveTrackPoint();
                    point.LocalTime = start.plusMinutes(i);
                    point.Latitude = TRACK[i][0];
                    point.Longitude = TRACK[i][1];
                    track.addTrackPoint(point);
                }
                Move move = new Move();
                move.setHeader(header);
                move.setTrack(track);
                ((MeFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame)).moveHeaderStore.saveStored(move);
                device.settle();
            }
            device.play("tap:moves_list#0", false);

            MapboxMap[] shown = new MapboxMap[1];
            // shown[0] is read on the next line, so the map must be delivered before getMapAsync
            // returns.
            mapView(device.top().findViewById(R.id.map_container)).getMapAsync(map -> shown[0] = map);
            // The service name is the assertion message, so a failure says which map service drew
            // the wrong track.
            assertEquals(service.name(), 1, shown[0].getPolylines().size());
            List<LatLng> points = shown[0].getPolylines().get(0).getPoints();
            assertEquals(service.name(), TRACK.length, points.size());
            for (int i = 0; i < TRACK.length; i++) {
                assertEquals(TRACK[i][0], points.get(i).getLatitude(), 1e-6);
                assertEquals(TRACK[i][1], points.get(i).getLongitude(), 1e-6);
            }
            List<Marker> markers = shown[0].getMarkers();
            assertEquals(service.name(), 2, markers.size());
            // The start marker sits on the first point and the end marker on the last, index
            // TRACK.length - 1 = 3.
            assertEquals(points.get(0), markers.get(0).getPosition());
            assertEquals(points.get(TRACK.length - 1), markers.get(1).getPosition());
        }
    }
}
