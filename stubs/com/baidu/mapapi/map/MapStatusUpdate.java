/*
 * STAND-IN for the Baidu map SDK, which is not served here: a change of map state, applied with
 * BaiduMap.setMapStatus.
 */
package com.baidu.mapapi.map;

public class MapStatusUpdate {

    final MapStatus status;

    MapStatusUpdate(MapStatus status) {
        this.status = status;
    }
}
