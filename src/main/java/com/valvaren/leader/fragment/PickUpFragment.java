/*
 * Shows the pickup store for a coupon on a Baidu map, with its name and address and buttons to
 * dial support or open the QR-code screen. initView reads the coupon passed through newInstance,
 * takes the store coordinates from its "latitude" string and fills the labels. From Android M on
 * it asks for the location and phone-state permissions first, and startLoc runs only once all of
 * them are granted. startLoc turns on the location layer, starts a LocationClient and draws the
 * location marker at the coupon's coordinates. The fragment's lifecycle calls are passed on to the
 * MapView.
 */
package com.valvaren.leader.fragment;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.valvaren.leader.base.BaseFrag;
import com.valvaren.leader.obj.KkCouponMessage;
import com.valvaren.leader.obj.MsgEvent;
import com.valvaren.leader.qking.R;
import com.valvaren.leader.qrcode.QrCodeActivity;
import com.valvaren.leader.utils.Util;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PickUpFragment extends BaseFrag implements View.OnClickListener {

    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private LocationClient mLocClient;
    /**
     * Only the first startLoc call moves the camera to the coordinates; later calls leave the view
     * where the user put it.
     */
    private boolean isFirstLoc = true;// 是否为初始定位
    private MyLocationConfiguration.LocationMode mCurrentMode;
    private KkCouponMessage mCouponMessage;
    private TextView mSeller;
    private TextView mSellerAddress;
    /**
     * Kept in a field so the list item click can dismiss the dialog that contains it.
     */
    private AlertDialog phoneAlertDialog;
    /**
     * Holds the two parts of the coupon's "latitude" string after it is split on a comma: latitude
     * first, then longitude.
     */
    private String[] locations;
    private String clubName;
    private String address;
    private String supportPhone;
    private final static String COUPON_KEY = "couponMessage";
    /**
     * Filled from the coupon's coordinates rather than from location fixes; startLoc reads it to
     * place the marker.
     */
    private BDLocation location;
    /**
     * Request code for the permission request; onRequestPermissionsResult ignores results with any
     * other code.
     */
    private final static int BAIDU_READ_PHONE_STATE = 100;

    @Override
    protected int getLayoutId() {
        return R.layout.frag_pick_up;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // The coupon comes from the arguments bundle written by newInstance under COUPON_KEY.
        mCouponMessage = (KkCouponMessage) getArguments().getSerializable(COUPON_KEY);
       if( mCouponMessage != null ){
           supportPhone = mCouponMessage.getSupportPhone();
           address = mCouponMessage.getAddress();
           // The coordinate string must have the form "lat,lng". For example, "30.52,114.31" gives
           // locations {"30.52","114.31"}.
           locations = mCouponMessage.getLatitude().split("\\,");
           clubName = mCouponMessage.getClubName();
       }
        location = new BDLocation();
        mMapView = (MapView) view.findViewById(R.id.kk_coupon_mapview);
        mMapView.onResume();
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);

        mSeller = (TextView) view.findViewById(R.id.kk_coupoon_name_seller);
        mSellerAddress = (TextView) view.findViewById(R.id.kk_coupon_address_seller);
        view.findViewById(R.id.kk_coupon_dail_layout).setOnClickListener(this);
        view.findViewById(R.id.kk_coupon_use_btn).setOnClickListener(this);
        // The values are parsed as Float, which keeps about seven significant digits, and then
        // widened to the double that BDLocation stores.
        location.setLatitude(Float.valueOf(locations[0]).floatValue());
        location.setLongitude(Float.valueOf(locations[1]).floatValue());
        // Runtime permissions exist only from Android M on. Older versions start location at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            showLocMap();
        } else {
            startLoc();
        }

        if (!TextUtils.isEmpty(address)) {
            mSellerAddress.setText(address);
        }
        if (!TextUtils.isEmpty(clubName)) {
            mSeller.setText(clubName);
        }
    }


    /**
     * If any of the three permissions is missing, all three are requested and startLoc waits for
     * the result callback.
     */
    public void showLocMap() {
        // 申请权限
        if ((ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                || (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                || (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)) {
            //动态申请
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE}, BAIDU_READ_PHONE_STATE);
            return;
        } else {
            startLoc();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array means the request was interrupted, so nothing is started.
        if (requestCode != BAIDU_READ_PHONE_STATE || grantResults.length == 0) {
            return;
        }
        // Location starts only when every requested permission was granted. Otherwise the map
        // stays up without the location layer.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        startLoc();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mMapView != null) {
            mMapView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (mMapView != null) {
            mMapView.onPause();
        }
        super.onPause();
    }


    /**
     * Stops the location client, turns off the location layer, then destroys the map view. Setting
     * mMapView to null makes the onResume and onPause guards skip it.
     */
    @Override
    public void onDestroy() {
        // 退出时销毁定位
        if (mLocClient != null) {
            mLocClient.stop();
        }
        // 关闭定位图层
        if (mBaiduMap != null) {
            mBaiduMap.setMyLocationEnabled(false);
        }
        if (mMapView != null) {
            mMapView.onDestroy();
            mMapView = null;
        }
        super.onDestroy();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The dialog lists a single number, the coupon's support phone.
            case R.id.kk_coupon_dail_layout:
                // 弹出电话号码选择框
                showListAlertDialog(new String[]{supportPhone});
                break;
            case R.id.kk_coupon_use_btn:
                // 打开二维码界面
                startActivityForResult(new Intent(getActivity(), QrCodeActivity.class), 4);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Util.dealActivityResult(getActivity(), requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * 弹出列表
     */

    public void showListAlertDialog(final String[] items) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.kk_dial));
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                //关闭弹出列表
                phoneAlertDialog.dismiss();
                //调用系统拨号
                Intent intent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:" + items[which]));
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call itself.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        phoneAlertDialog = builder.create();
        phoneAlertDialog.show();
    }

    /**
     * Must run after mBaiduMap and location are set in initView, since it reads both.
     */
    private void startLoc() {
        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
        // 定位初始化
        mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
        BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory
                .fromResource(R.mipmap.bd_icon_mark);
        mBaiduMap
                .setMyLocationConfiguration(new MyLocationConfiguration(
                        mCurrentMode, true, mCurrentMarker));
        // 地图初始化
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.overlook(0);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        // 开启定位
        mLocClient = new LocationClient(getActivity());
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        //这里设置如果想要及时拿到数据就调的小一点
        option.setScanSpan(1000);
        mLocClient.setLocOption(option);
        mLocClient.start();
        // The marker's accuracy and position come from the coupon-derived location object, so it
        // sits on the store's coordinates.
        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(location.getRadius()).latitude(location.getLatitude())
                .longitude(location.getLongitude()).build();
        mBaiduMap.setMyLocationData(locData);
        // 是否首次定位
        if (isFirstLoc) {
            isFirstLoc = false;
            LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
            MapStatus.Builder builder2 = new MapStatus.Builder();
            // Centers the camera on the store at zoom 18, the first time only.
            builder2.target(ll).zoom(18.0f);
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder2.build()));
        }

    }


    /**
     * Stores the coupon in the arguments so that initView can read it back.
     */
    public static PickUpFragment newInstance(KkCouponMessage message) {
        Bundle args = new Bundle();
        args.putSerializable(COUPON_KEY, message);
        PickUpFragment fragment = new PickUpFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MsgEvent event) {

    }

}
