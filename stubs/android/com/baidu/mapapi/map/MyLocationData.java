// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.MyLocationData): the position shown by
// the my-location layer.
package com.baidu.mapapi.map;

/**
 * The SDK's MyLocationData and its Builder also carry direction, speed and satellite count; this
 * stub keeps only accuracy and position.
 */
public class MyLocationData {
    public final float accuracy;
    public final double latitude;
    public final double longitude;

    MyLocationData(float accuracy, double latitude, double longitude) {
        this.accuracy = accuracy;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public static class Builder {
        private float mAccuracy;
        private double mLatitude;
        private double mLongitude;

        public Builder accuracy(float accuracy) {
            mAccuracy = accuracy;
            return this;
        }

        public Builder latitude(double latitude) {
            mLatitude = latitude;
            return this;
        }

        public Builder longitude(double longitude) {
            mLongitude = longitude;
            return this;
        }

        public MyLocationData build() {
            return new MyLocationData(mAccuracy, mLatitude, mLongitude);
        }
    }
}
