// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.BaiduMap). No map tiles can be had here:
// the map keeps its type, camera, my-location data and overlays, and draws nothing.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    private int mMapType = MAP_TYPE_NORMAL;
    private boolean mMyLocationEnabled;
    private MyLocationConfiguration mMyLocationConfiguration;
    private MyLocationData mMyLocationData;
    private LatLng mTarget;
    private float mZoom = 12f;
    private float mOverlook;
    private final List<MarkerOptions> mOverlays = new ArrayList<>();
    private final UiSettings mUiSettings = new UiSettings();
    private OnMapClickListener mMapClickListener;

    BaiduMap() {
    }

    public void setMapType(int type) {
        mMapType = type;
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    public void setMyLocationConfiguration(MyLocationConfiguration configuration) {
        mMyLocationConfiguration = configuration;
    }

    public void setMyLocationData(MyLocationData data) {
        mMyLocationData = data;
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (update.mStatus != null) {
            mOverlook = update.mStatus.overlook;
        }
        if (update.mTarget != null) {
            mTarget = update.mTarget;
        }
        if (!Float.isNaN(update.mZoom)) {
            mZoom = update.mZoom;
        }
    }

    /**
     * Applies the change at once with no animation, unlike the SDK, which animates the camera.
     */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public void clear() {
        mOverlays.clear();
    }

    public void addOverlay(MarkerOptions options) {
        mOverlays.add(options);
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    /**
     * The listener is stored but never called, since no touches reach a map in this stub.
     */
    public void setOnMapClickListener(OnMapClickListener listener) {
        mMapClickListener = listener;
    }
}
