// Stand-in for the Baidu location SDK (com.baidu.location.LocationClientOption).
package com.baidu.location;

/**
 * The stub only stores these values; nothing here reads them.
 */
public class LocationClientOption {
    private boolean mOpenGps;
    private int mScanSpan;
    private String mCoorType = "gcj02";

    public void setOpenGps(boolean openGps) {
        mOpenGps = openGps;
    }

    public void setScanSpan(int scanSpan) {
        mScanSpan = scanSpan;
    }

    public void setCoorType(String coorType) {
        mCoorType = coorType;
    }
}
