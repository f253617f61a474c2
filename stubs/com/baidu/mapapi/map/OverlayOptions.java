/*
 * STAND-IN for the Baidu map SDK, which is not served here: base type of what can be added to a
 * map with BaiduMap.addOverlay.
 */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
