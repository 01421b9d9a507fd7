/*
 * Lets the signed-in user build one recharge order that covers their own account and any number of
 * rows keyed by phone number, changes each amount in steps of 100 (the plus buttons stop at 900),
 * and pays it through the ALIPAY or WEIXIN pay way. The header row's amount lives in
 * mUserRecharge, outside mList, while mList backs the adapter rows; most edits call
 * updateTotalAmount, which sums both into the footer total. A pay button runs getOrder, which
 * checks the rows, posts the order and passes the server reply to PayUtil. The payment outcome
 * arrives later as a broadcast that ReceiverNet handles.
 */
package com.valvaren.leader.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.google.gson.Gson;
import com.valvaren.leader.adapter.LearnRechargeAmountAdapter;
import com.valvaren.leader.http.OkHttpUtils;
import com.valvaren.leader.http.callback.StringCallback;
import com.valvaren.leader.model.bean.NetResult;
import com.valvaren.leader.obj.LearnJsonModel;
import com.valvaren.leader.obj.LearnRechargeModel;
import com.valvaren.leader.obj.MsgEvent;
import com.valvaren.leader.obj.Order;
import com.valvaren.leader.qking.R;
import com.valvaren.leader.utils.UserTool;
import com.valvaren.leader.utils.Util;
import com.valvaren.leader.utils.pay.PayUtil;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.RequestCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class LearnRechargeAmountActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backBtn;
    private LearnRechargeAmountAdapter mAdapter;
    private ArrayList<LearnRechargeModel> mList;
    /**
     * Amount for the user's own account, shown in the header row; it is created in getHeaderView
     * and is not part of mList.
     */
    private LearnRechargeModel mUserRecharge;
    private long mTotalAmount = 0;
    private RecyclerView rcv;
    private TextView mTvTotalAmount;

    private TextView mAliPayBtn;
    private TextView mWxPayBtn;

    /**
     * Index of the row the user last touched. onActivityResult reads it after the contact picker
     * returns to know which row receives the number.
     */
    private int mClickPosition;
    /**
     * Pay way sent to the server and read again in the response callback to choose how to start
     * the payment; onClick sets it before each getOrder call.
     */
    private String mPayWay = "ALIPAY";
    private boolean mPayOk;
    private ReceiverNet mReceiverNet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mImmersionBar.statusBarDarkFont(true).init();
        setContentView(R.layout.activity_learn_recharge_amount);
        mReceiverNet = new ReceiverNet();
        IntentFilter filter = new IntentFilter();
        // The filter carries the connectivity action and the app's own pay-result action, but
        // ReceiverNet acts only on the pay-result action.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("com.valvaren.PAY_RESULT");
        // From Android 13 a runtime-registered receiver must declare whether it is exported;
        // RECEIVER_NOT_EXPORTED keeps other apps from sending the pay result here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiverNet, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiverNet, filter);
        }

        mList = new ArrayList<>();

        // Seeds one empty row so there is always a field to type the first phone number into.
        mList.add(new LearnRechargeModel());

        backBtn = findViewById(R.id.back_btn);

        rcv = findViewById(R.id.learn_recharge_amount_rcv);

        rcv.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new LearnRechargeAmountAdapter();
        // The footer must be inflated before the header, because getHeaderView calls
        // updateTotalAmount, which writes to mTvTotalAmount, and that view is assigned only in
        // getFootView.
        mAdapter.addFooterView(getFootView());
        mAdapter.addHeaderView(getHeaderView());
        mAdapter.setNewData(mList);
        mAdapter.setFirstData(mList);
        rcv.setAdapter(mAdapter);

        backBtn.setOnClickListener(this);

        mAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            mClickPosition = position;
            // Removing a row shifts later indices, so the list is refreshed fully rather than by
            // position.
            if (view.getId() == R.id.recharge_delete) {
                mList.remove(mClickPosition);
                mAdapter.notifyDataSetChanged();
                updateTotalAmount();
            } else if (view.getId() == R.id.recharge_get_phone_btn) {
                mClickPosition = position;
                setRxPermissions();
            } else if (view.getId() == R.id.recharge_reduce) {
                LearnRechargeModel rechargeModel = mList.get(position);
                if (rechargeModel.getAccount() == null || rechargeModel.getAccount().isEmpty()) {
                    Util.ShowToast(this, "请先填写用户领域号或手机号");
                    return;
                }
                // Steps down by 100 only while at least 100 remains, so the amount stays at or
                // above 0.
                if (rechargeModel.getAmount() >= 100) {
                    rechargeModel.setAmount(rechargeModel.getAmount() - 100);
                    mAdapter.notifyDataSetChanged();
                }
                updateTotalAmount();

            } else if (view.getId() == R.id.recharge_plus) {
                LearnRechargeModel rechargeModel = mList.get(position);
                if (rechargeModel.getAccount() == null || rechargeModel.getAccount().isEmpty()) {
                    Util.ShowToast(this, "请先填写用户领域号或手机号");
                    return;
                }
                // Steps up only while below 900, so an amount that starts at a multiple of 100
                // tops out at 900.
                if (rechargeModel.getAmount() < 900) {
                    rechargeModel.setAmount(rechargeModel.getAmount() + 100);
                    mAdapter.notifyDataSetChanged();
                }
                updateTotalAmount();

            }
        });

        // Typed text goes straight into the row model. Typing in the last row appends a fresh
        // empty row, so a blank row stays available at the end.
        mAdapter.setOnItemTextChangedListener((position, content, s) -> {
            mClickPosition = position;
            mList.get(mClickPosition).setAccount(s.toString());
            if (s.length() > 0) {
                if (mClickPosition == mList.size() - 1) {
                    mList.add(new LearnRechargeModel());
                }
            }

            // The total is recomputed only when the text reaches 11 characters, the length of a
            // full mobile number.
            if (s.length() == 11) {
                updateTotalAmount();
            }

        });
    }

    /**
     * Rebuilds the total from scratch rather than adjusting it. Example: own amount 200 plus rows
     * of 300 and 0 gives 500. The empty trailing row adds whatever amount it holds.
     */
    private void updateTotalAmount() {
        mTotalAmount = 0;
        mTotalAmount += mUserRecharge.getAmount();
        for (LearnRechargeModel rechargeModel : mList) {
            mTotalAmount += rechargeModel.getAmount();
        }
        mTvTotalAmount.setText(mTotalAmount + "");
    }

    /**
     * Reuses the row layout for the user's own entry but hides the phone field, delete button and
     * contact-picker controls, leaving only the amount stepper.
     */
    private View getHeaderView() {

        View view = LayoutInflater.from(this).inflate(R.layout.head_learn_recharge_amount, (ViewGroup) rcv.getParent(), false);
        EditText phone = view.findViewById(R.id.recharge_phone_et);
        ImageView delete = view.findViewById(R.id.recharge_delete);
        ImageView getPhone = view.findViewById(R.id.recharge_get_phone_btn);
        FrameLayout reduce = view.findViewById(R.id.recharge_reduce);
        FrameLayout plus = view.findViewById(R.id.recharge_plus);
        TextView amount = view.findViewById(R.id.recharge_amount);
        phone.setVisibility(View.INVISIBLE);
        delete.setVisibility(View.INVISIBLE);
        getPhone.setVisibility(View.INVISIBLE);
        view.findViewById(R.id.recharge_get_phone_word).setVisibility(View.INVISIBLE);

        mUserRecharge = new LearnRechargeModel();
        // The user's own amount starts at 100 and updateTotalAmount runs at once, so the footer
        // shows 100 before any interaction.
        mUserRecharge.setAmount(100);
        amount.setText(String.valueOf(mUserRecharge.getAmount()));
        updateTotalAmount();

        plus.setOnClickListener(v -> {
            if (mUserRecharge.getAmount() < 900) {
                mUserRecharge.setAmount(mUserRecharge.getAmount() + 100);
            }
            amount.setText(String.valueOf(mUserRecharge.getAmount()));
            updateTotalAmount();

        });

        reduce.setOnClickListener(v -> {
            // Same floor-at-zero and 900-cap stepping as the list rows, but it updates this
            // header's TextView directly, since the header is not bound from mList.
            if (mUserRecharge.getAmount() >= 100) {
                mUserRecharge.setAmount(mUserRecharge.getAmount() - 100);
            }
            amount.setText(String.valueOf(mUserRecharge.getAmount()));
            updateTotalAmount();

        });

        return view;
    }

    private View getFootView() {
        // Both pay buttons start enabled; getOrder disables the tapped one while a request is in
        // progress.
        View view = LayoutInflater.from(this).inflate(R.layout.foot_learn_recharge_amount, (ViewGroup) rcv.getParent(), false);
        mAliPayBtn = view.findViewById(R.id.club_detail_ali_pay);
        mWxPayBtn = view.findViewById(R.id.club_detail_wechat_pay);
        mTvTotalAmount = view.findViewById(R.id.learn_total_amount);
        mAliPayBtn.setEnabled(true);
        mWxPayBtn.setEnabled(true);
        mAliPayBtn.setOnClickListener(this);
        mWxPayBtn.setOnClickListener(this);
        return view;
    }

    /**
     * Asks for contact-read permission first. Only when it is granted does it open the
     * phone-number picker with request code 3, which onActivityResult matches.
     */
    private void setRxPermissions() {
        PermissionX.init(this)
                .permissions(Manifest.permission.READ_CONTACTS)
                .request(new RequestCallback() {
                    @Override
                    public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                        if (allGranted) {
                            startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI), 3);
                        } else {
                            Util.ShowToast(LearnRechargeAmountActivity.this, "请打开通讯录权限");
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // Handles only request code 3, the contact-picker request from setRxPermissions.
            if (3 == requestCode && data != null) {
                //处理返回的data,获取选择的联系人信息
                Uri uri = data.getData();
                if (uri != null) {
                    ContentResolver contentResolver = getContentResolver();
                    // Column "data1" in the phone data table holds the phone number, which is why
                    // index 0 is read below.
                    Cursor cursor = contentResolver.query(uri, new String[]{"data1", "display_name"}, null, null, null);

                    // Each returned row overwrites the account, so the last row wins. A row with
                    // no amount yet gets a default of 100, so a picked contact is charged without
                    // further taps.
                    while (cursor.moveToNext()) {
                        String number = cursor.getString(0);
                        LearnRechargeModel rechargeModel = mList.get(mClickPosition);
                        rechargeModel.setAccount(number);
                        if (rechargeModel.getAmount() == 0) {
                            rechargeModel.setAmount(100);
                        }

                    }
                    cursor.close();

                    // As with typing, filling the last row appends a new empty row.
                    if (mClickPosition == mList.size() - 1) {
                        mList.add(new LearnRechargeModel());
                    }
                    mAdapter.notifyDataSetChanged();
                    updateTotalAmount();
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.club_detail_ali_pay:
                mPayWay = "ALIPAY";
                getOrder(mAliPayBtn);
                break;

            case R.id.club_detail_wechat_pay:
                mPayWay = "WEIXIN";
                getOrder(mWxPayBtn);
                break;
            case R.id.back_btn:
                onBackPressed();
                break;

        }
    }

    /**
     * Builds the order from the header amount and every row whose account is non-empty, then posts
     * it. The tapped button stays disabled until validation fails, the request errors, or a
     * response arrives, which blocks double submission.
     */
    private void getOrder(View mBtnPay) {
        if (mBtnPay != null)
            mBtnPay.setEnabled(false);

        ArrayList<LearnJsonModel> mapList = new ArrayList<>();
        boolean error = false;
        boolean zero = false;
        long orderPrice = 0;
        if (mUserRecharge.getAmount() > 0) {
            // The user's own entry is identified by their name with an empty phone; friend rows
            // instead carry an empty name and the phone.
            mapList.add(new LearnJsonModel(UserTool.mUser.mName, "", String.valueOf(mUserRecharge.getAmount())));
            orderPrice += mUserRecharge.getAmount();
        }

        for (LearnRechargeModel rechargeModel : mList) {
            if (rechargeModel.getAccount() != null) {
                if (rechargeModel.getAccount().length() > 0) {
                    // Strips all whitespace, so a number entered as "138 0000 0000" is checked and
                    // sent without spaces.
                    String phone = rechargeModel.getAccount().replaceAll("\\s*", "").trim();
                    if (Util.isMobile(phone)) {
                        if (rechargeModel.getAmount() != 0) {
                            mapList.add(new LearnJsonModel("", phone, String.valueOf(rechargeModel.getAmount())));
                            orderPrice += rechargeModel.getAmount();
                        } else {
                            // A filled row left at amount 0 blocks the order, but the loop keeps
                            // going so a later invalid number can still set error.
                            zero = true;
                        }
                    } else {
                        // One invalid number stops the loop and rejects the whole order instead of
                        // skipping that row.
                        error = true;
                        break;
                    }

                }
            }
        }

        // Checked before zero, so an invalid number takes priority over a missing amount.
        if (error) {
            Util.ShowToast(this, "手机号错误");
            if (mBtnPay != null)
                mBtnPay.setEnabled(true);
            return;
        }
        // Also rejects an order where every amount is 0. Example: header at 0 and no filled rows
        // leaves mapList empty.
        if (zero || mapList.isEmpty()) {
            Util.ShowToast(this, "未设置充值金额");
            if (mBtnPay != null)
                mBtnPay.setEnabled(true);
        } else {
            // orderPrice matches the sum of the entries in the JSON list. Example: own 200 plus
            // one phone at 300 sends 500 with two entries.
            String json = new Gson().toJson(mapList);
            OkHttpUtils.post().url("http://203.0.113.10:8001/pay")
                    .addParams("payWayCode", mPayWay)
                    .addParams("operateType", "3")
                    .addParams("orderPrice", String.valueOf(orderPrice))
                    .addParams("partnerId", "1")
                    .addParams("unionReadRechargeList", json)
                    .addParams("businessTypeId", "1")
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Util.ShowToast(LearnRechargeAmountActivity.this, getResources().getString(R.string.kk_failed_get_order));
                            if (mBtnPay != null)
                                mBtnPay.setEnabled(true);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            if (mBtnPay != null)
                                mBtnPay.setEnabled(true);

                            // The reply is parsed into NetResult<Order>. ALIPAY uses the single
                            // payBody string, and any other pay way uses the prePay fields; a
                            // missing data object silently skips payment.
                            NetResult<Order> order = JSON.parseObject(response, new TypeReference<NetResult<Order>>() {
                            });
                            if (mPayWay.equals("ALIPAY")) {
                                if (order != null && order.data != null) {
                                    String payBody = order.data.payBody;
                                    if (!TextUtils.isEmpty(payBody)) {
                                        PayUtil.goAliPay(LearnRechargeAmountActivity.this, payBody);
                                    }
                                }
                            } else {
                                if (order != null && order.data != null) {
                                    PayUtil.goWXPay(LearnRechargeAmountActivity.this,
                                            order.data.prePay.partnerid,
                                            order.data.prePay.prepayid,
                                            order.data.prePay.packageValue,
                                            order.data.prePay.noncestr,
                                            order.data.prePay.timestamp,
                                            order.data.prePay.sign,
                                            order.data.prePay.appid);
                                }
                            }
                        }
                    });
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // The exception is ignored, so a receiver that is not registered does not break
            // teardown.
            unregisterReceiver(mReceiverNet);
        } catch (Exception ignored) {

        }
        if (mHandler != null) {
            // A null token removes every pending callback and message on mHandler, so none runs
            // after the activity is gone.
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public void changeSkin() {

    }

    /**
     * Reacts only to the pay-result broadcast. Success shows a toast, posts MsgEvent(1) on the
     * default EventBus and closes the screen. Failure shows a toast and leaves the order on screen
     * so the user can pay again.
     */
    private class ReceiverNet extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.valvaren.PAY_RESULT")) {
                mPayOk = intent.getBooleanExtra("ok", false);
                if (mPayOk) {
                    // Reset right after reading, so the stored flag does not stay true after a
                    // successful result has been handled.
                    mPayOk = false;
                    Util.ShowToast(LearnRechargeAmountActivity.this, "充值成功");
                    EventBus.getDefault().post(new MsgEvent(1));
                    finish();
                } else {
                    Util.ShowToast(LearnRechargeAmountActivity.this, "支付失败，请重试");
                }
            }
        }
    }
}
