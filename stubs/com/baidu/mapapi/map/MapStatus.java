/*
 * STAND-IN for the Baidu map SDK, which is not served here: a map state (centre and zoom level).
 * A value left unset in the Builder stays null and keeps the map's current value when applied.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatus {

    final LatLng target;
    final Float zoom;

    MapStatus(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    public static class Builder {
        private LatLng target;
        private Float zoom;

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        /**
         * Here target always stays null, because this Builder lacks Baidu's target(LatLng).
         */
        public MapStatus build() {
            return new MapStatus(target, zoom);
        }
    }
}
