// Stand-in for the Baidu Map SDK's camera change (com.baidu.mapapi.map.MapStatusUpdate): the new
// centre and/or zoom; a part left null keeps the map's current value.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdate {

    final LatLng target;
    final Float zoom;

    MapStatusUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
