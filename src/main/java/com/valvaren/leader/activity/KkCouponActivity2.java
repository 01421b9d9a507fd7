/*
 * Shows one coupon card in a pull-to-refresh list, first from a copy cached for the current user
 * and then from the server, with a footer that reflects the coupon order's status. The flow runs
 * from onCreate through readLocal to netGetOrderStatus, which picks the footer and then calls
 * netGetCouponInfo; that call replaces the card, downloads its image and rewrites the cache. The
 * flags isPull and isNoCoupon are shared between these callbacks and decide whether footers
 * replace or append and whether the list is re-set. Connectivity broadcasts, pull gestures and
 * DistibutionFragment submissions (through ChangePage) all start the status request again. A
 * footer is either a status line with a dial action or a two-tab pager that switches through
 * onClick.
 */
package com.valvaren.leader.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.valvaren.leader.adapter.CouponAdapter;
import com.valvaren.leader.adapter.CouponPageAdapter;
import com.valvaren.leader.fragment.DistibutionFragment;
import com.valvaren.leader.fragment.PickUpFragment;
import com.valvaren.leader.http.OkHttpUtils;
import com.valvaren.leader.http.callback.FileCallBack;
import com.valvaren.leader.http.callback.StringCallback;
import com.valvaren.leader.model.bean.NetResult;
import com.valvaren.leader.obj.KkCouponMessage;
import com.valvaren.leader.qking.R;
import com.valvaren.leader.utils.UserTool;
import com.valvaren.leader.utils.Util;
import com.valvaren.leader.views.WrapContentViewPager;
import com.valvaren.leader.views.ZBaseTitle;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 卡卡官方优惠卷
 */

public class KkCouponActivity2 extends BaseActivity implements View.OnClickListener, DistibutionFragment.SubmmitListener {

    /**
     * Kept so onDestroy can unregister the same receiver instance that initNetStatus registered.
     */
    private ReceiverNet mReceiverNet;
    /**
     * Held so the item click inside showListAlertDialog can dismiss the dialog it belongs to.
     */
    private AlertDialog phoneAlertDialog;
    /**
     * Like tvDistribution and tvPickUp, assigned only when the type 4 footer is inflated; onClick
     * reaches them only through listeners set up at that point.
     */
    private WrapContentViewPager mViewPager;
    private TextView tvDistribution;
    private TextView tvPickUp;
    private RecyclerView mRecyclerView;
    /**
     * Created once in initView and shared by the cached path and the network path, so footers and
     * list data build up on this single instance.
     */
    private CouponAdapter mAdapter;

    private SmartRefreshLayout mPtr;
    private void initPtr() {
        // Marks the request as a pull and clears isNoCoupon, so netGetOrderStatus replaces footers
        // instead of appending them; refreshComplete later stops the spinner.
        mPtr.setOnRefreshListener(refreshLayout -> {
            isPull = true;
            isNoCoupon = false;
            netGetOrderStatus();
        });
    }

    private boolean isNoCoupon;//下拉刷新时订单状态为空则置为true，此时不再重新设置优惠券列表
    private boolean isPull;//是否刷新
    private KkCouponMessage mCouponMessage;
    /**
     * Replaced with "1" in netGetCouponInfo when the extra is missing or empty.
     */
    private String couponsId;
    private String couponsName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_layout);
        // Either extra may be absent; initView then shows an empty title and netGetCouponInfo
        // falls back to a default id.
        couponsId = getIntent().getStringExtra("couponsId");
        couponsName = getIntent().getStringExtra("couponsName");
        initNetStatus();
        // Must run before initPtr and readLocal, which use mPtr, mAdapter and mRecyclerView
        // assigned here.
        initView();
        initPtr();
        readLocal();
    }

    /** 动态注册广播接收器 */
    private void initNetStatus() {
        // The callback form runs handleMessage on the thread that created the handler, here the
        // main thread, so messages from the receiver can touch views.
        this.mHandler = new Handler(this::handleMessage);
        this.mReceiverNet = new ReceiverNet(this.mHandler);
        IntentFilter filter = new IntentFilter();
        filter.setPriority(1000);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(this.mReceiverNet, filter);
    }

    /** 动态注销广播接收器 */
    @Override
    protected void onDestroy() {
        if (this.mReceiverNet != null) unregisterReceiver(this.mReceiverNet);
        super.onDestroy();
    }

    /** 优先读取本地优惠券信息 */
    private void readLocal() {
        // The cache key is the coupon path plus the current user id, so each user reads only their
        // own saved copy; if nothing is read, the list stays empty until the server answers.
        mCouponMessage = (KkCouponMessage) Util.readObjectFile(Util.PATH_KK_COUPON + UserTool.mUser.mId);
        if (mCouponMessage != null) {
            List<KkCouponMessage> list = new ArrayList<>();
            list.add(mCouponMessage);
            mAdapter.setNewInstance(list);
            mAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                    startActivity(new Intent(KkCouponActivity2.this, UseRegActivity.class));
                }
            });
            mRecyclerView.setAdapter(mAdapter);
        }
        // Offline, the cached card is all that is shown; the connectivity receiver starts the
        // request later.
        if (Util.mHasNet) netGetOrderStatus();
    }

    /** 请求订单状态 */
    private void netGetOrderStatus() {
        // Order status drives which footer is shown. Every success path ends in netGetCouponInfo,
        // so the coupon detail is always fetched after the status, and the refresh spinner is
        // stopped there. The no-coupon footer is added there too, as its pick-up page shows the
        // coupon detail.
        OkHttpUtils.get().url("http://203.0.113.10:8001/club/order/status").build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                refreshComplete();
            }
            @Override
            public void onResponse(String response, int id) {
                NetResult<Integer> result = JSON.parseObject(response, new TypeReference<NetResult<Integer>>(){
                });
                if (result == null) {
                    refreshComplete();
                    return;
                }
                // True only when a pull returns no status; netGetCouponInfo then keeps the current
                // list instead of re-setting it.
                isNoCoupon = isPull && result.data == null;
                if (result.data == null) {//无优惠券
                    if (isPull) {
                        isNoCoupon = true;
                    }
                } else if (result.data == 0) {
                    // On a pull, setFooterView swaps the existing footer; otherwise addFooterView
                    // appends. For example, a first load returning 2 appends the footer with the
                    // coupon_order_status2 text.
                    if (isPull) {
                        mAdapter.setFooterView(getFooterView(0));
                    } else {
                        mAdapter.addFooterView(getFooterView(0));
                    }
                } else if (result.data == 1) {
                    if (isPull) {
                        mAdapter.setFooterView(getFooterView(1));
                    } else {
                        mAdapter.addFooterView(getFooterView(1));
                    }
                } else if (result.data == 2) {
                    if (isPull) {
                        mAdapter.setFooterView(getFooterView(2));
                    } else {
                        mAdapter.addFooterView(getFooterView(2));
                    }
                } else if (result.data == 3) {
                    if (isPull) {
                        mAdapter.setFooterView(getFooterView(3));
                    } else {
                        mAdapter.addFooterView(getFooterView(3));
                    }
                }
                // The no-coupon footer is asked for only on a non-pull load with a null status;
                // values outside 0 to 3 add no footer but still fetch the detail.
                netGetCouponInfo(result.data == null && !isPull);
            }
        });
    }

    private void refreshComplete() {
        // Clearing isPull here means that later requests from the receiver or ChangePage count as
        // non-pull loads and append footers.
        isPull = false;
        mPtr.finishRefresh();
    }

    /** 在RecyclerView尾部添加订单状态提示  */
    private View getFooterView(int i) {
        // Any type other than 0 to 4 returns null.
        View view = null;
        if (i == 4) {
            // type = 4 无优惠券
            view = getLayoutInflater().inflate(R.layout.footer_coupon, (ViewGroup) mRecyclerView.getParent(), false);
            tvDistribution = view.findViewById(R.id.coupon_distribution);
            tvPickUp = view.findViewById(R.id.coupon_pick_up);
            mViewPager = view.findViewById(R.id.coupon_vp);
            // Swiping is turned off, so pages change only through the tab clicks handled in
            // onClick.
            mViewPager.setScroll(false);
            List<Fragment> list = new ArrayList<>();
            // DistibutionFragment reports submissions back through ChangePage; PickUpFragment
            // receives mCouponMessage as it is at inflation time, which netGetCouponInfo has just
            // assigned and which may be null.
            list.add(DistibutionFragment.newInstance(couponsId, this));
            list.add(PickUpFragment.newInstance(mCouponMessage));
            CouponPageAdapter adapter = new CouponPageAdapter(this, getSupportFragmentManager(), list);
            mViewPager.setAdapter(adapter);
            tvDistribution.setOnClickListener(this);
            tvPickUp.setOnClickListener(this);
        } else if (i == 3) {
            // type = 3
            view = getLayoutInflater().inflate(R.layout.coupon_foot_view, (ViewGroup) mRecyclerView.getParent(), false);
            ((TextView)view.findViewById(R.id.coupon_order_status)).setText(getResources().getString(R.string.coupon_order_status3));
            // The dial row routes to onClick, which offers the support phone of the loaded coupon.
            view.findViewById(R.id.coupon_dial_layout).setOnClickListener(this);
        } else if (i == 2) {
            // type = 2
            view = getLayoutInflater().inflate(R.layout.coupon_foot_view, (ViewGroup) mRecyclerView.getParent(), false);
            ((TextView)view.findViewById(R.id.coupon_order_status)).setText(getResources().getString(R.string.coupon_order_status2));
            view.findViewById(R.id.coupon_dial_layout).setOnClickListener(this);
        } else if (i == 1) {
            // type = 1
            view = getLayoutInflater().inflate(R.layout.coupon_foot_view, (ViewGroup) mRecyclerView.getParent(), false);
            ((TextView)view.findViewById(R.id.coupon_order_status)).setText(getResources().getString(R.string.coupon_order_status1));
            view.findViewById(R.id.coupon_dial_layout).setOnClickListener(this);
        } else if (i == 0) {
            // type = 0
            view = getLayoutInflater().inflate(R.layout.coupon_foot_view, (ViewGroup) mRecyclerView.getParent(), false);
            ((TextView)view.findViewById(R.id.coupon_order_status)).setText(getResources().getString(R.string.coupon_order_status0));
            view.findViewById(R.id.coupon_dial_layout).setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.base_title_btn_left:
                onBackPressed();
                break;
            case R.id.coupon_dial_layout:
                // With no coupon loaded there is no phone to offer, so a toast is shown instead.
                if (mCouponMessage != null) {
                    showListAlertDialog(new String[]{mCouponMessage.getSupportPhone()});
                } else {
                    Util.ShowToast(this, getResources().getString(R.string.coupon_no_phone));
                }
                break;
            case R.id.coupon_distribution:
                // The selected tab turns red and the other grey, then the pager moves to the
                // matching page: 0 for distribution, 1 for pick-up.
                tvDistribution.setTextColor(Color.parseColor("#f63440"));
                tvPickUp.setTextColor(Color.parseColor("#c9c9c9"));
                mViewPager.setCurrentItem(0);
                break;
            case R.id.coupon_pick_up:
                tvPickUp.setTextColor(Color.parseColor("#f63440"));
                tvDistribution.setTextColor(Color.parseColor("#c9c9c9"));
                mViewPager.setCurrentItem(1);
                break;
        }
    }

    public void showListAlertDialog(String[] str) {
        // Each string becomes one dialog row; tapping a row dismisses the dialog and opens the
        // dialer prefilled with "tel:" plus that row's text. ACTION_DIAL does not place the call
        // itself.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.kk_dial));
        builder.setItems(str, (dialog, i) -> {
            phoneAlertDialog.dismiss();
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + str[i]));
            // Starts the dialer in a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        });
        phoneAlertDialog = builder.create();
        phoneAlertDialog.show();
    }

    /** 确认提交后刷新订单状态  */
    @Override
    public void ChangePage() {
        // Clearing the footers first lets netGetOrderStatus, now running with isPull false, append
        // one fresh footer for the new status instead of stacking it on the old one.
        mAdapter.removeAllFooterView();
        mAdapter.notifyDataSetChanged();
        netGetOrderStatus();
    }

    /**
     * Forwards connectivity changes as message 1004 to the activity's handler instead of doing the
     * work inside onReceive.
     */
    private class ReceiverNet extends BroadcastReceiver {
        private Handler mHandler;
        public ReceiverNet(Handler handler) {
            mHandler = handler;
        }
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                mHandler.sendEmptyMessage(1004);
            }
        }
    }

    public boolean handleMessage(Message msg) {
        if (msg.what == 1004) {
            // Re-reads the network state into the shared Util.mHasNet flag before requesting the
            // status again; returning true marks every message as handled.
            Util.mHasNet = Util.CheckNetwork(this);
            netGetOrderStatus();
        }
        return true;
    }

    /** 获取优惠券详情 */
    private void netGetCouponInfo(boolean addNoCouponFooter) {
        if (TextUtils.isEmpty(couponsId)) couponsId = "1";
        OkHttpUtils.post().url("http://203.0.113.10:8001/club/coupons/detail")
                .addParams("couponsId", couponsId)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                refreshComplete();
            }
            @Override
            public void onResponse(String response, int id) {
                // Stops the spinner and clears isPull before parsing, so the flag is reset even
                // when the body cannot be read.
                refreshComplete();
                NetResult<KkCouponMessage> result = JSON.parseObject(response, new TypeReference<NetResult<KkCouponMessage>>(){
                });
                if (result == null) return;
                mCouponMessage = result.data;
                // The footer is added after mCouponMessage is assigned, so the pick-up page of the
                // type 4 footer receives the fresh detail; resetting the adapter makes the list
                // show it.
                if (addNoCouponFooter) {
                    mAdapter.addFooterView(getFooterView(4));
                    mRecyclerView.setAdapter(mAdapter);
                }
                // The remaining steps need a coupon, so a response without data keeps the current
                // list and cache.
                if (mCouponMessage == null) return;

                // After a pull that returned no order status, the list keeps what it already
                // shows.
                if (!isNoCoupon) {
                    List<KkCouponMessage> list = new ArrayList<>();
                    list.add(mCouponMessage);
                    mAdapter.setNewInstance(list);
                    mAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
                        @Override
                        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                            startActivity(new Intent(KkCouponActivity2.this, UseRegActivity.class));
                        }
                    });
                    mRecyclerView.setAdapter(mAdapter);
                }
                // The coupon's image path is appended to a fixed host. The coupon is then cached
                // under the same per-user path that readLocal reads, so the next launch can show
                // it offline.
                downLoadCouponImg("http://203.0.113.20" + mCouponMessage.getImage());
                Util.saveFile(mCouponMessage, Util.PATH_KK_COUPON + UserTool.mUser.mId);
            }
        });
    }

    /** 下载优惠券图片  */
    private void downLoadCouponImg(String imgUrl) {
        // The image is saved in the base path's "12" folder under "coupon", the user id and the
        // URL's last four characters, so an image ending in ".png" for user 42 becomes
        // coupon42.png. Both callbacks ignore the result.
        OkHttpUtils.get().url(imgUrl).build().execute(
                new FileCallBack(Util.PATH_BASE + "/12/",
                        "coupon" + UserTool.mUser.mId + imgUrl.substring(imgUrl.length() -4)) {
            @Override
            public void onError(Call call, Exception e, int id) {}
            @Override
            public void onResponse(File response, int id) {}
        });
    }

    private void initView() {
        ZBaseTitle zTitle = findViewById(R.id.common_title);
        zTitle.setText(TextUtils.isEmpty(couponsName) ? "" : couponsName);
        zTitle.setOnClickListener(this);
        mPtr = findViewById(R.id.common_ptr);
        mRecyclerView = findViewById(R.id.common_recycler);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is not attached here; readLocal or netGetCouponInfo attaches it once there
        // is a coupon to show.
        mAdapter = new CouponAdapter();
    }
    @Override
    public void changeSkin() {}
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the result to Util.dealActivityResult before the base class handles it.
        Util.dealActivityResult(this,requestCode,resultCode,data);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
