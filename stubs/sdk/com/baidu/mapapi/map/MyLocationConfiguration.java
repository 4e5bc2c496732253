// Stand-in for the Baidu Map SDK's my-location layer settings
// (com.baidu.mapapi.map.MyLocationConfiguration): display mode, direction shown, and the icon.
package com.baidu.mapapi.map;

public final class MyLocationConfiguration {

    private final LocationMode locationMode;
    private final boolean enableDirection;
    private final BitmapDescriptor customMarker;

    public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
        this.locationMode = mode;
        this.enableDirection = enableDirection;
        this.customMarker = customMarker;
    }

    public enum LocationMode {
        NORMAL
    }
}
