/*
 * Holds a latitude and longitude as nullable Float objects, exposed through getters only.
 */
package com.selrozo.movescount.model.sml;

public class SmlCoordinates {

    private Float Latitude;
    private Float Longitude;

    public Float getLatitude() {
        return Latitude;
    }

    public Float getLongitude() {
        return Longitude;
    }

}
