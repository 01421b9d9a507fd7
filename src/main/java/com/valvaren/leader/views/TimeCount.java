package com.valvaren.leader.views;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 获取验证码倒计时: while it runs the button is disabled and grey and counts the seconds down;
 * when it ends the button reads "获取验证码" again, red and enabled.
 */
public class TimeCount extends CountDownTimer {

	private TextView mBtn;

	public TimeCount(long millisInFuture, long countDownInterval, TextView btn) {
		super(millisInFuture, countDownInterval);
		mBtn = btn;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		mBtn.setEnabled(false);
		mBtn.setTextColor(Color.parseColor("#DCDCDC"));
		mBtn.setText("重新获取(" + millisUntilFinished / 1000 + "s)");
	}

	@Override
	public void onFinish() {
		mBtn.setText("获取验证码");
		mBtn.setTextColor(Color.parseColor("#EF3024"));
		mBtn.setEnabled(true);
	}
}
