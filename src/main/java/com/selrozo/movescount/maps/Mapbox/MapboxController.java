/*
 * Implements the map controller on a Mapbox map. It draws routes as polylines with start and end
 * markers, pads marker icons so they sit according to an anchor, animates the camera over
 * animationDurationMs, forwards map and marker taps, and keeps a stack of visible regions. The
 * constructor turns off rotation, loads the default style and caps zoom at 20, which matches
 * styleApplied starting false. Overlays are read back from the map itself, so clearOverlays and
 * removeMarker act on whatever the map currently holds.
 */
package com.selrozo.movescount.maps.Mapbox;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.mapbox.mapboxsdk.annotations.Annotation;
import com.mapbox.mapboxsdk.annotations.Icon;
import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.Polyline;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.geometry.VisibleRegion;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Projection;
import com.mapbox.mapboxsdk.maps.UiSettings;
import com.selrozo.movescount.HeatmapUrls;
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
import java.util.List;

public final class MapboxController extends AbstractMapController {
    private final MapboxMap map;

    public MapboxController(MapHost mapHost, MapboxMap map, MapIdsSource manager) {
        super(mapHost, manager);
        this.map = map;
        UiSettings set = this.map.getUiSettings();
        set.setRotateGesturesEnabled(false);
        this.map.setStyleUrl(HeatmapUrls.DEFAULT_STYLE_URL);
        this.map.setMaxZoom(20.0);
    }

    private final float lineWidth = 2.0F;

    @Override
    public final void placeMarker(MarkerData markers, int type, EnumSet<Anchor> anchors) {
        // The type argument is a drawable resource id; it is turned into a Mapbox icon so its
        // bitmap size can be measured.
        IconFactory mIconFactory = IconFactory.getInstance(this.context);
        Drawable iconDrawable = ContextCompat.getDrawable(this.context, type);
        Icon ic = mIconFactory.fromDrawable(iconDrawable);
        // Pad the icon bitmap so the marker's position ends up at the requested side of the icon
        int factorX = (anchors.contains(Anchor.LEFT) || anchors.contains(Anchor.RIGHT) ? 2 : 1) * ic.getBitmap().getWidth();
        int factorY = (anchors.contains(Anchor.TOP) || anchors.contains(Anchor.BOTTOM) ? 2 : 1) * ic.getBitmap().getHeight();
        // Example: a 40 by 60 icon with HCENTER and TOP gives factorX 40, factorY 120 and both
        // offsets 0, so the icon fills the top half of a 40 by 120 bitmap; with BOTTOM instead of
        // TOP, offsetY is 60 and the icon fills the bottom half.
        int offsetX = anchors.contains(Anchor.RIGHT) ? factorX / 2 : 0;
        int offsetY = anchors.contains(Anchor.BOTTOM) ? factorY / 2 : 0;
        Bitmap bitmap = Bitmap.createBitmap(factorX, factorY, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawBitmap(ic.getBitmap(), offsetX, offsetY, paint);
        Icon paddedIc = mIconFactory.fromBitmap(bitmap);
        this.map.addMarker(markers.toMarkerOptions().icon(paddedIc));
    }

    @Override
    public final void removeMarker(MarkerData markerData) {
        // Markers are matched by position, not identity: the first one within 0.001 degrees,
        // measured as a flat Euclidean distance on latitude and longitude, is removed and the loop
        // stops. Example: a marker at 10.0, 20.0 and data at 10.0005, 20.0005 give a d of about
        // 0.00071, so they match.
        List<Marker> l = this.map.getMarkers();
        for (Marker m : l) {
            LatLng pos1 = m.getPosition();
            LatLng pos2 = markerData.toMarkerOptions().getPosition();
            double d = Math.sqrt(Math.pow((pos1.getLatitude() - pos2.getLatitude()), 2.0) + Math.pow((pos1.getLongitude() - pos2.getLongitude()), 2.0));
            if (d <= 0.001) {
                this.map.removeMarker(m);
                break;
            }
        }
    }

    @Override
    public final void drawRoute(PolylineData polyData, int startType, int endType) {
        // The map is cleared first, so a route with null or empty points just empties the map and
        // leaves the camera where it is.
        this.clearOverlays();
        if (polyData.points == null || polyData.points.isEmpty()) {
            return;
        }
        MapboxMap map = this.map;
        PolylineOptions lo = new PolylineOptions()
                .color(polyData.color)
                .width(polyData.width);
        for (GeoPoint point : polyData.points) {
            lo.add(point.toMapboxLatLng());
        }
        map.addPolyline(lo.width(this.lineWidth));
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        // A type of 0 means no marker; both ends are placed with HCENTER and TOP padding at the
        // first and last route points.
        if (startType != 0) {
            this.addMarker(new GeoPoint(polyData.points.get(0).latitude, polyData.points.get(0).longitude), startType, EnumSet.of(Anchor.HCENTER, Anchor.TOP));
        }
        if (endType != 0) {
            this.addMarker(new GeoPoint(polyData.points.get(polyData.points.size() - 1).latitude, polyData.points.get(polyData.points.size() - 1).longitude), endType, EnumSet.of(Anchor.HCENTER, Anchor.TOP));
        }
        // The camera is fitted to the route, with padding 150, only when the route has four or
        // more points; shorter routes keep the current view.
        if (polyData.points.size() >= 4) {
            for (GeoPoint point : polyData.points) {
                boundsBuilder.include(point.toMapboxLatLng());
            }
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 150), this.animationDurationMs, null);
        }
    }

    @Override
    public final void moveToPoint(GeoPoint position) {
        Double zoom = AbstractMapController.DEFAULT_ZOOM;
        this.map.animateCamera(CameraUpdateFactory.newLatLngZoom(position.toMapboxLatLng(), zoom.floatValue()), this.animationDurationMs, null);
    }

    @Override
    public final void setTapListener(final MapTapListener listener) {
        // Map taps and marker taps both reach the same listener; a marker tap reports the marker's
        // own position.
        this.map.setOnMapClickListener(new MapboxMap.OnMapClickListener() {
            @Override
            public final void onMapClick(LatLng latLng) {
                listener.onTap(new GeoPoint(latLng));
            }
        });
        this.map.setOnMarkerClickListener(new MapboxMap.OnMarkerClickListener() {
            @Override
            public final boolean onMarkerClick(Marker marker) {
                listener.onTap(new GeoPoint(marker.getPosition()));
                // Returning false leaves the click unconsumed, so the map's default marker
                // handling still runs.
                return false;
            }
        });
    }

    @Override
    public final MapControls getControls() {
        // Each call wraps the map's UiSettings in a new MapboxControls, so changes made through
        // any of them reach the same map.
        return new MapboxControls(this.map.getUiSettings());
    }

    @Override
    public final MapCameraState getCameraState() {
        // Only the target position is copied; zoom, tilt and bearing stay at MapCameraState's
        // constants.
        MapCameraState state = new MapCameraState();
        state.position.latitude = this.map.getCameraPosition().target.getLatitude();
        state.position.longitude = this.map.getCameraPosition().target.getLongitude();
        state.position.altitude = this.map.getCameraPosition().target.getAltitude();
        return state;
    }

    /**
     * Stack of saved visible regions: captureRegion pushes the current one and restoreRegion pops
     * the latest, so nested captures restore in reverse order.
     */
    private final ArrayList<VisibleRegion> visibleRegions = new ArrayList<>();

    @Override
    public final void captureRegion() {
        this.visibleRegions.add(map.getProjection().getVisibleRegion());
    }

    @Override
    public final void restoreRegion() {
        // With nothing captured this does nothing; otherwise the bounds of the popped region are
        // fitted with no padding.
        if (!this.visibleRegions.isEmpty()) {
            VisibleRegion vr = this.visibleRegions.get(this.visibleRegions.size() - 1);
            this.visibleRegions.remove(this.visibleRegions.size() - 1);
            this.map.animateCamera(CameraUpdateFactory.newLatLngBounds(vr.latLngBounds, 0), this.animationDurationMs, null);
        }
    }

    private final int animationDurationMs = 2500;

    @Override
    public final void clearOverlays() {
        List<Polyline> lip = this.map.getPolylines();
        for (Polyline lo : lip) {
            this.map.removePolyline(lo);
        }
        List<Marker> l = this.map.getMarkers();
        for (Marker m : l) {
            this.map.removeMarker(m);
        }
        List<Annotation> ann = this.map.getAnnotations();
        for (Annotation annotation : ann) {
            this.map.removeAnnotation(annotation);
        }
    }

    @Override
    public final boolean supportsCameraHistory() {
        return true;
    }

    @Override
    public final void setStyle(String styleName) {
        // Works as a toggle: a first call with a non-null name applies that name's dark style and
        // sets styleApplied, and the next call, or any call with null, switches back to the
        // default style. Example: calling setStyle("a") twice ends on the default style.
        if (!this.styleApplied && styleName != null) {
            this.map.setStyleUrl(HeatmapUrls.getDarkStyleUrl(styleName));
            this.styleApplied = true;
        } else {
            this.map.setStyleUrl(HeatmapUrls.DEFAULT_STYLE_URL);
            this.styleApplied = false;
        }
    }

    @Override
    public final PointF toScreenPoint(GeoPoint position) {
        Projection proj = this.map.getProjection();
        return proj.toScreenLocation(position.toMapboxLatLng());
    }
}
