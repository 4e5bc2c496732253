// Stand-in for the Baidu Map SDK's my-location point (com.baidu.mapapi.map.MyLocationData): the
// position the app shows as the user's, with its accuracy and heading. The stand-in map draws no
// my-location layer, so the builder takes the values and keeps none.
package com.baidu.mapapi.map;

public final class MyLocationData {

    MyLocationData() {
    }

    public static final class Builder {

        public Builder accuracy(float accuracy) {
            return this;
        }

        public Builder direction(float direction) {
            return this;
        }

        public Builder latitude(double latitude) {
            return this;
        }

        public Builder longitude(double longitude) {
            return this;
        }

        public MyLocationData build() {
            return new MyLocationData();
        }
    }
}
