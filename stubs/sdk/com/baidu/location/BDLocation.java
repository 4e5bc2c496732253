// Stand-in for the Baidu location SDK's fix (com.baidu.location.BDLocation): position, how it was
// obtained (the loc type) and its accuracy radius in metres.
package com.baidu.location;

public class BDLocation {

    /** A fix worked out on the device without the network. */
    public static final int TypeOffLineLocation = 66;

    private final double latitude;
    private final double longitude;
    private final int locType;
    private final float radius;

    /**
     * Package-private, so only LocationClient makes fixes; the real BDLocation has a public
     * constructor and setters.
     */
    BDLocation(double latitude, double longitude, int locType, float radius) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.locType = locType;
        this.radius = radius;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getLocType() {
        return locType;
    }

    public float getRadius() {
        return radius;
    }
}
