/*
 * STAND-IN for the Baidu map SDK, which is not served here: a latitude/longitude pair (latitude
 * first, as the callers pass it).
 */
package com.baidu.mapapi.model;

public class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
