/*
 * Shows an upgrade screen built from a KkUp object taken from the server or from a per-user cached
 * file, plus a payment panel and a QR dialog. onCreate starts no request itself; loading begins
 * when the connectivity broadcast reaches ReceiverNet, which posts message 1004 to StaticHandler,
 * and that reaches getList only when an index extra was passed. Each okNetKkUp rebuilds the
 * adapter, saves the cache and schedules message 98, which calls okNetKkUp again. Pay and QR-scan
 * results also come back through the handler, and onDestroy clears its messages to end the loops.
 */
package com.valvaren.leader.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.valvaren.leader.adapter.MyListMultiAdapter;
import com.valvaren.leader.http.OkHttpUtils;
import com.valvaren.leader.http.callback.StringCallback;
import com.valvaren.leader.model.bean.NetResult;
import com.valvaren.leader.obj.KkUp;
import com.valvaren.leader.obj.Order;
import com.valvaren.leader.qking.R;
import com.valvaren.leader.qrcode.QRCode;
import com.valvaren.leader.utils.GlideUtils;
import com.valvaren.leader.utils.UserTool;
import com.valvaren.leader.utils.Util;
import com.valvaren.leader.utils.pay.PayUtil;
import com.valvaren.leader.views.KkUpSuccessDialog;
import com.valvaren.leader.views.MyQrDialog;
import com.valvaren.leader.views.RefreshListView2;
import com.valvaren.leader.views.ZBaseTitle;
import com.valvaren.leader.views.roundImageView.RoundedImageView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class KkUpActivity extends BaseActivity implements View.OnClickListener{
	private ZBaseTitle mTitle;
	private SmartRefreshLayout mPtrFrame;
	private RefreshListView2 mListView;
	private List<Object> mKkMutiList;
	private KkUp mKkUp;
	private MyListMultiAdapter mAdapter;
	private View mHeadNoNet;
	/**
	 * Keeps the coupon dialog to one showing per activity instance, since setKkUpAdapterData runs
	 * again on every reload.
	 */
	private boolean isDisPlayCoupons;
	private KkUpSuccessDialog mDialog;
	private View mBlack, mItemAli, mItemWx,mCheckAli, mCheckWx, mBtnPay;
	private View mPlatLayout;
	/**
	 * Holds "ALIPAY" or "WEIXIN"; the item clicks switch it, it is sent as payWayCode, and it
	 * picks the payment branch in getOrder.
	 */
	private String mPayWay = "ALIPAY";
	/**
	 * Comes from the intent and is -1 when absent; -1 stops handler case 1004 from loading, and
	 * only 6 enables the KkUp cache and adapter paths.
	 */
	private int index;
	private TextView mPayFor;
	private MyQrDialog dlg;
	/**
	 * Set false when the QR dialog opens and true by scan() once the server reports true, which
	 * ends the 998 polling.
	 */
	private boolean isCloseDialog;
	/**
	 * Written by ReceiverNet, then read and reset by handler case 100.
	 */
	private boolean mPayOk;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		index = getIntent().getIntExtra("index", -1);
		mHandler = new StaticHandler(this);
		mReceiverNet = new ReceiverNet(mHandler);
		IntentFilter filter = new IntentFilter();
		filter.setPriority(1000);
		filter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
		// The pay-result action is registered only when index is 6, so for other values no pay
		// result is ever delivered.
		if (index == 6) filter.addAction("com.valvaren.PAY_RESULT");
		registerReceiver(mReceiverNet, filter);

		setContentView(R.layout.mylist_activity);
		mHeadNoNet = View.inflate(this, R.layout.header_no_net, null);
		mTitle = (ZBaseTitle) findViewById(R.id.act_mylist_title);
		mTitle.setOnClickListener(this);
		mPtrFrame = (SmartRefreshLayout) findViewById(R.id.ptr_mylist);
		initPtr();
		mListView = (RefreshListView2) findViewById(R.id.lv_mylist);
		// The list's own pull refresh completes at once; real reloads go through mPtrFrame.
		mListView.setOnRefreshListener(() -> mListView.onRefreshComplete(true));

		mBlack = findViewById(R.id.act_recharge_black);
		mPlatLayout = findViewById(R.id.act_recharge_plat);
		mPayFor = (TextView)findViewById(R.id.act_recharge_payfor);
		mItemAli = findViewById(R.id.act_recharge_item_ali);
		mItemWx = findViewById(R.id.act_recharge_item_wx);

		mCheckAli = findViewById(R.id.act_recharge_check_ali);
		mCheckWx = findViewById(R.id.act_recharge_check_wx);

		mBtnPay = findViewById(R.id.act_recharge_pay);

		mBlack.setOnClickListener(this);
		mItemAli.setOnClickListener(this);
		mItemWx.setOnClickListener(this);
		mBtnPay.setOnClickListener(this);
	}

	private void initPtr() {
		mPtrFrame.setOnRefreshListener(refreshLayout -> doNetRequest());
	}

	/**
	 * When Util.canRequset() is false, the refresh spinner is stopped and the cached data is drawn
	 * instead, with the no-network header.
	 */
	private void doNetRequest() {
		if (Util.canRequset()) {
			netLoadData();
		} else {
			completeRefresh();
			setListAdapterFromLocalData();
		}
	}

	private void netLoadData() {
		okNetKkUp();
	}

	/**
	 * Handler case 98 calls this method again, so the reload repeats every 5 seconds until the
	 * handler's messages are removed. Calls from other places start further scheduled reloads.
	 */
	public void okNetKkUp() {
		OkHttpUtils.get().url("http://203.0.113.10:8001/club/my/upgrade").build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
				completeRefresh();
			}

			@Override
			public void onResponse(String response, int id) {
				completeRefresh();
				// A null parse result leaves the previous mKkUp and the adapter untouched.
				NetResult<KkUp> result = JSON.parseObject(response, new TypeReference<NetResult<KkUp>>(){});
				if (result != null) {
					mKkUp = result.data;
					setKkUpAdapterData(true);
				}
			}
		});
		// reload the upgrade state again after 5 seconds
		mHandler.sendEmptyMessageDelayed(98, 5000);
	}
	private void completeRefresh() {
		mPtrFrame.finishRefresh();
	}
	/*************KKUP*********************************/
	private void setKkUpAdapterData(boolean isSelfUpdate) {
		if (mKkUp == null) return;
		initKkMutilist();
		List<KkUp.UpToKKFriend> friends = new ArrayList<>();
		List<KkUp.UpToKKFriend> friendsTemp = mKkUp.getFriendList();
		if (!(friendsTemp == null || friendsTemp.isEmpty()))
			friends.addAll(friendsTemp);

		KkUp.UpToKKFriend friend = new KkUp.UpToKKFriend();
		friends.add(friend);

		List<String> messageList = mKkUp.getMessageList();
		if (!(messageList == null || messageList.isEmpty()))
			mKkMutiList.add(messageList.get(0));

		String intro = mKkUp.getIntroImage();
		if (intro != null)
			mKkMutiList.add(intro);

		List<KkUp.UpToKKSetp> steps = mKkUp.getStepList();
		if (steps != null)
			mKkMutiList.addAll(steps);

		mAdapter = new MyListMultiAdapter(getApplicationContext(), mKkMutiList, friends);
		mListView.setAdapter(mAdapter);

		// The empty branch skips the dialog when the server flag is off or the dialog has already
		// been shown.
		if (!mKkUp.isDisplayCoupons() || isDisPlayCoupons) { //是否已经显示
		} else {
			isDisPlayCoupons = true;
			mDialog = new KkUpSuccessDialog(this);
			mDialog.getWindow().setBackgroundDrawable(new ColorDrawable());
			mDialog.show();
			mDialog.setImgUrl(mKkUp.getSuccessImage(), R.drawable.pic_upgrade);
			// Both the coupon button and the close icon dismiss the dialog and claim the coupon.
			mDialog.mGetCouponBtn.setOnClickListener(v-> {
				mDialog.dismiss();
				okNetReceiveCoupon();
			});
			mDialog.closeIv.setOnClickListener(v-> {
				mDialog.dismiss();
				okNetReceiveCoupon();
			});
		}


		mAdapter.setScanAddFriendListener(type -> {
			if (TextUtils.equals("qr", type)) {
				dlg = new MyQrDialog(this);
				LinearLayout myLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_my_qr, null);
				ImageView close = (ImageView)myLayout.findViewById(R.id.my_qr_close);
				// The QR content is Util.QR_CODE_HEAD followed by "userID=" and the current user's
				// id.
				Bitmap qr_imag = QRCode.createQRCode(Util.QR_CODE_HEAD + "userID=" + UserTool.mUser.mId);
				ImageView qr_img = (ImageView) myLayout.findViewById(R.id.my_qr_img);
				qr_img.setImageBitmap(qr_imag);
				RoundedImageView ivHead = (RoundedImageView) myLayout.findViewById(R.id.my_qr_head);
				if (!TextUtils.isEmpty(UserTool.mUser.mIcon)) {
					GlideUtils.setRectImage(this, "http://203.0.113.11" + UserTool.mUser.mIcon, R.drawable.default_art, R.drawable.default_art, ivHead);
				}
				myLayout.setOnClickListener(v-> {
					// removeCallbacksAndMessages(null) cancels both the pending 998 poll and the
					// 98 reload. okNetKkUp then fetches the new state and restarts the reload
					// chain.
					mHandler.removeCallbacksAndMessages(null);
					dlg.dismiss();
					okNetKkUp();
				});
				close.setOnClickListener(v -> {
					mHandler.removeCallbacksAndMessages(null);
					dlg.dismiss();
					okNetKkUp();
				});
				dlg.show();
				// The custom layout is set after show().
				dlg.setContentView(myLayout);
				// start polling whether the QR code was scanned
				isCloseDialog = false;
				mHandler.sendEmptyMessageDelayed(998, 5000);
			}
		});
		mAdapter.setPayListener(()->{
			hideKeyBoard();
			showPayPlat();
		});

		// Only data fetched from the network is written to the cache; the cached path passes
		// false, so it is not written back.
		if (isSelfUpdate)
			Util.saveFile(mKkUp, Util.PATH_KK_UP + UserTool.mUser.mId);
	}

	private void hideKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mListView.getWindowToken(), 0);
	}

	private void showPayPlat() {
		mBlack.setVisibility(View.VISIBLE);
		mPlatLayout.setVisibility(View.VISIBLE);
		mBtnPay.setEnabled(true);
		// The shown amount is the same literal sent as orderPrice in getOrder, so the two must
		// change together.
		mPayFor.setText("198");
	}

	/**
	 * A reply with error 0 closes the screen through onBackPressed. Any other error value, a JSON
	 * parse failure or a network error shows a toast.
	 */
	private void okNetReceiveCoupon() {
		OkHttpUtils.post().url("http://203.0.113.10:8001/club/coupons/receive")
				.addParams("couponsId", "1")
				.build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
				Util.ShowToast(getApplicationContext(), "领券失败");
			}

			@Override
			public void onResponse(String response, int id) {
				try {
					JSONObject json = new JSONObject(response);
					int error = json.getInt("error");
					if (error == 0) onBackPressed();
					else Util.ShowToast(getApplicationContext(), "领券失败");
				} catch (JSONException e) {
					Util.ShowToast(getApplicationContext(), "领券失败");
				}
			}
		});
	}
	/*************KKUP*********************************/

	@Override
	public void changeSkin() {

	}

	/**
	 * Forwards both broadcast kinds to the handler. For pay results it first stores the "ok" extra
	 * in mPayOk, so case 100 reads it on the main thread.
	 */
	private class ReceiverNet extends BroadcastReceiver {

		private Handler mHandler;

		public ReceiverNet(Handler loginHandler) {
			mHandler = loginHandler;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// 这个监听网络连接的设置，包括wifi和移动数据的打开和关闭.
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				mHandler.sendEmptyMessage(1004);
			} else if (intent.getAction().equals("com.valvaren.PAY_RESULT")) {
				mPayOk = intent.getBooleanExtra("ok", false);
				mHandler.sendEmptyMessage(100);
			}
		}

	}

	private ReceiverNet mReceiverNet;

	/**
	 * Holds the activity weakly, so delayed messages do not keep a finished activity alive; once
	 * it has been collected, messages are dropped.
	 */
	public static class StaticHandler extends Handler {
		private final WeakReference<KkUpActivity> mActivity;

		public StaticHandler(KkUpActivity activity) {
			mActivity = new WeakReference<KkUpActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			KkUpActivity activity = mActivity.get();
			if (activity != null) {
				switch (msg.what) {
					case 1004: // network state changed
						// Refreshes Util.mHasNet, which readLocal later checks before it fetches.
						Util.mHasNet = Util.CheckNetwork(activity);
						if (activity.index != -1) activity.netGetList();
						break;
					case 998: // poll QR scan result
						if (!activity.isCloseDialog) {
							activity.scan();
							activity.mHandler.sendEmptyMessageDelayed(998, 5000);
						}
						break;
					case 100: // pay result
						// On success the panel is hidden and the upgrade state is reloaded. The
						// flag is reset so a later pay result is judged on its own.
						if (activity.mPayOk) {
							activity.hideKeyBoard();
							activity.hidePay();
							activity.okNetKkUp();
							activity.mPayOk = false;
						} else {
							Util.ShowToast(activity.getApplicationContext(), "支付失败，请重试");
						}
						break;
					case 98: // reload upgrade state
						activity.okNetKkUp();
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * Reuses one list instance, clearing it instead of replacing it.
	 */
	private void initKkMutilist() {
		if (mKkMutiList == null)
			mKkMutiList = new ArrayList<>();
		else mKkMutiList.clear();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mReceiverNet != null) unregisterReceiver(mReceiverNet);
		if (mDialog != null && mDialog.isShowing()) mDialog.dismiss();
		if (mHandler != null) {
			// Removing all messages here stops both the 98 reload loop and the 998 poll.
			mHandler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.base_title_btn_left:
				onBackPressed();
				break;
			case R.id.act_recharge_black:
				hidePay();
				break;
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

	private void hidePay() {
		mBlack.setVisibility(View.GONE);
		mPlatLayout.setVisibility(View.GONE);
	}

	private void getOrder() {
		// The button stays disabled while the order request is in flight, so repeated taps cannot
		// send duplicate orders; both callbacks enable it again.
		mBtnPay.setEnabled(false);
		OkHttpUtils.post().url("http://203.0.113.10:8001/pay")
				.addParams("payWayCode", mPayWay)
				.addParams("operateType", "1")
				.addParams("orderPrice", "198")
				.addParams("partnerId", "1")
				.addParams("businessTypeId", "1")
				.build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
				Util.ShowToast(KkUpActivity.this, getResources().getString(R.string.kk_failed_get_order));
				mBtnPay.setEnabled(true);
			}

			@Override
			public void onResponse(String response, int id) {
				mBtnPay.setEnabled(true);
				NetResult<Order> result = JSON.parseObject(response, new TypeReference<NetResult<Order>>(){});
				// mPayWay is read when the response arrives, so its value at that moment decides
				// the payment branch.
				if (mPayWay.equals("ALIPAY")) {
					if (result != null) {
						Order order = result.data;
						if (order != null && !TextUtils.isEmpty(order.payBody)) {
							PayUtil.goAliPay(KkUpActivity.this, order.payBody);
						}
					}
				} else {
					if (result != null) {
						Order order = result.data;
						if (order != null)
							PayUtil.goWXPay(KkUpActivity.this,
								order.prePay.partnerid,
								order.prePay.prepayid,
								order.prePay.packageValue,
								order.prePay.noncestr,
								order.prePay.timestamp,
								order.prePay.sign,
								order.prePay.appid);
					}
				}
			}
		});
	}

	/**
	 * Errors are ignored; polling goes on through case 998 as long as isCloseDialog stays false.
	 */
	private void scan() {
		OkHttpUtils.post().url("http://203.0.113.10:8001/club/team/newscan")
				.build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
			}

			@Override
			public void onResponse(String response, int id) {
				NetResult<Boolean> result = JSON.parseObject(response, new TypeReference<NetResult<Boolean>>(){});
				if (result != null) {
					isCloseDialog = Boolean.TRUE.equals(result.data);
					if (isCloseDialog) {
						if (dlg != null && dlg.isShowing()) dlg.dismiss();
					}
				}
			}
		});
	}
	/**
	 * 网络请求跟本地获取分类
	 */
	private void netGetList() {
		getList();
	}
	private Object localData;
	/**
	 * 判断本地数据是否存在，决定是否请求网络
	 */
	private void getList() {
		// localData is loaded only for index 6. For other values it stays null, so the code always
		// goes to the network.
		if (index == 6) {
			mTitle.setText(getResources().getString(R.string.kk_up_kk));
			localData = Util.readObjectFile(Util.PATH_KK_UP + UserTool.mUser.mId);
		}
		if (localData == null) {
			doNetRequest();
		} else {
			readLocal();
		}
	}

	/**
	 * 读取本地数据
	 */
	private void readLocal() {
		// If the cast fails, a network request is made. setListAdapterFromLocalData still runs
		// afterwards and returns early while mKkUp is null.
		if (index == 6) {
			try {
				mKkUp = (KkUp)localData;
			} catch (ClassCastException cce) {
				doNetRequest();
			}
		}
		// Cached data is shown first; the network fetch follows only when Util.mHasNet is true.
		setListAdapterFromLocalData();
		if (Util.mHasNet) {
			netLoadData();
		} else {
			completeRefresh();
		}
	}
	private void setListAdapterFromLocalData() {
		setErrorNet();
		if (index == 6) {
			setKkUpAdapterData(false);
		}
	}

	private void setErrorNet() {
		// Removes the no-network header before adding it again when needed, so it appears at most
		// once.
		if (mListView.getHeaderViewsCount() > 0 &&
				mHeadNoNet.getVisibility() == View.VISIBLE)
			mListView.removeHeaderView(mHeadNoNet);
		if (!Util.canRequset())
			mListView.addHeaderView(mHeadNoNet);
	}
}
