/*
 * Stand-in for a marker image of Google Play services' maps API (play-services-maps 17.0.0), whose
 * real one is a handle into the Google Play services app: this one holds the bitmap.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
