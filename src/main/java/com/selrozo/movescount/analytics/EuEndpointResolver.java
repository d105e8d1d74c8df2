/*
 * Redirects Appboy API requests by swapping only the host of each request URI, leaving scheme,
 * path and query unchanged.
 */
package com.selrozo.movescount.analytics;

import android.net.Uri;

public final class EuEndpointResolver implements com.appboy.IAppboyEndpointProvider {
    @Override
    public final Uri getApiEndpoint(Uri uri) {
        String host = "sdk.api.appboy.eu";
        return uri.buildUpon()
                .authority(host)
                .build();
    }
}
