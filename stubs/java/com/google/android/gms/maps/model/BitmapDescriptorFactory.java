/*
 * Stand-in for the marker images of Google Play services' maps API (play-services-maps 17.0.0),
 * which the real one makes in the Google Play services app.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image);
    }
}
