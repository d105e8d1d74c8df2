/*
 * Stand-in for a tile overlay of Google Play services' maps API (play-services-maps 17.0.0), whose
 * tiles the Google Play services app draws: this one keeps whether it shows, which the stand-in
 * map view tells, and leaves that view's overlays when removed.
 */
package com.google.android.gms.maps.model;

import android.view.View;

public final class TileOverlay {

    private final View view;
    private boolean visible;

    public TileOverlay(TileOverlayOptions options, View view) {
        this.view = view;
        this.visible = options.isVisible();
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
        view.invalidate();
    }

    public final boolean isVisible() {
        return visible;
    }

    public final void remove() {
        ((com.google.android.gms.maps.MapView) view).tileOverlays.remove(this);
        view.invalidate();
    }
}
