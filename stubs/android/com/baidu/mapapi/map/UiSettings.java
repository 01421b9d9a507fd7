// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.UiSettings): gesture switches.
package com.baidu.mapapi.map;

public class UiSettings {
    private boolean mOverlookingGesturesEnabled = true;

    public void setOverlookingGesturesEnabled(boolean enabled) {
        mOverlookingGesturesEnabled = enabled;
    }
}
