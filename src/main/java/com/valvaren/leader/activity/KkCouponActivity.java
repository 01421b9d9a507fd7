package com.valvaren.leader.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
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
import com.valvaren.leader.http.OkHttpUtils;
import com.valvaren.leader.http.callback.FileCallBack;
import com.valvaren.leader.http.callback.StringCallback;
import com.valvaren.leader.model.bean.NetResult;
import com.valvaren.leader.obj.KkCouponMessage;
import com.valvaren.leader.qking.R;
import com.valvaren.leader.qrcode.QrCodeActivity;
import com.valvaren.leader.utils.GlideUtils;
import com.valvaren.leader.utils.UserTool;
import com.valvaren.leader.utils.Util;
import com.valvaren.leader.views.ZBaseTitle;

import java.io.File;

import okhttp3.Call;

public class KkCouponActivity extends BaseActivity implements View.OnClickListener, Handler.Callback {
    /**
     * Request code for the joint location and phone-state permission request.
     */
    private static final int BAIDU_READ_PHONE_STATE = 100;//定位权限请求
    private BDLocation location;
    private String couponsId;
    private String couponsName;
    private String supportPhone;
    private AlertDialog phoneAlertDialog;
    private TextView mNameSeller;
    private TextView mAddressSeller;
    private TextView mCouponFaceValue;
    private ReceiverNet mReceiverNet;
    private ImageView mCouponBg;
    private View mNoNet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_coupon_activity);
        mHandler = new Handler(this);
        // Registered here and unregistered in onDestroy. Each connectivity change posts 1004 and
        // refetches the coupon.
        mReceiverNet = new ReceiverNet(mHandler);
        IntentFilter filter = new IntentFilter();
        filter.setPriority(1000);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mReceiverNet, filter);
        // Starts without coordinates. These are filled from the cache or the server before the map
        // is centred.
        location = new BDLocation();
        couponsId = getIntent().getStringExtra("couponsId");
        couponsName = getIntent().getStringExtra("couponsName");
        ZBaseTitle title = findViewById(R.id.act_kk_coupon_title);
        mNoNet = findViewById(R.id.kk_coupon_no_net);
        title.setText(TextUtils.isEmpty(couponsName) ? "" : couponsName);
        title.setOnClickListener(this);
        initView();
        // Cached data is shown first, then the server is always queried.
        readLocal();
    }


    private void readLocal() {
        // The cache file is per user id. With no file, the method gets null and only the network
        // request runs.
        KkCouponMessage message = (KkCouponMessage) Util.readObjectFile(Util.PATH_KK_COUPON + UserTool.mUser.mId);
        if (message != null) {
            String address = message.getAddress();
            supportPhone = message.getSupportPhone();
            int faceValue = message.getFaceValue();
            // The field holds "latitude,longitude". For example, "30.5,114.3" gives 30.5 and
            // 114.3. At least two comma-separated numbers are needed.
            String[] latitude = message.getLatitude().split("\\,");
            String nameSeller = message.getClubName();
            mNameSeller.setText(nameSeller);
            mAddressSeller.setText(address);
            mCouponFaceValue.setText(faceValue + "");
            // The file downloaded for this user and this image is preferred over loading the
            // image from the server.
            File path = new File(Util.PATH_BASE + "/12/");
            File[] files = path.listFiles();
            File img = null;
            if (files != null) {
                String couponUrl = "http://203.0.113.70" + message.getImage();
                String couponName = "coupon" + UserTool.mUser.mId + couponUrl.substring(couponUrl.length() - 4);
                for (File file : files) {
                    if (file.getName().equals(couponName)) {
                        img = file;
                        break;
                    }
                }
            }
            if (img != null) {
                GlideUtils.setRectImage(KkCouponActivity.this, "file://" + path.getAbsolutePath() + "/" + img.getName(), R.drawable.default_art, R.drawable.default_art, mCouponBg);
            } else {
                GlideUtils.setRectImage(KkCouponActivity.this, "http://203.0.113.70" + message.getImage(), R.drawable.default_art, R.drawable.default_art, mCouponBg);
            }

            location.setLatitude(Float.valueOf(latitude[0]));
            location.setLongitude(Float.valueOf(latitude[1]));
            hasCouponLoc = true;
        }

        // Runs even after a cache hit, so newer server data overwrites what readLocal showed.
        netGetCouponInfo();
    }


    @Override
    public boolean handleMessage(Message msg) {
        // 1004 comes only from ReceiverNet. The network flag is updated before refetching.
        if (msg.what == 1004) {
            Util.mHasNet = Util.CheckNetwork(this);
            netGetCouponInfo();
        }
        return true;
    }

    private void netGetCouponInfo() {
        // A missing id falls back to "1".
        if (TextUtils.isEmpty(couponsId)) {
            couponsId = "1";
        }
        OkHttpUtils.post().url("http://203.0.113.92:8001/club/coupons/detail")
                .addParams("couponsId", couponsId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On failure the no-network view is shown, but the map still starts on any
                        // cached coordinates. From API 23 permissions must be checked at runtime
                        // first.
                        mNoNet.setVisibility(View.VISIBLE);
                        if (Build.VERSION.SDK_INT >= 23) {
                            showLocMap();
                        } else {
                            startLoc();
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        mNoNet.setVisibility(View.GONE);
                        NetResult<KkCouponMessage> netResult = JSON.parseObject(response, new TypeReference<NetResult<KkCouponMessage>>() {
                        });
                        // If data is null, the cached values stay on screen but the map still
                        // starts.
                        if (netResult != null) {
                            KkCouponMessage result = netResult.data;
                            if (result != null) {
                                String address = result.getAddress();
                                supportPhone = result.getSupportPhone();
                                int faceValue = result.getFaceValue();
                                String[] latitude = result.getLatitude().split("\\,");
                                String nameSeller = result.getClubName();
                                mNameSeller.setText(nameSeller);
                                mAddressSeller.setText(address);
                                mCouponFaceValue.setText(faceValue + "");

                                GlideUtils.setRectImage(KkCouponActivity.this, "http://203.0.113.70" + result.getImage(), R.drawable.default_art, R.drawable.default_art, mCouponBg);
                                // The saved name is "coupon" + user id + the last 4 URL
                                // characters. For user 42 and a URL ending "b.png", that is
                                // "coupon42.png".
                                downLoadCouponImg("http://203.0.113.70" + result.getImage());

                                location.setLatitude(Float.valueOf(latitude[0]));
                                location.setLongitude(Float.valueOf(latitude[1]));
                                hasCouponLoc = true;
                                //缓存数据
                                Util.saveFile(result, Util.PATH_KK_COUPON + UserTool.mUser.mId);
                            }
                            if (Build.VERSION.SDK_INT >= 23) {
                                showLocMap();
                            } else {
                                startLoc();
                            }

                        }
                    }
                });

    }

    private void downLoadCouponImg(String url) {
        OkHttpUtils.get().url(url).build().execute(new FileCallBack(Util.PATH_BASE + "/12/", "coupon" + UserTool.mUser.mId + url.substring(url.length() - 4)) {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(File response, int id) {

            }
        });

    }

    private void initView() {
        mNameSeller = (TextView) findViewById(R.id.kk_coupoon_name_seller);
        mAddressSeller = (TextView) findViewById(R.id.kk_coupon_address_seller);
        mCouponFaceValue = (TextView) findViewById(R.id.kk_coupon_facevalue);
        mCouponBg = (ImageView) findViewById(R.id.kk_coupon_bg);
        mMapView = (MapView) findViewById(R.id.kk_coupon_mapview);
        findViewById(R.id.kk_coupon_dail).setOnClickListener(this);
        findViewById(R.id.kk_coupon_use_btn).setOnClickListener(this);
        findViewById(R.id.kk_coupon_use_reg).setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Util.dealActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void changeSkin() {

    }

    // 定位相关
    private LocationClient mLocClient;
    /**
     * Only the first startLoc call with coupon coordinates centres and zooms the map. Later calls just move the marker.
     */
    boolean isFirstLoc = true; // 是否首次定位
    private boolean hasCouponLoc = false;
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private MyLocationConfiguration.LocationMode mCurrentMode;

    /**
     * Uses mBaiduMap, which is assigned in onResume.
     */
    private void startLoc() {
        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);

        // 以下是自己定义的定位图标
        mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
        BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory
                .fromResource(R.mipmap.bd_icon_mark);
        mBaiduMap.setMyLocationConfiguration(new MyLocationConfiguration(
                mCurrentMode, true, mCurrentMarker));
        MapStatus.Builder builder2 = new MapStatus.Builder();
        builder2.overlook(0);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder2
                .build()));

        // A new location client is created on each call, asking for updates every 1000 ms with GPS
        // on.
        if (mLocClient != null) {
            mLocClient.stop();
        }
        mLocClient = new LocationClient(this);
        LocationClientOption option2 = new LocationClientOption();
        option2.setOpenGps(true);// 打开gps
        option2.setScanSpan(1000);
        mLocClient.setLocOption(option2);
        mLocClient.start();

        // The marker uses the coupon coordinates held in location, not a position from the
        // location client.
        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(location.getRadius())
                .latitude(location.getLatitude())
                .longitude(location.getLongitude()).build();
        mBaiduMap.setMyLocationData(locData);
        if (isFirstLoc && hasCouponLoc) {
            isFirstLoc = false;
            LatLng ll = new LatLng(location.getLatitude(),
                    location.getLongitude());
            MapStatus.Builder builder = new MapStatus.Builder();
            // Zoom 18 shows the street level around the coupon location.
            builder.target(ll).zoom(18.0f);
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        }

    }

    /**
     * 显示列表式弹框
     *
     */
    public void showListAlertDialog(final String[] items) {
        AlertDialog.Builder builder = new AlertDialog.Builder(KkCouponActivity.this);
        // 设置一个下拉的列表选择项
        builder.setTitle(KkCouponActivity.this.getResources().getString(R.string.kk_dial));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // phoneAlertDialog is assigned before show, so it is set by the time an item is
                // clicked.
                phoneAlertDialog.dismiss();
                // ACTION_DIAL only opens the dialer with the number filled in, so no call
                // permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + items[which]));
                intent.setFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        phoneAlertDialog = builder.create();
        phoneAlertDialog.show();

    }

    /**
     * 获取读取电话状态和定位权限
     */

    public void showLocMap() {
        // 判断, 是否拥有定位和读取电话状态的权限
        if (ActivityCompat.checkSelfPermission(KkCouponActivity.this,
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(KkCouponActivity.this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(KkCouponActivity.this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {

            startLoc();
        } else {
            // All three permissions are asked under one request code, handled in
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(KkCouponActivity.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE}, BAIDU_READ_PHONE_STATE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case BAIDU_READ_PHONE_STATE:
                //允许了
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startLoc();
                } else {
                    Toast.makeText(getApplicationContext(), KkCouponActivity.this.getResources().getString(R.string.kk_failed_to_location), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
        // The map is fetched again on every resume, before any startLoc call that follows.
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
    }

    @Override
    protected void onDestroy() {

        // 退出时销毁定位
        if (mLocClient != null) {
            mLocClient.stop();
        }
        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);

        mMapView.onDestroy();
        mMapView = null;
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(mReceiverNet);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.base_title_btn_left:
                onBackPressed();
                break;
            case R.id.kk_coupon_dail:
                // The number comes from the cache or the server. If neither has loaded, the list
                // holds null.
                showListAlertDialog(new String[]{supportPhone});
                break;
            case R.id.kk_coupon_use_btn:
                // Request code 4. The scan result is handled by Util.dealActivityResult.
                startActivityForResult(new Intent(KkCouponActivity.this, QrCodeActivity.class), 4);
                break;
            case R.id.kk_coupon_use_reg:
                startActivity(new Intent(this, UseRegActivity.class));
                break;
            default:
                break;
        }
    }

    private class ReceiverNet extends BroadcastReceiver {
        private Handler mHandler;

        public ReceiverNet(Handler handler) {
            mHandler = handler;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                //网络状态有更改，拉取数据
                mHandler.sendEmptyMessage(1004);
            }
        }
    }

}
