/*
 * Stand-in for the account manager of the Mapbox Android SDK 4.2.2. The real start() also starts
 * the SDK's telemetry, which reports map use to Mapbox's servers; there is no such server here, so
 * this one only keeps the access token for the map views.
 */
package com.mapbox.mapboxsdk;

import android.content.Context;

import com.mapbox.mapboxsdk.exceptions.MapboxAccountManagerNotStartedException;

public class MapboxAccountManager {

    private static MapboxAccountManager mapboxAccountManager;

    private final String accessToken;

    private MapboxAccountManager(String accessToken) {
        this.accessToken = accessToken;
    }

    public static MapboxAccountManager start(Context context, String accessToken) {
        if (mapboxAccountManager == null) {
            mapboxAccountManager = new MapboxAccountManager(accessToken);
        }
        return mapboxAccountManager;
    }

    public static MapboxAccountManager getInstance() {
        if (mapboxAccountManager == null) {
            throw new MapboxAccountManagerNotStartedException();
        }
        return mapboxAccountManager;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
