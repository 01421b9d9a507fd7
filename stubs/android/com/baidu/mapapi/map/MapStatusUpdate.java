// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.MapStatusUpdate): a change of the camera.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {
    final MapStatus mStatus;
    final LatLng mTarget;
    final float mZoom;

    MapStatusUpdate(MapStatus status, LatLng target, float zoom) {
        mStatus = status;
        mTarget = target;
        mZoom = zoom;
    }
}
