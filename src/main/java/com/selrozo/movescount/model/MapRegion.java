/*
 * Describes one offline map region: name, description, a four-corner bounding box, zoom addition,
 * download state, base map and layer type, slider position and default position. The update time
 * and UUID are fixed when the object is built and have no setters. The whole object goes to and
 * from JSON with Gson, and this is how Maps stores it.
 */
package com.selrozo.movescount.model;

import com.google.api.client.util.DateTime;
import com.google.gson.Gson;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.selrozo.movescount.maps.GeoPointWithZoom;

import java.util.UUID;

public class MapRegion {

    private static final String TAG = "MapRegion";

    public enum MapRegionState {
        READY,
        DOWNLOADING,
        PENDING,
        DISCARDED,
        ERROR
    }

    public enum BaseMapType {
        TOPOGRAPHY,
        COLOR_MAP
    }

    private String          mName = "";
    private String          mDescription = "";
    /**
     * A Google API client DateTime, not Joda, taken at construction time.
     */
    private final DateTime  mUpdateTime = new DateTime(System.currentTimeMillis());
    private int             mId = 0;
    private int             mSize = 0;
    /**
     * Random for each new instance.
     */
    private final UUID      mPrivateUUID = UUID.randomUUID();
    private int             mZoomAddition = 0;
    private final boolean   mIsROI;
    private final boolean   mImmutable;
    private MapRegionState  mState;
    /**
     * Always an array of four. setBoundingBox copies into it and never replaces it.
     */
    private final LatLng[]  mBoundingBox;
    private final BaseMapType mBaseMapType;
    // layer type
    private final String    mMapLayerType;
    // min = 0, max = 20
    public static final int MIN_ZOOM = 0;
    public static final int MAX_ZOOM = 20;

    private int mExactSliderPosition;

    private GeoPointWithZoom mDefaultPositionAndZoom;

    public MapRegion() {

        mIsROI              = false;
        mImmutable          = false;
        mState              = MapRegionState.PENDING;
        mBoundingBox        = new LatLng[4];
        mDefaultPositionAndZoom = new GeoPointWithZoom();
        mBaseMapType        = BaseMapType.COLOR_MAP;
        mMapLayerType       = "mapbox_streets";
        mExactSliderPosition = 0;
    }

    public final String getName() {
        return mName;
    }

    public final String getDescription() {
        return mDescription;
    }

    public final DateTime getUpdateTime() {
        return mUpdateTime;
    }

    public final int getId() {
        return mId;
    }

    public final int getSize() {
        return mSize;
    }

    public final UUID getUUID() {
        return mPrivateUUID;
    }

    public final int getZoomAddition() {
        return mZoomAddition;
    }

    public final MapRegionState getState() {
        return mState;
    }

    /**
     * Returns the internal array itself, so a caller's writes change this region.
     */
    public final LatLng[] getBoundingBox() {
        return mBoundingBox;
    }

    public final GeoPointWithZoom getDefaultPositionAndZoom() {
        return mDefaultPositionAndZoom;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setDescription(String description) {
        mDescription = description;
    }


    public void setId(int id) {
        mId = id;
    }

    public void setSize(int size) {
        mSize = size;
    }

    /**
     * Accepts 0 to 20 inclusive. For example, 20 is stored, while 21 or -1 returns false and keeps
     * the old value.
     */
    public boolean setZoomAddition(int zoom) {
        boolean hasSuccess = false;
        // check zoom level
        hasSuccess = zoom >= MIN_ZOOM && zoom <= MAX_ZOOM;
        if (hasSuccess) {
            mZoomAddition = zoom;
        }
        return hasSuccess;
    }

    public void setState(MapRegionState state) {
        mState = state;
    }

    /**
     * Needs exactly four corners. Copying into the existing array means earlier getBoundingBox
     * references see the new values. A null box or a wrong length leaves it unchanged.
     */
    public boolean setBoundingBox(LatLng[] box) {
        boolean hasSuccess = false;

        if (box != null && box.length == 4) {
            System.arraycopy(box, 0, mBoundingBox, 0, box.length);
            hasSuccess = true;
        }

        return hasSuccess;
    }

    public void setExactSliderPosition(int position) {
        mExactSliderPosition = position;
    }

    public final int getExactSliderPosition() {
        new StringBuilder("getExactSliderPosition: ").append(mExactSliderPosition);
        return mExactSliderPosition;
    }

    public void setDefaultPositionAndZoom(GeoPointWithZoom position) {
        new StringBuilder("setDefaultPositionAndZoom: ").append(position);
        mDefaultPositionAndZoom = position;
    }

    public final String toJson() {
        Gson gson = new Gson();
        // Gson writes the instance fields and leaves out the static ones.
        return gson.toJson(this);
    }

    public static MapRegion fromJson(String jsonString) {
        Gson gson = new Gson();
        return gson.fromJson(jsonString, MapRegion.class);
    }
}
