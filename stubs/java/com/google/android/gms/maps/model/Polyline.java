/*
 * Stand-in for a polyline of Google Play services' maps API (play-services-maps 17.0.0): the line
 * itself lives on the plain stand-in map (see GoogleMap), and the app keeps no hold of it.
 */
package com.google.android.gms.maps.model;

public final class Polyline {
}
