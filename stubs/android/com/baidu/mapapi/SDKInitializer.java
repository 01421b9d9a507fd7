// Stand-in for the Baidu map SDK (com.baidu.mapapi.SDKInitializer). There is no map service
// here, so initialising has nothing to do.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void initialize(Context context) {
    }
}
