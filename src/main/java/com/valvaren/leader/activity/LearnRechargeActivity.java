/*
 * Shows a company card number and amount from the server, loaded on create, on pull-to-refresh and
 * whenever a MsgEvent with msgId 1 arrives through EventBus. Both recharge buttons open
 * LearnRechargeAmountActivity. Registering with EventBus in onStart and unregistering in onDestroy
 * keeps the subscriber alive for the whole life of the activity.
 */
package com.valvaren.leader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.valvaren.leader.http.OkHttpUtils;
import com.valvaren.leader.http.callback.StringCallback;
import com.valvaren.leader.model.bean.NetResult;
import com.valvaren.leader.obj.CompanyCardBean;
import com.valvaren.leader.obj.MsgEvent;
import com.valvaren.leader.qking.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LearnRechargeActivity extends BaseActivity implements View.OnClickListener{
	private SmartRefreshLayout rechargeRefresh;
	private TextView rechargeBtn, rechargeAmount;
	private ImageView backBtn;
	private TextView rechargeOtherBtn;
	private TextView rechargeCardNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mImmersionBar.statusBarDarkFont(true).init();
		setContentView(R.layout.activity_learn_recharge);

		rechargeRefresh = findViewById(R.id.learn_recharge_rcv);
		rechargeBtn = findViewById(R.id.learn_recharge_btn);
		rechargeCardNum = findViewById(R.id.learn_recharge_card_num);
		rechargeOtherBtn = findViewById(R.id.learn_recharge_other_btn);
		rechargeAmount = findViewById(R.id.learn_recharge_amount);

		backBtn = findViewById(R.id.base_title_btn_left);
		backBtn.setOnClickListener(this);

		rechargeBtn.setOnClickListener(this);
		rechargeOtherBtn.setOnClickListener(this);

		netCompanyCardInfo();
		initPtr();
	}

	private void initPtr() {
		rechargeRefresh.setOnRefreshListener(refreshLayout -> netCompanyCardInfo());
	}

	@Override
	public void changeSkin() {

	}

	/**
	 * The refresh spinner is finished on both paths. The text changes only when error is 0 and
	 * data is present; otherwise the old values stay.
	 */
	private void netCompanyCardInfo() {
		OkHttpUtils.get().url("http://203.0.113.10:8001/newunionclub/book/card")
				.build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
				rechargeRefresh.finishRefresh();
			}

			@Override
			public void onResponse(String response, int id) {
				rechargeRefresh.finishRefresh();
				NetResult<CompanyCardBean> result = JSON.parseObject(response, new TypeReference<NetResult<CompanyCardBean>>(){});
				if (result != null && result.error == 0 && result.data != null) {
					rechargeCardNum.setText(result.data.card);
					rechargeAmount.setText(String.valueOf(result.data.amount));
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.base_title_btn_left:
				onBackPressed();
				break;
			case R.id.learn_recharge_btn:
			case R.id.learn_recharge_other_btn:
				startActivity(new Intent(this, LearnRechargeAmountActivity.class));
				break;
			default:
				break;
		}
	}

	private String mPayWay = "ALIPAY";
	private boolean mPayOk;

	@Override
	protected void onStart() {
		// onStart runs again each time the activity returns to view, and EventBus rejects a second
		// registration of the same subscriber, so the check is needed.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		super.onStart();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(MsgEvent msgEvent) {
		switch (msgEvent.msgId) {
			case 1:
				netCompanyCardInfo();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
