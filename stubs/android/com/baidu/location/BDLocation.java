// Stand-in for the Baidu location SDK (com.baidu.location.BDLocation): a position fix.
package com.baidu.location;

public class BDLocation {
    private double mLatitude = Double.MIN_VALUE;
    private double mLongitude = Double.MIN_VALUE;
    private float mRadius;

    /**
     * This stub has no setter, so the radius stays 0.
     */
    public float getRadius() {
        return mRadius;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double latitude) {
        mLatitude = latitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(double longitude) {
        mLongitude = longitude;
    }
}
