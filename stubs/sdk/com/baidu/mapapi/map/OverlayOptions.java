// Stand-in for the Baidu Map SDK's overlay description (com.baidu.mapapi.map.OverlayOptions):
// BaiduMap.addOverlay turns it into the overlay it describes.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

    OverlayOptions() {
    }

    abstract Overlay createOverlay();
}
