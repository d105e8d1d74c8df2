/*
 * Holds one helper that checks whether Google Play services can be used. initialize must run
 * before getInstance, which otherwise throws IllegalStateException; each initialize call replaces
 * both the instance and the static context.
 */
package com.selrozo.movescount.util;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.selrozo.movescount.analytics.Analytics;

public class MapsHelper {
    public static final String TAG = "MapsHelper";

    private static MapsHelper INSTANCE = null;
    private static Context mContext;

    public static void initialize(Context context) {

        // Only the application context is kept, so the static field does not hold an Activity.
        INSTANCE = new MapsHelper(context.getApplicationContext());
    }

    public static MapsHelper getInstance() {
        if (INSTANCE == null) {
            throw new IllegalStateException("MapsHelper calling getInstance() without calling initialize() first!");
        }

        return INSTANCE;
    }

    public boolean isMapsAvailable() {
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
        // An outdated services version still counts as available; any other non-success status is
        // logged with device details and reported as unavailable.
        if (status == ConnectionResult.SUCCESS || status == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
            return true;

        } else {
            Analytics.logEventWithDeviceDetails("Google Play Services Not Available Error");
            return false;
        }
    }
    //private to disallow instantiation
    private MapsHelper(Context context) {
        mContext = context;
    }

}
