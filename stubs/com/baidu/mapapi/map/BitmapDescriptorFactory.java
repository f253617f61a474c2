/*
 * STAND-IN for the Baidu map SDK, which is not served here: makes marker icons from drawable
 * resources.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
