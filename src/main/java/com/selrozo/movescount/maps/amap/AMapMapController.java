/*
 * Drives an AMap 2D map for the app's map abstraction: placing and removing icon markers, drawing
 * routes with optional end markers, moving the camera, reporting taps and projecting points to the
 * screen. Placed markers are tracked by their MarkerData so they can be removed later, and
 * captured visible regions form a stack that restoreRegion unwinds from the most recent. setStyle
 * and clearOverlays leave the map unchanged, and supportsCameraHistory reports false.
 */
package com.selrozo.movescount.maps.amap;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.ContextCompat;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.PolylineOptions;
import com.amap.api.maps2d.model.VisibleRegion;
import com.selrozo.movescount.manager.MapIdsSource;
import com.selrozo.movescount.maps.AbstractMapController;
import com.selrozo.movescount.maps.GeoPoint;
import com.selrozo.movescount.maps.MapCameraState;
import com.selrozo.movescount.maps.MapControls;
import com.selrozo.movescount.maps.MapHost;
import com.selrozo.movescount.maps.MarkerData;
import com.selrozo.movescount.maps.PolylineData;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public final class AMapMapController extends AbstractMapController {

    private final AMap map;
    private final ArrayList<PolylineData> polylines = new ArrayList<>();
    private final ArrayList<VisibleRegion> visibleRegions = new ArrayList<>();
    /**
     * Keyed by MarkerData, so lookups depend on its equals and hashCode; placing the same data
     * again replaces the stored marker, and only the newest one stays removable through
     * removeMarker.
     */
    private Map<MarkerData, Marker> markers = new HashMap<>();

    public AMapMapController(MapHost mapHost, AMap map, MapIdsSource mapIdsSource) {
        super(mapHost, mapIdsSource);
        this.map = map;
    }

    @Override
    public void placeMarker(MarkerData markerData, int resDrawable, EnumSet<Anchor> anchor) {
        // The drawable must be a BitmapDrawable, or the cast throws ClassCastException.
        BitmapDrawable icon = (BitmapDrawable) ContextCompat.getDrawable(context, resDrawable);
        icon.invalidateSelf();
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(icon.getBitmap());
        // Anchors are fractions of the icon: x 0 is the left edge and 1 the right, y 0 the top and
        // 1 the bottom. For {HCENTER, BOTTOM} x stays 0.5 and y becomes 1.0, so the icon's bottom
        // centre sits on the point; if LEFT and RIGHT are both given, RIGHT wins with 1.0.
        float anchorX = 0.5f;
        if (anchor.contains(Anchor.LEFT))
            anchorX -= 0.5;
        if (anchor.contains(Anchor.RIGHT))
            anchorX = 1.0f;

        float anchorY = 0.5f;
        if (anchor.contains(Anchor.TOP))
            anchorY -= 0.5;
        if (anchor.contains(Anchor.BOTTOM))
            anchorY = 1.0f;

        // The later icon call replaces the one from markerData, so the marker shows the
        // resDrawable bitmap.
        Marker marker = map.addMarker(new MarkerOptions()
                .position(markerData.position.toAmapLatLng())
                .icon(markerData.amapIcon)
                .icon(bitmapDescriptor)
                .anchor(anchorX, anchorY));
        markers.put(markerData, marker);
    }

    @Override
    public void removeMarker(MarkerData markerData) {
        // Unknown data is ignored; otherwise the marker leaves the map first and then the table.
        if (markers.keySet().contains(markerData)) {
            markers.get(markerData).remove();
            markers.remove(markerData);
        }
    }

    @Override
    public void clearOverlays() {
    }

    @Override
    public void drawRoute(PolylineData polylineData, int startIcon, int endIcon) {
        polylines.add(polylineData);

        PolylineOptions polylineOptions = new PolylineOptions()
                .color(polylineData.color)
                .width(polylineData.width);

        for (GeoPoint geoPoint : polylineData.points) {
            polylineOptions.add(geoPoint.toAmapLatLng());
        }
        map.addPolyline(polylineOptions);

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // An icon id of 0 means no marker; any other id reads the first point, so the point list
        // must not be empty.
        if (startIcon != 0)
            addMarker(new GeoPoint(polylineData.points.get(0).latitude, polylineData.points.get(0).longitude), startIcon, EnumSet.of(Anchor.HCENTER, Anchor.BOTTOM));
        if (endIcon != 0)
            addMarker(new GeoPoint(polylineData.points.get(polylineData.points.size() - 1).latitude, polylineData.points.get(polylineData.points.size() - 1).longitude), endIcon, EnumSet.of(Anchor.HCENTER, Anchor.BOTTOM));

        for (GeoPoint geoPoint : polylineData.points) {
            builder.include(geoPoint.toAmapLatLng());
        }

        // The camera is fitted to the bounds of every route point with 150 pixels of padding.
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 150));
    }

    @Override
    public void moveToPoint(com.selrozo.movescount.maps.GeoPoint geoPoint) {
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(geoPoint.toAmapLatLng(), DEFAULT_ZOOM.floatValue()));
    }

    @Override
    public void setTapListener(final MapTapListener listener) {
        map.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                listener.onTap(new GeoPoint(latLng));
            }
        });

        map.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                listener.onTap(new GeoPoint(marker.getPosition()));
                // Returning false leaves the map's default marker-click handling in place after
                // the listener runs.
                return false;
            }
        });
    }

    @Override
    public boolean supportsCameraHistory() {
        return false;
    }

    @Override
    public void setStyle(String style) {
    }

    @Override
    public MapControls getControls() {
        return new AMapUiSettings(map.getUiSettings());
    }

    @Override
    public MapCameraState getCameraState() {
        return new MapCameraState(map.getCameraPosition());
    }

    @Override
    public PointF toScreenPoint(com.selrozo.movescount.maps.GeoPoint point) {
        Point centerPoint = map.getProjection().toScreenLocation(point.toAmapLatLng());
        // The integer pixel position is widened to a PointF.
        return new PointF(centerPoint.x, centerPoint.y);
    }

    @Override
    public void captureRegion() {
        // Each capture pushes onto a stack; for example, capturing A then B makes the next two
        // restores show B and then A.
        visibleRegions.add(map.getProjection().getVisibleRegion());
    }

    @Override
    public void restoreRegion() {
        // With nothing captured the camera stays put; otherwise the newest region is popped and
        // its bounds are shown with no padding.
        if (!visibleRegions.isEmpty()) {
            VisibleRegion visibleRegion = visibleRegions.get(visibleRegions.size() - 1);
            visibleRegions.remove(visibleRegions.size() - 1);
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(visibleRegion.latLngBounds, 0));
        }
    }
}
