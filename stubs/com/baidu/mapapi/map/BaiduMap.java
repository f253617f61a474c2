/*
 * STAND-IN for the Baidu map SDK, which is not served here: the map controller of a MapView. It
 * keeps the current centre, zoom and the overlays added to it, and asks its view to redraw; there
 * are no map tiles.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    private final MapView view;
    LatLng target;
    float zoom = 12f;
    final List<OverlayOptions> overlays = new ArrayList<>();

    BaiduMap(MapView view) {
        this.view = view;
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (update.status.target != null) {
            target = update.status.target;
        }
        if (update.status.zoom != null) {
            zoom = update.status.zoom;
        }
        view.invalidate();
    }

    /**
     * This stub returns nothing, while Baidu's addOverlay returns the Overlay it added.
     */
    public void addOverlay(OverlayOptions options) {
        overlays.add(options);
        view.invalidate();
    }
}
