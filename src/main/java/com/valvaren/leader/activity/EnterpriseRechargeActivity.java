/*
 * Lets a user view and renew an enterprise card, then pay for it through Alipay or WeChat Pay. On
 * creation and on each pull-to-refresh, netCompanyCardInfo fetches the card and sets the button
 * label, card number and expiry text. Tapping the recharge button opens a pay popup. Choosing a
 * payment way there sets mPayWay and calls getOrder, which posts an order request and hands the
 * reply to PayUtil. The result returns as a broadcast to ReceiverNet. On success it closes the
 * popup, marks the user as a company, posts an EventBus event and reloads the card, so the screen
 * shows the renewed state.
 */
package com.valvaren.leader.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.valvaren.leader.http.OkHttpUtils;
import com.valvaren.leader.http.callback.StringCallback;
import com.valvaren.leader.model.bean.NetResult;
import com.valvaren.leader.obj.CompanyCardBean;
import com.valvaren.leader.obj.MsgEvent;
import com.valvaren.leader.obj.Order;
import com.valvaren.leader.qking.R;
import com.valvaren.leader.utils.ScreenUtil;
import com.valvaren.leader.utils.UserTool;
import com.valvaren.leader.utils.Util;
import com.valvaren.leader.utils.pay.PayUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.zyyoona7.popup.EasyPopup;

import java.lang.ref.WeakReference;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class EnterpriseRechargeActivity extends BaseActivity implements View.OnClickListener {

    private SmartRefreshLayout rechargeRefresh;

    private ImageView backBtn;
    private TextView rechargeBtn;
    private TextView rechargeCardNum;
    private TextView rechargeDate;

    /**
     * Created anew on each tap of the recharge button and stays null until the first tap, which is
     * why hidePay checks it.
     */
    private EasyPopup mPayPop;
    private Button btnWechatPay;
    private Button btnAliPay;

    private ReceiverNet mReceiverNet;
    /**
     * Written only by ReceiverNet from the pay-result broadcast's "ok" extra, then reset to false
     * once a success has been handled.
     */
    private boolean mPayOk;

    /**
     * Chosen payment way, sent as payWayCode; getOrder's reply handling also reads it to pick
     * Alipay or WeChat. Anything other than "ALIPAY" takes the WeChat path.
     */
    private String mPayWay = "ALIPAY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mImmersionBar.statusBarDarkFont(true).init();
        setContentView(R.layout.activity_enterprise_recharge);

        rechargeRefresh = findViewById(R.id.ptr_enterprise_recharge_list);

        rechargeBtn = findViewById(R.id.enterprise_recharge_btn);
        rechargeCardNum = findViewById(R.id.enterprise_recharge_card_num);
        rechargeDate = findViewById(R.id.enterprise_recharge_date);

        backBtn = findViewById(R.id.enterprise_recharge_back);
        backBtn.setOnClickListener(this);
        rechargeBtn.setOnClickListener(this);

        mHandler = new StaticHandler(this);

        // One receiver listens for both connectivity changes and the app's pay-result action. It
        // stays registered until onDestroy unregisters it.
        mReceiverNet = new ReceiverNet(mHandler);
        IntentFilter it = new IntentFilter();
        it.setPriority(1000);
        it.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        it.addAction("com.valvaren.PAY_RESULT");
        EnterpriseRechargeActivity.this.registerReceiver(mReceiverNet, it);

        netCompanyCardInfo();

        initPtr();
    }

    private void initPtr() {
        rechargeRefresh.setOnRefreshListener((RefreshLayout refreshLayout)->{
            netCompanyCardInfo();
        });
    }

    /**
     * Card state is read only on success with error == 0. A null data shows the first-opening
     * texts. Status 0 and 1 both show the card number and a renew label, with a "valid until" or
     * an "expired on" prefix. Any other status, a non-zero error or a network error only stops the
     * refresh spinner and leaves the texts as they were.
     */
    private void netCompanyCardInfo() {
        OkHttpUtils.get()
                .url("http://203.0.113.10:8001/user/company/card")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Called on both outcomes so a pull-to-refresh never leaves the spinner
                        // running.
                        rechargeRefresh.finishRefresh();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        rechargeRefresh.finishRefresh();
                        NetResult<CompanyCardBean> r = JSON.parseObject(response, new TypeReference<NetResult<CompanyCardBean>>(){});
                        if (r.error == 0) {
                            if (r.data == null) {
                                rechargeBtn.setText("立即开通");
                                rechargeDate.setText("有效期1年");
                            } else if (r.data.status == 0) {
                                rechargeBtn.setText("立即续费");
                                rechargeCardNum.setText(r.data.card);
                                // Keeps only the first ten characters of strExpireDate, so that
                                // field must be at least ten characters long or substring throws.
                                rechargeDate.setText("有效至" + r.data.strExpireDate.substring(0, 10));
                            } else if (r.data.status == 1) {
                                rechargeBtn.setText("立即续费");
                                rechargeCardNum.setText(r.data.card);
                                rechargeDate.setText("过期于" + r.data.strExpireDate.substring(0, 10));
                            }
                        }
                    }
                });
    }

    @Override
    public void changeSkin() {

    }

    @Override
    public void onClick(View v) {
        // One listener serves the back button, the recharge button and both popup buttons. The
        // popup buttons register this listener only after the popup has been built.
        switch (v.getId()) {
            case R.id.enterprise_recharge_back:
                onBackPressed();
                break;

            case R.id.enterprise_recharge_btn:
                mPayPop = EasyPopup.create()
                        .setContentView(this, R.layout.view_enterprise_publish_pay)
                        .setBackgroundDimEnable(true)
                        .setDimValue(0.3f)
                        .setWidth(ScreenUtil.getSW(this))
                        .setFocusAndOutsideEnable(true)
                        .apply();
                // These lookups are done on the popup's view, not the activity's, because the
                // buttons live in the popup layout.
                btnWechatPay = mPayPop.findViewById(R.id.enterprise_publish_wechat_pay);
                btnAliPay = mPayPop.findViewById(R.id.enterprise_publish_ali_pay);

                btnWechatPay.setOnClickListener(this);
                btnAliPay.setOnClickListener(this);
                mPayPop.showAtAnchorView(this.getWindow().getDecorView().getRootView().findViewById(R.id.enterprise_recharge_root),
                        4, 0);
                break;

            case R.id.enterprise_publish_ali_pay:
                // mPayWay is set before getOrder, because both the request and the reply handling
                // read it.
                mPayWay = "ALIPAY";
                getOrder(btnAliPay);
                break;

            case R.id.enterprise_publish_wechat_pay:
                mPayWay = "WEIXIN";
                getOrder(btnWechatPay);
                break;
        }
    }

    /**
     * Disables the tapped button until the request ends, so repeated taps cannot send duplicate
     * orders. The button is re-enabled on both error and response. Alipay needs a non-empty
     * payBody; WeChat takes its arguments from order.prePay. A null result or null data opens no
     * payment.
     */
    private void getOrder(View btnPay) {
        if (btnPay != null) {
            btnPay.setEnabled(false);
        }
        OkHttpUtils.post()
                .url("http://203.0.113.10:8001/pay")
                .addParams("payWayCode", mPayWay)
                .addParams("operateType", "2")
                .addParams("orderPrice", "360")
                .addParams("partnerId", "1")
                .addParams("businessTypeId", "1")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A failed request only shows a toast. The popup stays open, so the user
                        // can pick a payment way again.
                        Util.ShowToast(EnterpriseRechargeActivity.this, getResources().getString(R.string.kk_failed_get_order));
                        if (btnPay != null) {
                            btnPay.setEnabled(true);
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (btnPay != null) {
                            btnPay.setEnabled(true);
                        }
                        NetResult<Order> r = JSON.parseObject(response, new TypeReference<NetResult<Order>>(){});
                        // Alipay is launched with the whole payBody string, while WeChat Pay is
                        // launched with the separate prePay fields.
                        if (mPayWay.equals("ALIPAY")) {
                            if (r != null && r.data != null) {
                                Order order = r.data;
                                if (!TextUtils.isEmpty(order.payBody)) {
                                    PayUtil.goAliPay(EnterpriseRechargeActivity.this, order.payBody);
                                }
                            }
                        } else {
                            if (r != null && r.data != null) {
                                Order order = r.data;
                                PayUtil.goWXPay(EnterpriseRechargeActivity.this, order.prePay.partnerid, order.prePay.prepayid,
                                        order.prePay.packageValue, order.prePay.noncestr, order.prePay.timestamp, order.prePay.sign, order.prePay.appid);
                            }
                        }
                    }
                });
    }

    /**
     * Safe to call before any popup exists, since mPayPop is only created on the first tap of the
     * recharge button.
     */
    private void hidePay() {
        if (mPayPop != null) {
            mPayPop.dismiss();
        }
    }

    private void hideKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(rechargeBtn.getWindowToken(), 0);
    }

    @Override
    protected void onDestroy() {
        // Any exception from unregistering is swallowed, so the teardown still goes on to clear
        // the handler and call super.
        try {
            unregisterReceiver(mReceiverNet);
        } catch (Exception e) {
        }
        if (mHandler != null) {
            // A null token removes every pending callback and message, so nothing queued runs
            // after the activity is destroyed.
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * Holds the activity only through a WeakReference, so queued messages do not keep a destroyed
     * activity in memory. When the reference has been cleared, messages are dropped.
     */
    public static class StaticHandler extends Handler {
        private final WeakReference<EnterpriseRechargeActivity> mActivity;

        public StaticHandler(EnterpriseRechargeActivity activity) {
            this.mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            EnterpriseRechargeActivity ac = mActivity.get();
            if (ac != null) {
                // Messages are received but not acted upon
                int what = msg.what;
            }
        }
    }

    /**
     * An inner, non-static class, so it can change mPayOk and call the activity's methods
     * directly. It gets connectivity changes into the handler by sending message 1004.
     */
    private class ReceiverNet extends BroadcastReceiver {
        private Handler mHandler;

        public ReceiverNet(Handler handler) {
            this.mHandler = handler;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                mHandler.sendEmptyMessage(1004);
            } else if (intent.getAction().equals("com.valvaren.PAY_RESULT")) {
                // A missing "ok" extra counts as failure, which takes the toast branch.
                mPayOk = intent.getBooleanExtra("ok", false);
                if (mPayOk) {
                    hideKeyBoard();
                    hidePay();
                    mPayOk = false;
                    // Marks the in-memory user as a company before the event is posted, so
                    // anything handling MsgEvent(1) already sees the new flag.
                    UserTool.mUser.mIsCompany = true;
                    EventBus.getDefault().post(new MsgEvent(1));
                    // Reloads the card so the label and expiry date show the state after the
                    // renewal.
                    netCompanyCardInfo();
                } else {
                    Util.ShowToast(EnterpriseRechargeActivity.this, "支付失败，请重试");
                }
            }
        }
    }
}
