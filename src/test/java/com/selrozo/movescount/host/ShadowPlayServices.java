package com.selrozo.movescount.host;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtilLight;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The phone's Google Play services app, which the app asks for before it shows a map
 * (util/MapsHelper): it is installed and current, as on a phone with Google's apps. Robolectric's
 * device has none. Registered in robolectric.properties, which has the library's package
 * instrumented.
 */
@Implements(GooglePlayServicesUtilLight.class)
public class ShadowPlayServices {

    @Implementation
    protected static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
