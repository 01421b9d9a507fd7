/*
 * Shows a location passed in the intent as a marker on a Baidu map and zooms to it, once location
 * permissions are granted. onCreate splits the "location" extra into longitude and latitude.
 * showLocMap then either calls startLoc at once or requests permissions, and
 * onRequestPermissionsResult calls startLoc when the grant arrives. startLoc enables the
 * my-location layer, starts a LocationClient and places the marker at the passed point, and
 * onDestroy stops that client and the map view. Tapping anywhere on the map leaves the screen.
 */
package com.valvaren.leader.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.gyf.barlibrary.ImmersionBar;
import com.valvaren.leader.qking.R;

/**
 * 在地图上查看传入的位置
 */
public class MapViewZoomActivity extends AppCompatActivity {
    /**
     * Holds the "location" extra split on commas. Index 0 is read as longitude and index 1 as
     * latitude, so the extra must look like "116.40,39.91", with at least two numeric parts, for
     * startLoc to parse it.
     */
    private String[] loc;
    private final static int BAIDU_READ_PHONE_STATE = 100;//权限申请
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private LocationClient mLocClient;
    /**
     * Only the first startLoc call centers and zooms the camera on the point, because that call
     * sets this to false.
     */
    boolean isFirstLoc = true; // 是否首次定位

    private MyLocationConfiguration.LocationMode mCurrentMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this).init();
        setContentView(R.layout.act_map_zoom);
        loc = getIntent().getStringExtra("location").split(",");
        mMapView = findViewById(R.id.mapview_zoom);
        mBaiduMap = mMapView.getMap();
        // onResume runs after onCreate and sets the normal map type, so this satellite setting is
        // replaced before the map is seen.
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
        showLocMap();
        // Any tap on plain map area acts like the back button. Taps on a point of interest return
        // false and are left to the map.
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                onBackPressed();
            }

            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                return false;
            }
        });
    }

    public void showLocMap() {
        // Locating starts at once only if all three permissions are already granted. If any one is
        // missing, all three are requested together under code 100, and startLoc waits for
        // onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION
                            , Manifest.permission.ACCESS_FINE_LOCATION
                            , Manifest.permission.READ_PHONE_STATE},
                    BAIDU_READ_PHONE_STATE);
        } else {
            startLoc();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case BAIDU_READ_PHONE_STATE:
                // Only the first entry decides, which is coarse location in the requested order.
                // If it is granted, locating starts even if the other two were denied. An empty
                // result array shows the failure toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startLoc();
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.kk_failed_to_location), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    private void startLoc() {
        mBaiduMap.setMyLocationEnabled(true);
        mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
        // The custom marker image replaces the default location dot in the my-location layer.
        BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory.fromResource(R.mipmap.bd_icon_mark);
        MyLocationConfiguration config = new MyLocationConfiguration(mCurrentMode, true, mCurrentMarker, 15, 15);
        mBaiduMap.setMyLocationConfiguration(config);
        MapStatus.Builder builder = new MapStatus.Builder();
        // Overlook 0 keeps the map flat, with no tilt, before the camera moves below.
        builder.overlook(0);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        // The client is created only here, so mLocClient stays null if permission is never
        // granted, and onDestroy checks for that.
        mLocClient = new LocationClient(this);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true); // 打开 GPS
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setScanSpan(1000); // 每 1s 更新一次位置
        mLocClient.setLocOption(option);
        mLocClient.start();
        // The marker comes from the passed coordinates, not from a device fix. A fresh BDLocation
        // supplies only the accuracy radius, and latitude and longitude are parsed from loc. For
        // example, "116.40,39.91" puts the marker at latitude 39.91 and longitude 116.40.
        BDLocation mCurrentLocation = new BDLocation();
        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(mCurrentLocation.getRadius())
                .latitude(Double.valueOf(loc[1])).longitude(Double.valueOf(loc[0]))
                .build();
        mBaiduMap.setMyLocationData(locData);
        if (isFirstLoc) {
            isFirstLoc = false;
            LatLng ll = new LatLng(Double.valueOf(loc[1]), Double.valueOf(loc[0]));
            MapStatus.Builder builder1 = new MapStatus.Builder();
            builder1.target(ll).zoom(18.0f);
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder1.build()));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
        // The map is fetched again and set to the normal type on every return to the foreground.
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
    }

    @Override
    protected void onDestroy() {
        // The location layer is turned off and the client stopped while the map still exists. The
        // map view is destroyed last and its field cleared.
        mBaiduMap.setMyLocationEnabled(false);
        if (mLocClient != null) {
            mLocClient.stop();
        }
        mMapView.onDestroy();
        mMapView = null;
        ImmersionBar.with(this).destroy();
        super.onDestroy();
    }
}
