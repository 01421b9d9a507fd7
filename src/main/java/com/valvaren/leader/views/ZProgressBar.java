/*
 * Draws a horizontal progress bar from two drawables: a background stretched over the whole view
 * and a bar cut to the progress percent. setProgress stores the value and asks for a redraw, and
 * setFail swaps the bar drawable so the next draw uses the failure image.
 */
package com.valvaren.leader.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.valvaren.leader.qking.R;

public class ZProgressBar extends View {

	private Drawable mBg, mBar;
	private int mProgress;

	public ZProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBg = context.getResources().getDrawable(R.drawable.pb_bg);
		mBar = context.getResources().getDrawable(R.drawable.pb_bar);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		if (w <= 0 || h <= 0) {
			return;
		}
		mBg.setBounds(0, 0, w, h);
		// Fill width is width times percent over 100 in integer math, so width 300 and progress 45
		// give 135 px; values outside 0-100 are not clamped here.
		mBar.setBounds(0, 0, w * mProgress / 100, h);
		mBg.draw(canvas);
		mBar.draw(canvas);
		super.onDraw(canvas);
	}

	/**
	 * 设置进度, 进度(0-100%)
	 */
	public void setProgress(int percent) {
		this.mProgress = percent;
		invalidate();
	}

	/**
	 * 显示错误状态
	 */
	public void setFail(boolean fail) {
		// A new drawable is loaded on each call, and onDraw sets its bounds, so the new one needs
		// no further setup.
		if (fail) {
			mBar = getContext().getResources().getDrawable(R.drawable.pb_bar_fail);
		}else {
			mBar = getContext().getResources().getDrawable(R.drawable.pb_bar);
		}
		invalidate();
	}

}
