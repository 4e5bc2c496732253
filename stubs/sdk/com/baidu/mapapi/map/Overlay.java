// Stand-in for the Baidu Map SDK's overlay base (com.baidu.mapapi.map.Overlay): something
// BaiduMap.addOverlay put on the map.
package com.baidu.mapapi.map;

/**
 * Unlike the real Overlay, this has no remove() or setVisible(), so an overlay leaves the map only
 * through BaiduMap.clear().
 */
public abstract class Overlay {

    Overlay() {
    }
}
