/*
 * STAND-IN for the Baidu map SDK, which is not served here: initialisation entry point. There is no
 * native map engine behind it and the stand-in map projects no coordinates, so both calls have
 * nothing to do.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static void initialize(Context context) {
    }

    public static void setCoordType(CoordType type) {
    }
}
