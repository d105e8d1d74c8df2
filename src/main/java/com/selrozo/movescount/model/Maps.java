/*
 * Keeps an ordered list of MapRegion objects plus total and usable space figures. It saves all of
 * it as one JSON file in app-private storage. fromDisk reads and parses that file, and any failure
 * gives an empty collection. toDisk overwrites it. removeAt renumbers region ids to match their
 * positions. The other mutators leave ids as they are. Index errors are caught and reported
 * through the return value rather than thrown.
 */
package com.selrozo.movescount.model;

import android.content.Context;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class Maps {

    private static final String TAG = "Offline Maps Collection";

    /* constructor */
    public Maps() {
        mTotalSpace = 0;
        mUsableSpace = 0;
        mMapRegions = new ArrayList<>();
    }
    // Private method

    private void recalculateIds () {
        if (mMapRegions != null) {
            for (int i = 0; i < mMapRegions.size(); i++) {
                MapRegion region = mMapRegions.get(i);
                if (region != null) {
                    region.setId(i);
                    mMapRegions.set(i, region);
                }
            }
        }
    }

    // method
    public void setTotalSpace(int space) {
        mTotalSpace = space;
    }

    public void setUsableSpace(int space) {
        mUsableSpace = space;
    }

    public final int getTotalSpace() {
        return mTotalSpace;
    }

    public final int getUsableSpace() {
        return mUsableSpace;
    }

    public final List<MapRegion> getMapRegions () {
        return mMapRegions;
    }

    public final int size () {
        return mMapRegions.size();
    }

    /**
     * Returns -1 for a null region or one not in the list.
     */
    public int indexOf (MapRegion region) {
        int index = -1;

        if (mMapRegions != null && region != null) {
            index = mMapRegions.indexOf(region);
        }

        return index;
    }

    /**
     * An out-of-range position is caught, so the result is null and ids stay as they were.
     */
    public MapRegion removeAt (int position) {
        MapRegion removedRegion = null;

        if (mMapRegions != null) {
            try {
                removedRegion = mMapRegions.remove(position);
                recalculateIds();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return removedRegion;
    }

    public final boolean contains (MapRegion region) {
        boolean hasRegion = false;

        if (mMapRegions != null && region != null) {
            hasRegion = mMapRegions.contains(region);
        }

        return hasRegion;
    }

    /**
     * Duplicates are found with equals. MapRegion does not override it, so only the same instance
     * counts as a duplicate. The added region's id is not assigned here.
     */
    public boolean add (MapRegion region) {
        boolean hasSuccess = false;

        // no duplicates
        if (mMapRegions != null && region != null && !contains(region)) {
            hasSuccess = mMapRegions.add(region);
        }

        return hasSuccess;
    }

    /**
     * Unlike removeAt, this does not renumber the remaining ids.
     */
    public boolean remove (MapRegion region) {
        boolean hasSuccess = false;

        if (mMapRegions != null && region != null) {
            hasSuccess = mMapRegions.remove(region);
        }

        return hasSuccess;
    }

    /**
     * Returns null for an out-of-range position instead of throwing.
     */
    public MapRegion get (int position) {
        MapRegion region = null;

        if (mMapRegions != null) {
            try {
                region = mMapRegions.get(position);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }

        return region;
    }

    /**
     * True only when a non-null region was at that position and got replaced. An out-of-range
     * position returns false.
     */
    public boolean set (int position, MapRegion region) {
        boolean hasSuccess = false;

        if (mMapRegions != null && region != null) {
            try {
                hasSuccess = (mMapRegions.set(position, region) != null);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }

        return hasSuccess;
    }

    public final String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public static Maps fromJson(String jsonString) {
        Gson gson = new Gson();
        return gson.fromJson(jsonString, Maps.class);
    }

    /**
     * A missing file, an I/O error, or any other exception during the read gives a new empty Maps.
     */
    public static Maps fromDisk(Context context) {

        Maps result = null;

        // Must match the name used by toDisk.
        final String MAPS_FILENAME = "selrozo_offline_map_regions.json";
        try {
            FileInputStream inputStream = context.openFileInput(MAPS_FILENAME);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

            String receiveString;
            StringBuilder stringBuilder = new StringBuilder();

            // readLine drops the line breaks, which is harmless for JSON whitespace.
            while ( (receiveString = bufferedReader.readLine() ) != null ) {
                stringBuilder.append(receiveString);
            }

            bufferedReader.close();
            inputStream.close();

            new StringBuilder("File contents: ").append((Object) stringBuilder);

            return fromJson(stringBuilder.toString());
        }
        catch (Exception e) {
            e.printStackTrace();
            // if error, return empty;
            result = new Maps();
        }

        return result;
    }

    public boolean toDisk (Context context) {

        boolean result = false;

        if (context != null) {
            String mapsInJSON = toJson();
            final String MAPS_FILENAME = "selrozo_offline_map_regions.json";
            try {
                // MODE_PRIVATE replaces any earlier file. getBytes uses the platform default
                // charset.
                FileOutputStream fout = context.openFileOutput(MAPS_FILENAME, Context.MODE_PRIVATE);
                fout.write(mapsInJSON.getBytes());
                fout.close();
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * These field names become the JSON keys written by toJson and read by fromJson.
     */
    private final ArrayList<MapRegion> mMapRegions;
    private int mTotalSpace;
    private int mUsableSpace;
}
