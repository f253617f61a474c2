/*
 * STAND-IN for the Baidu map SDK, which is not served here: the coordinate system names the app
 * hands to SDKInitializer.
 */
package com.baidu.mapapi;

public enum CoordType {
    BD09LL
}
