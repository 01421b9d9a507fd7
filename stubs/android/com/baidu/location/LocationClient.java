// Stand-in for the Baidu location SDK (com.baidu.location.LocationClient). There is no location
// service here: the client starts and stops, and never reports a fix.
package com.baidu.location;

import android.content.Context;

public class LocationClient {
    private LocationClientOption mOption;
    private boolean mStarted;

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public void start() {
        mStarted = true;
    }

    public void stop() {
        mStarted = false;
    }
}
