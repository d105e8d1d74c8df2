/*
 * Stand-in for a polyline of the AMap 2D SDK (com.amap.api:map2d 5.2.0): the line itself lives on
 * the plain stand-in map (see AMap), and the app keeps no hold of it.
 */
package com.amap.api.maps2d.model;

public final class Polyline {
}
