/*
 * STAND-IN for the Baidu location SDK, which is not served here: the listener a LocationClient
 * hands its fixes to.
 */
package com.baidu.location;

public abstract class BDAbstractLocationListener {

    public abstract void onReceiveLocation(BDLocation location);
}
