// Stand-in for the Baidu Map SDK's tapped map label (com.baidu.mapapi.map.MapPoi). The stand-in
// map draws no labels, so none is ever tapped; the type exists for OnMapClickListener.
package com.baidu.mapapi.map;

public final class MapPoi {

    private MapPoi() {
    }
}
