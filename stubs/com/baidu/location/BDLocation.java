/*
 * STAND-IN for the Baidu location SDK, which is not served here: one location fix. It holds the
 * values set on it (a test builds one and hands it to LocationClient.deliverLocation); a new one
 * has no fix type (0).
 */
package com.baidu.location;

public class BDLocation {

    /** Fix from satellites. */
    public static final int TypeGpsLocation = 61;
    /** Fix from the network. */
    public static final int TypeNetWorkLocation = 161;

    private int locType;
    private double latitude;
    private double longitude;
    private String city;

    public int getLocType() {
        return locType;
    }

    public void setLocType(int locType) {
        this.locType = locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
