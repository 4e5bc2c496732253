// Stand-in for the Baidu Map SDK's my-location layer settings
// (com.baidu.mapapi.map.MyLocationConfiguration): display mode, direction shown and icon. The
// stand-in map draws no my-location layer, so they are not kept.
package com.baidu.mapapi.map;

public final class MyLocationConfiguration {

    public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
    }

    public enum LocationMode {
        NORMAL
    }
}
