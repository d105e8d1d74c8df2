/*
 * Defines the map controller that each map backend subclasses. A host creates it, and callers then
 * use its abstract methods to draw routes and markers, move the camera, listen for taps, and save
 * or restore visible regions. The only concrete step is addMarker, which wraps a position in a
 * MarkerData and hands it to the backend's placeMarker. The styleApplied flag is shared state that
 * the Mapbox setStyle flips to track which style is showing.
 */
package com.selrozo.movescount.maps;

import android.content.Context;
import android.graphics.PointF;

import com.selrozo.movescount.manager.MapIdsSource;

import java.util.EnumSet;

public abstract class AbstractMapController {
    public abstract MapControls getControls();

    /**
     * Zoom level that moveToPoint always uses; the Mapbox controller converts it to a float for
     * the camera update.
     */
    public static final Double DEFAULT_ZOOM = 15.0;
    public int flags;
    public final Context context;
    private final MapIdsSource manager;
    protected MapHost host;
    public boolean styleApplied = false;

    public interface MapTapListener {
        void onTap(GeoPoint position);
    }

    public interface ControllerReadyListener {
        void onReady(AbstractMapController controller);
    }

    public abstract void clearOverlays();

    public abstract void moveToPoint(GeoPoint position);

    public enum Anchor {
        LEFT, RIGHT, HCENTER, TOP, BOTTOM, VCENTER
    }

    public abstract void placeMarker(MarkerData markers, int type, EnumSet<Anchor> anchors);

    public abstract void removeMarker(MarkerData markers);

    public abstract void setTapListener(AbstractMapController.MapTapListener tapListener);

    /**
     * The MarkerData carries only the position, so its icon fields stay null and type alone
     * decides the image; in the Mapbox controller, type is a drawable resource id.
     */
    public final void addMarker(GeoPoint position, int type, EnumSet<Anchor> anchors) {
        MarkerData m = new MarkerData();
        m.position = position;
        placeMarker(m, type, anchors);
    }

    public abstract void setStyle(String style);

    public abstract void drawRoute(PolylineData polyData, int startType, int endType);

    public abstract PointF toScreenPoint(GeoPoint position);

    public abstract boolean supportsCameraHistory();

    public abstract MapCameraState getCameraState();

    public abstract void captureRegion();

    public abstract void restoreRegion();

    public AbstractMapController(MapHost mapHost, MapIdsSource manager) {
        assert mapHost != null;
        this.host = mapHost;
        this.context = this.host.context;
        this.manager = manager;
    }
}
