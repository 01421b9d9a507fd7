/*
 * Lists up to three recharge options and takes the user from picking one, through choosing Alipay
 * or WeChat, to an order request whose reply is handed to PayUtil. Options come first from the
 * shared Util.mRechargeTypes list or its cache file, then from a background task that replaces
 * that list and redraws the slots. The pay result arrives later as a "com.valvaren.PAY_RESULT"
 * broadcast, which stores the outcome in mPayOk and messages the handler. The handler then toasts
 * and, on success, closes with RESULT_OK. mRechargeType must be set by a pay button tap before the
 * panel or order step reads it.
 */
package com.valvaren.leader.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.valvaren.leader.http.OkHttpUtils;
import com.valvaren.leader.http.callback.StringCallback;
import com.valvaren.leader.model.bean.NetResult;
import com.valvaren.leader.obj.Order;
import com.valvaren.leader.obj.PrePay;
import com.valvaren.leader.obj.RechargeType;
import com.valvaren.leader.parser.pay.ParserRechargeTypes;
import com.valvaren.leader.qking.R;
import com.valvaren.leader.utils.TaskBase;
import com.valvaren.leader.utils.UserTool;
import com.valvaren.leader.utils.Util;
import com.valvaren.leader.utils.pay.PayUtil;
import com.valvaren.leader.views.ZBaseTitle;

import java.util.ArrayList;

import okhttp3.Call;

public class RechargeActivity extends BaseActivity implements Handler.Callback {
    /**
     * The four arrays are parallel: index i names the same layout item and entry i of
     * Util.mRechargeTypes.
     */
    private View[] mItems = new View[3];
    private TextView[] mContent = new TextView[3];
    private TextView[] mPrice = new TextView[3];
    private Button[] mBtn2Pay = new Button[3];
    private View mBlack;
    private View mPlatLayout;
    private TextView mPayFor;
    private View mItemAli;
    private View mItemWx;
    private View mCheckAli;
    private View mCheckWx;
    private View mBtnPay;
    private ZBaseTitle mTitle;
    private TextView mMoney;

    /**
     * Taken from the tapped pay button's tag. showPayPlat and getOrder read its fields, so a pay
     * button must be tapped before either runs.
     */
    private RechargeType mRechargeType;
    /**
     * Only "ALIPAY" or "WEIXIN" is ever assigned. It is sent as payWayCode, and onResponse treats
     * any value other than "ALIPAY" as WeChat.
     */
    private String mPayWay = "ALIPAY";  //充值的方式(支付宝或微信)
    /**
     * Written by mPayResultBR and read by handleMessage when the message it posts arrives.
     */
    private boolean mPayOk;

    /**
     * Task id 0 is the recharge-types fetch. When the task was not stopped, the parsed list
     * replaces the shared Util.mRechargeTypes, which the cache fallback in updateRechargeTypes
     * also uses, and the slots are redrawn. Other ids are ignored.
     */
    private TaskBase.OnTaskFinishListener mRechargeTypesFinishListener = new TaskBase.OnTaskFinishListener() {

        @Override
        public void onFinish(int task_id, boolean isStop, TaskBase.Parser parser) {
            switch (task_id) {
                case 0:
                    if (!isStop) {
                        ParserRechargeTypes result = (ParserRechargeTypes) parser;
                        Util.mRechargeTypes = result.mTypes;
                        updateRechargeTypes();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_recharge);
        mTitle = (ZBaseTitle) findViewById(R.id.act_recharge_title);
        mMoney = (TextView) findViewById(R.id.act_recharge_money);
        mItems[0] = (View) findViewById(R.id.act_recharge_item_1);
        mContent[0] = (TextView) mItems[0].findViewById(R.id.item_recharge_content);
        mPrice[0] = (TextView) mItems[0].findViewById(R.id.item_recharge_price);
        mBtn2Pay[0] = (Button) mItems[0].findViewById(R.id.item_recharge_btn_pay);
        mItems[1] = (View) findViewById(R.id.act_recharge_item_2);
        mContent[1] = (TextView) mItems[1].findViewById(R.id.item_recharge_content);
        mPrice[1] = (TextView) mItems[1].findViewById(R.id.item_recharge_price);
        mBtn2Pay[1] = (Button) mItems[1].findViewById(R.id.item_recharge_btn_pay);
        mItems[2] = (View) findViewById(R.id.act_recharge_item_3);
        mContent[2] = (TextView) mItems[2].findViewById(R.id.item_recharge_content);
        mPrice[2] = (TextView) mItems[2].findViewById(R.id.item_recharge_price);
        mBtn2Pay[2] = (Button) mItems[2].findViewById(R.id.item_recharge_btn_pay);

        mBlack = (View) findViewById(R.id.act_recharge_black);
        mPlatLayout = (View) findViewById(R.id.act_recharge_plat);
        mPayFor = (TextView) findViewById(R.id.act_recharge_payfor);
        mItemAli = (View) findViewById(R.id.act_recharge_item_ali);
        mItemWx = (View) findViewById(R.id.act_recharge_item_wx);
        mCheckAli = (View) findViewById(R.id.act_recharge_check_ali);
        mCheckWx = (View) findViewById(R.id.act_recharge_check_wx);
        mBtnPay = (View) findViewById(R.id.act_recharge_pay);

        mTitle.setOnClickListener(mClickListener);
        mBtn2Pay[0].setOnClickListener(mClickListener);
        mBtn2Pay[1].setOnClickListener(mClickListener);
        mBtn2Pay[2].setOnClickListener(mClickListener);
        mBlack.setOnClickListener(mClickListener);
        mItemAli.setOnClickListener(mClickListener);
        mItemWx.setOnClickListener(mClickListener);
        mBtnPay.setOnClickListener(mClickListener);

        // The balance is written once here and is not refreshed while the screen stays open.
        mMoney.setText(UserTool.mUser.mMoney + "");

        // Drawing from memory or cache first fills the slots at once; the network fetch then
        // redraws them through mRechargeTypesFinishListener.
        updateRechargeTypes();
        getRechargeTypes();

        // Messages sent to mHandler are delivered to handleMessage below.
        mHandler = new Handler(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.valvaren.PAY_RESULT");
        // The receiver stays registered for the whole life of the activity and is removed in
        // onDestroy.
        registerReceiver(mPayResultBR, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Passing 0 for both animations turns off the transition when this screen leaves.
        overridePendingTransition(0, 0);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // An exception from unregistering is swallowed so that super.onDestroy still runs.
        try {
            unregisterReceiver(mPayResultBR);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes the pay panel when its overlay is showing; otherwise it leaves with
        // RESULT_CANCELED. The key is consumed in both cases.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mBlack.getVisibility() == View.VISIBLE) {
                hidePay();
                return true;
            } else {
                cancel();
                return true;
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The message itself is not inspected; only mPayOk decides whether the screen closes with
        // RESULT_OK or stays open after a toast.
        if (mPayOk) {
            Util.ShowToast(RechargeActivity.this, "已成功充值");
            setResult(RESULT_OK);
            finish();
        } else {
            Util.ShowToast(RechargeActivity.this, "未完成支付");
        }
        return true;
    }

    /**
     * When Util.needLogin returns true, nothing more happens here. Otherwise a three-button dialog
     * appears. Login finishes with RESULT_FIRST_USER so the caller can act on it, continue opens
     * the pay panel, and cancel only dismisses.
     */
    public void guestNotice() {
        // 判断是否登录，有登录则直接跳
        if (Util.needLogin(this)) {
            return;
        }

        View dlgView = View.inflate(this, R.layout.dlg_guest_notice, null);
        Button btnLogin = (Button) dlgView.findViewById(R.id.dlg_guest_notice_login);
        Button btnGoOn = (Button) dlgView.findViewById(R.id.dlg_guest_notice_goon);
        Button btnCancel = (Button) dlgView.findViewById(R.id.dlg_guest_notice_cancel);
        AlertDialog dlg = new AlertDialog.Builder(this, R.style.MyDialogThemeNoBg).create();
        dlg.show();
        // The content view is set after show(), once the dialog window exists.
        dlg.setContentView(dlgView);
        dlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        btnLogin.setOnClickListener(v -> {
            dlg.dismiss();
            setResult(RESULT_FIRST_USER);
            finish();
        });
        btnGoOn.setOnClickListener(v -> {
            dlg.dismiss();
            showPayPlat();
        });
        btnCancel.setOnClickListener(v -> dlg.dismiss());
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Same outcome as the back key when no panel is open: RESULT_CANCELED and finish.
                case R.id.base_title_btn_left:
                    cancel();
                    break;
                // All three pay buttons share this id, so the chosen option comes from the tag set
                // in updateRechargeTypes rather than from which button was pressed.
                case R.id.item_recharge_btn_pay:
                    mRechargeType = (RechargeType) v.getTag();
                    if (mBlack != null) {
                        guestNotice();
                    } else if (UserTool.mUser.mIsGuest) {
                        guestNotice();
                    } else {
                        showPayPlat();
                    }
                    break;
                // Tapping the dimmed overlay closes the pay panel without changing the chosen
                // option or pay way.
                case R.id.act_recharge_black:
                    hidePay();
                    break;
                // The selected row gets check4 and the other gets check3, and mPayWay follows the
                // visible choice.
                case R.id.act_recharge_item_ali:
                    mCheckAli.setBackgroundResource(R.drawable.check4);
                    mCheckWx.setBackgroundResource(R.drawable.check3);
                    mPayWay = "ALIPAY";
                    break;
                case R.id.act_recharge_item_wx:
                    mCheckAli.setBackgroundResource(R.drawable.check3);
                    mCheckWx.setBackgroundResource(R.drawable.check4);
                    mPayWay = "WEIXIN";
                    break;
                case R.id.act_recharge_pay:
                    getOrder();
                    break;
                default:
                    break;
            }
        }
    };

    private void cancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * The pay button is re-enabled here in case an earlier order request left it disabled. mPayFor
     * shows the chosen option's amount.
     */
    private void showPayPlat() {
        mBlack.setVisibility(View.VISIBLE);
        mPlatLayout.setVisibility(View.VISIBLE);
        mBtnPay.setEnabled(true);
        mPayFor.setText(mRechargeType.mAmount + "");
    }

    private void hidePay() {
        mBlack.setVisibility(View.GONE);
        mPlatLayout.setVisibility(View.GONE);
    }

    /**
     * The in-memory list is used when present; otherwise the object file at
     * Util.PATH_RECHARGE_TYPES is read. If both are null, the slots keep their inflated state.
     */
    private void updateRechargeTypes() {
        if (Util.mRechargeTypes == null) {
            Util.mRechargeTypes = (ArrayList<RechargeType>) Util.readObjectFile(Util.PATH_RECHARGE_TYPES);
        }
        if (Util.mRechargeTypes == null) {
            return;
        }

        // Slots past the list size become INVISIBLE, which keeps their space. Entries past the
        // third are not shown. For example, with two types slots 0 and 1 are filled and slot 2 is
        // hidden.
        for (int i = 0; i < mItems.length; i++) {
            if (i >= Util.mRechargeTypes.size()) {
                mItems[i].setVisibility(View.INVISIBLE);
            } else {
                RechargeType type = Util.mRechargeTypes.get(i);
                mItems[i].setVisibility(View.VISIBLE);
                mContent[i].setText(type.mDesc);
                // For example, an amount of 6 is shown as "¥ 6".
                mPrice[i].setText("¥ " + type.mAmount);
                mBtn2Pay[i].setTag(type);
            }
        }
    }

    private void getRechargeTypes() {
        TaskBase task = new TaskBase(this, new ParserRechargeTypes(), mRechargeTypesFinishListener);
        // Running on THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks; its
        // result comes back through mRechargeTypesFinishListener.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    private void getOrder() {
        // Disabling the button stops repeat taps from sending duplicate orders while the request
        // is pending. Both callbacks enable it again.
        mBtnPay.setEnabled(false);
        // orderPrice and vouchers both carry mAmount, readCoinCount carries mMoney, and payTypeId
        // carries mId of the chosen option.
        OkHttpUtils.post().url("http://203.0.113.1:8001/pay")
                .addParams("payWayCode", mPayWay)
                .addParams("orderPrice", String.valueOf(mRechargeType.mAmount))
                .addParams("payTypeId", String.valueOf(mRechargeType.mId))
                .addParams("readCoinCount", String.valueOf(mRechargeType.mMoney))
                .addParams("vouchers", String.valueOf(mRechargeType.mAmount))
                .addParams("award", String.valueOf(mRechargeType.mAward))
                .addParams("partnerId", String.valueOf(Util.mAppId))
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Util.ShowToast(RechargeActivity.this, getResources().
                        getString(R.string.kk_failed_get_order));
                mBtnPay.setEnabled(true);
            }

            @Override
            public void onResponse(String string, int id) {
                // The button is enabled again before parsing, so a reply that cannot be used still
                // leaves the user able to retry.
                mBtnPay.setEnabled(true);
                NetResult<Order> netResult =
                        JSON.parseObject(string, new TypeReference<NetResult<Order>>() {
                        });
                // A null result or a null data field ends silently, with no toast.
                if (netResult == null) {
                    return;
                }
                Order order = netResult.data;
                if (order == null) {
                    return;
                }
                // The Alipay path needs a non-empty payBody. The WeChat path passes the seven
                // prePay fields to goWXPay in the order shown.
                if (mPayWay.equals("ALIPAY")) {
                    if (!TextUtils.isEmpty(order.payBody)) {
                        PayUtil.goAliPay(RechargeActivity.this, order.payBody);
                    }
                } else {
                    PrePay prePay = order.prePay;
                    PayUtil.goWXPay(RechargeActivity.this,
                            prePay.partnerid,
                            prePay.prepayid,
                            prePay.packageValue,
                            prePay.noncestr,
                            prePay.timestamp,
                            prePay.sign,
                            prePay.appid);
                }
            }
        });
    }

    private BroadcastReceiver mPayResultBR = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the "ok" extra counts as a failed payment.
            mPayOk = intent.getBooleanExtra("ok", false);
            // The message is sent so that the outcome is shown from handleMessage, which ignores
            // the value 100 itself.
            mHandler.sendEmptyMessage(100);
        }
    };

    /**
     * No skin colors are applied on this screen.
     */
    @Override
    public void changeSkin() {

    }

}
