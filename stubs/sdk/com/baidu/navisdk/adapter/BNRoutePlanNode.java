// Stand-in for the Baidu navigation SDK's route point (com.baidu.navisdk.adapter.BNRoutePlanNode):
// longitude, latitude and a name (the description and coordinate system it is given are not kept).
package com.baidu.navisdk.adapter;

import java.io.Serializable;

public class BNRoutePlanNode implements Serializable {

    private static final long serialVersionUID = 1L;

    private final double longitude;
    private final double latitude;
    private final String name;

    public BNRoutePlanNode(double longitude, double latitude, String name, String description,
                           CoordinateType coordinateType) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.name = name;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getName() {
        return name;
    }

    public enum CoordinateType {
        BD09LL,
        WGS84
    }
}
