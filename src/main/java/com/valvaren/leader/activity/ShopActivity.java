/*
 * Shows one shop's details: a looping header image pager with a page indicator, the intro, phone
 * and address, and a map centred on the shop with one marker. onCreate takes the shop passed in
 * the launching intent, prefers a cached copy from disk and renders it through showShop. When
 * logged in it then fetches fresh data in the background, and shows and re-caches it only if the
 * id still matches. A broadcast receiver turns image-download notices into a handler message that
 * refreshes the pager. changeMapSize switches the map between an inset card and a full-height
 * view, and back collapses an expanded map before leaving.
 */
package com.valvaren.leader.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.valvaren.leader.obj.Shop;
import com.valvaren.leader.obj.ShopBase;
import com.valvaren.leader.parser.ParserShop;
import com.valvaren.leader.qking.R;
import com.valvaren.leader.utils.DownFile;
import com.valvaren.leader.utils.TaskBase;
import com.valvaren.leader.utils.Util;
import com.valvaren.leader.views.ZBaseTitle;
import com.valvaren.leader.views.ZIndicateView;
import com.valvaren.leader.views.ZLoopAdapter;
import com.valvaren.leader.views.ZLoopPager;
import com.valvaren.leader.views.ZScrollView;

/**
 * 景区活动页面
 */
public class ShopActivity extends BaseActivity implements Handler.Callback {
    /**
     * The map view has to be driven through onResume, onPause and onDestroy, which is why those
     * callbacks forward to it.
     */
    private MapView mMapView;
    private BaiduMap mBaiduMap;

    private ZBaseTitle mTitle;
    private TextView mIntro;
    private TextView mTel;
    private TextView mAddr;
    private View mTelCall, mMapBtn;
    private ZLoopPager mHeaderSwitcher;
    private ZIndicateView mIndicate;
    /**
     * The visibility of this view is the only flag for the map state: VISIBLE means the small
     * inset map, anything else means expanded.
     */
    private View mMapTopLayout;
    private View mMapLayout;
    private View mMapBox;

    private MyPagerAdapter mImgAdapter;
    private Shop mShop;

    /**
     * Sizes for changeMapSize, computed on the first toggle; mMaxH doubles as the not-yet-measured
     * flag while it is zero.
     */
    private int mMapHeight;
    private int mMaxH, mSpanLR, mSpanBottom;

    private ZScrollView mScrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The map SDK is initialised before setContentView so the MapView in the layout can be
        // inflated.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.act_shop);

        // Without a shop in the intent there is nothing to show, so the activity closes at once.
        ShopBase sb = (ShopBase) getIntent().getSerializableExtra("shop");
        if (sb == null) {
            finish();
            return;
        }
        // A cached full Shop keyed by id is preferred; on a cache miss one is built from the base
        // data, and when logged in the cached copy takes the passed base fields via copy.
        mShop = (Shop) Util.readObjectFile(Util.PATH_SHOP + sb.mId);
        if (mShop == null) {
            mShop = new Shop(sb);
        } else if (Util.mHasLogin) {
            mShop.copy(sb);
        }

        mHandler = new Handler(this);

        // The receiver only posts to mHandler, so mHandler must exist before registration; it is
        // unregistered in onDestroy.
        IntentFilter itf = new IntentFilter();
        itf.addAction("com.valvaren.SHOP_IMG");
        registerReceiver(mDownBR, itf);

        mTitle = (ZBaseTitle) findViewById(R.id.act_shop_title);
        mScrollView = (ZScrollView) findViewById(R.id.act_shop_scroll);
        mIntro = (TextView) findViewById(R.id.act_shop_intro);
        mTel = (TextView) findViewById(R.id.act_shop_tel);
        mAddr = (TextView) findViewById(R.id.act_shop_addr);
        mTelCall = findViewById(R.id.act_shop_tel_call);
        mMapBtn = findViewById(R.id.act_shop_map_btn);
        mMapTopLayout = findViewById(R.id.act_shop_map_top_layout);
        mMapLayout = findViewById(R.id.act_shop_map_layout);
        mMapBox = findViewById(R.id.act_shop_map_box);
        mMapView = (MapView) findViewById(R.id.act_shop_map);
        mHeaderSwitcher = (ZLoopPager) findViewById(R.id.act_shop_switcher);
        mIndicate = (ZIndicateView) findViewById(R.id.act_shop_indicate);

        mTitle.setOnClickListener(mClickListener);
        mTelCall.setOnClickListener(mClickListener);
        mMapBtn.setOnClickListener(mClickListener);

        // The 176 used for the map matches the dp height that changeMapSize restores when
        // collapsing.
        Util.setRealSize(mHeaderSwitcher, 210);
        Util.setRealSize(mMapLayout, 176);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.getUiSettings().setOverlookingGesturesEnabled(false);

        mTitle.setText(mShop.mName);
        // Hide the map's built-in zoom buttons
        int n = mMapView.getChildCount();
        // The loop stops at the first ZoomControls child.
        for (int i = 0; i < n; i++) {
            View v = mMapView.getChildAt(i);
            if (v instanceof ZoomControls) {
                v.setVisibility(View.GONE);
                break;
            }
        }

        mIndicate.setSize(Util.dip2px(this, 6), Util.dip2px(this, 7));
        mIndicate.setSpan(Util.dip2px(this, 14));
        mImgAdapter = new MyPagerAdapter();
        mHeaderSwitcher.setAdapter(mImgAdapter);
        mHeaderSwitcher.setCanDragWith1Page(false);
        // The first render uses the cached or base data, so the screen fills before any network
        // result.
        showShop();

        // Built-in sample shop
        if (mShop.mId == 0l) {
            // Id 0 gets fixed sample content instead of a fetch, then renders again; this branch
            // does not write it to the cache.
            mTitle.setText("湖南省博物馆");
            mShop.mIntro = "湖南省博物馆位于历史文化名城长沙，筹建于1951年，1956年正式对外开放，是湖南省最大的历史艺术博物馆，也是首批国家一级博物馆、中央地方共建国家级重点博物馆、全国优秀爱国主义教育示范基地和湖南省AAAA级旅游景点。";
            mShop.mTel = "0731-84514630";
            mShop.mAddr = "湖南省长沙市东风路50号";
            mShop.mHeadImg = new String[]{
                    "http://192.168.3.51/zz100.png", "http://192.168.3.51/zz101.png", "http://192.168.3.51/zz102.png"
            };
            mShop.mLat = 28.217602;
            mShop.mLng = 113.000395;
            showShop();
        } else if (Util.mHasLogin) {
            // The fetch runs on the thread pool; mShopListener checks the parser's shop id against
            // mShop before rendering.
            ParserShop task = new ParserShop();
            task.setInfo(mShop);
            new TaskBase(this, task, mShopListener)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Each teardown step swallows its exception so that super.onDestroy still runs. For
        // example, when onCreate finished early for a missing shop, the receiver was never
        // registered and mMapView is null.
        try {
            unregisterReceiver(mDownBR);
        } catch (Exception e) {
        }
        try {
            mMapView.onDestroy();
        } catch (Exception e) {
        }
        mMapView = null;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with the map expanded collapses it and consumes the key; otherwise the default
        // handling closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mMapTopLayout.getVisibility() != View.VISIBLE) {
                changeMapSize();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Every message, whatever its code, just rebuilds the pager so newly downloaded header
        // images show up.
        mImgAdapter.notifyDataSetChanged();
        return true;
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.base_title_btn_left) {
                // The left title button acts like the back key: it collapses an expanded map first
                // and closes only from the inset state.
                if (mMapTopLayout.getVisibility() != View.VISIBLE) {
                    changeMapSize();
                } else {
                    finish();
                }
            } else if (id == R.id.act_shop_tel_call) {
                Util.call(ShopActivity.this, mShop.mTel);
            } else if (id == R.id.act_shop_map_btn) {
                changeMapSize();
            }
        }
    };

    private TaskBase.OnTaskFinishListener mShopListener = new TaskBase.OnTaskFinishListener() {

        @Override
        public void onFinish(int result, boolean isStop, TaskBase.Parser parser) {
            // Drop results for a different shop, and results where result is not 0 or isStop is
            // set. Only an accepted result is shown and written back to the cache.
            if (((ParserShop) parser).mShop.mId != mShop.mId) return;
            if (result != 0 || isStop) return;
            showShop();
            Util.saveFile(mShop, Util.PATH_SHOP + mShop.mId);
        }
    };

    private BroadcastReceiver mDownBR = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent i) {
            // Posts message 100 instead of touching the adapter here; handleMessage ignores the
            // code and refreshes the pager.
            mHandler.sendEmptyMessage(100);
        }
    };

    @Override
    public void changeSkin() {
        // Each skin value falls back to 0 or null, which leaves the layout's default look in
        // place.
        int color = Util.getSkinColor("title", "background", 0);
        if (color != 0)
            mTitle.setBackgroundColor(color);
        color = Util.getSkinColor("title", "txt_title", 0);
        if (color != 0)
            mTitle.setTextColor(color);
        Drawable d = Util.getSkinBtn(this, "title", "btn_back", 0, 1);
        if (d != null)
            mTitle.setBtnLeftBg(d);
    }

    /**
     * Serves the header images from a pool of three reusable views; positions are unbounded loop
     * indices mapped onto the image array.
     */
    private class MyPagerAdapter extends ZLoopAdapter {
        private View[] mViews = new View[3];

        public MyPagerAdapter() {
            for (int i = 0; i < mViews.length; i++) {
                mViews[i] = new View(ShopActivity.this);
            }
        }

        @Override
        public int getCount() {
            // No shop or no image array gives a count of 0; getView relies on a non-zero length
            // for its modulo.
            if (mShop == null || mShop.mHeadImg == null) return 0;
            return mShop.mHeadImg.length;
        }

        @Override
        public View getView(ViewGroup container, int position) {
            // The first view without a parent is used; if all three are attached, the third is
            // reused.
            View v;
            if (mViews[0].getParent() == null)
                v = mViews[0];
            else if (mViews[1].getParent() == null)
                v = mViews[1];
            else
                v = mViews[2];
            // With 3 images, position -1 gives -1 % 3 = -1, corrected to 2, and position 4 gives
            // 1.
            int p = position % mShop.mHeadImg.length;
            p = (p < 0) ? (p + mShop.mHeadImg.length) : p;
            // Clearing first drops a recycled view's previous image before the lookup.
            v.setBackgroundDrawable(null);
            // Lookup order is the downloaded file, then an asset with the same name, then the
            // default placeholder.
            Bitmap b = DownFile.getImgFromFile(11, mShop.mHeadImg[p]);
            if (b == null) {
                Drawable d = DownFile.getImgFromAssets(ShopActivity.this, mShop.mHeadImg[p]);
                if (d != null) {
                    v.setBackgroundDrawable(d);
                } else {
                    v.setBackgroundResource(R.drawable.default_shop_pic);
                }
            } else {
                v.setBackgroundDrawable(new BitmapDrawable(b));
            }

            return v;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, View object) {
            // The indicator follows the pager's own current index, not the position argument.
            mIndicate.setCurIndex(mHeaderSwitcher.getCurIndex());
            mIndicate.invalidate();
        }

        @Override
        public void onStartDrag(View container) {
            // While the pager is dragged, the outer scroll view is stopped from scrolling;
            // onDragOver turns it back on.
            mScrollView.mCanScroll = false;
        }

        @Override
        public void onDragOver(View container) {
            mScrollView.mCanScroll = true;
        }

    }

    private void showShop() {
        if (mShop == null) return;
        mIntro.setText(mShop.mIntro);
        mTel.setText(mShop.mTel);
        mAddr.setText(mShop.mAddr);
        mImgAdapter.notifyDataSetChanged();
        // Uses the same null check as getCount, so the dot count and page count agree.
        mIndicate.setCount(mShop.mHeadImg == null ? 0 : mShop.mHeadImg.length);

        LatLng point = new LatLng(mShop.mLat, mShop.mLng);
        // Centres on the shop at zoom 15; clear removes earlier overlays so repeated calls leave
        // one marker.
        MapStatusUpdate msu = MapStatusUpdateFactory.newLatLngZoom(point, 15);
        mBaiduMap.setMapStatus(msu);

        MarkerOptions mo = new MarkerOptions();
        mo.position(point);
        mo.icon(BitmapDescriptorFactory.fromResource(R.mipmap.bd_icon_mark));
        mBaiduMap.clear();
        mBaiduMap.addOverlay(mo);
    }

    /**
     * Recentres without changing zoom, so the shop stays in view after a resize.
     */
    private void showPoint() {
        MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(new LatLng(mShop.mLat, mShop.mLng));
        mBaiduMap.setMapStatus(msu);
    }

    private void changeMapSize() {
        // Measured on the first toggle, once layout has run; mMaxH is the height of the map top
        // layout's grandparent.
        if (mMaxH == 0) {
            mMaxH = ((View) mMapTopLayout.getParent().getParent()).getHeight();
            mSpanLR = Util.dip2px(this, 25);
            mSpanBottom = Util.dip2px(this, 18);
            mMapHeight = Util.dip2px(this, 176);
        }
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mMapLayout.getLayoutParams();
        // Inset state: expand to full height with no margins and hide the top content, the box and
        // the map button. Otherwise restore the dp height, margins of 25 dp at the sides and 18 dp
        // at the bottom, and the button.
        if (mMapTopLayout.getVisibility() == View.VISIBLE) {
            mMapTopLayout.setVisibility(View.GONE);
            mMapBox.setVisibility(View.GONE);
            lp.height = mMaxH;
            lp.setMargins(0, 0, 0, 0);
            mMapBtn.setVisibility(View.GONE);
        } else {
            mMapTopLayout.setVisibility(View.VISIBLE);
            mMapBox.setVisibility(View.VISIBLE);
            lp.height = mMapHeight;
            lp.setMargins(mSpanLR, 0, mSpanLR, mSpanBottom);
            Util.setRealSize(mMapLayout, 176);
            mMapBtn.setVisibility(View.VISIBLE);
        }
        // Recentre after either change, since the visible area has moved.
        showPoint();
    }

}
