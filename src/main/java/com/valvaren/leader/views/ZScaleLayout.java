/*
 * Detects two-finger pinches over its children and reports the distance between the fingers to an
 * OnScaledListener. onInterceptTouchEvent spots a second pointer, sets mHasChange and sends
 * startScale. From then on dispatchTouchEvent consumes every event, sending scaling on moves with
 * two or more pointers, and scaleOver on up or cancel, which also clears the flag.
 */
package com.valvaren.leader.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class ZScaleLayout extends LinearLayout {
	private boolean mHasChange;
	private OnScaledListener mListener;

	public ZScaleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setClickable(true);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mHasChange) {
			int action = (ev.getAction() & MotionEvent.ACTION_MASK); 
			switch (action) {
			case MotionEvent.ACTION_MOVE:
				if (mListener != null && ev.getPointerCount() >= 2) {
					mListener.scaling(getDistance(ev));
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mHasChange = false;
				if (mListener != null) {
					mListener.scaleOver();
				}
				break;
			}
			// While scaling, events never reach the children.
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Exactly two pointers claim the gesture.
		if (ev.getPointerCount() == 2) {
			mHasChange = true;
			if (mListener != null) {
				// 第二个手指按下
				mListener.startScale(getDistance(ev));
			}
			return true;
		}
		return false;
	}

	private int getDistance(MotionEvent ev) {
		// Straight-line distance in whole pixels between pointers 0 and 1; dx 30 and dy 40 give
		// 50.
		float x = ev.getX(0) - ev.getX(1), y = ev.getY(0) - ev.getY(1);
		return (int) Math.sqrt(x * x + y * y);
	}

	public void setOnScaledListener(OnScaledListener listener) {
		this.mListener = listener;
	}

	public interface OnScaledListener {
		/**
		 * 第二个手指放下
		 */
		public void startScale(int distance);

		/**
		 * 缩放过程
		 */
		public void scaling(int distance);

		/**
		 * 缩放完成
		 */
		public void scaleOver();
	}

}
