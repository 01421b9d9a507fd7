/*
 * Shows a bitmap that the user can pan with one finger and pinch to zoom, and reports a click when
 * a touch ends without dragging. setImage() fits the bitmap inside the view and centres it.
 * onTouchEvent routes down, second-pointer and move events into DRAG or ZOOM mode, and both modes
 * update the shared mCurX, mCurY, mCurW and mCurH rectangle and push it to the drawable through
 * setPosition(). The view must already be laid out when setImage() is called, since the fit uses
 * getWidth() and getHeight().
 */
package com.valvaren.leader.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class ZDragImageView extends View {
	private BitmapDrawable mImage;
	/**
	 * mode decides what ACTION_MOVE does and returns to NONE when any pointer lifts.
	 */
	private MODE mode = MODE.NONE;

	private float beforeLenght, afterLenght;
	private float start_x, start_y;

	/**
	 * Current drawn bounds of the image in view coordinates, kept in step with the drawable by
	 * setPosition().
	 */
	private int mCurX;
	private int mCurY;
	private int mCurW;
	private int mCurH;
	private int mBmpW;
	private int mBmpH;

	/**
	 * Zoom limits and the current scale, all relative to the bitmap's own pixel size.
	 */
	private float mScaleMax, mScaleMin, scale_temp;

	/**
	 * scroll or click
	 */
	private boolean mHasDrag;
	private int mTouchSlop;

	private enum MODE {
		NONE, DRAG, ZOOM
	}

	public ZDragImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mImage != null) mImage.draw(canvas);
	}

	public void clear() {
		mImage = null;
	}

	public void setImage(Drawable drawable) {
		// The cast requires a BitmapDrawable; a null drawable is stored and the method returns, so
		// onDraw draws nothing.
		mImage = (BitmapDrawable) drawable;
		if (mImage == null) return;
		mBmpW = mImage.getBitmap().getWidth();
		mBmpH = mImage.getBitmap().getHeight();
		float w_rate = getWidth() / (float) mBmpW;
		float h_rate = getHeight() / (float) mBmpH;
		// The smaller ratio is the axis that limits the fit; for a 1080 by 1920 view and a 2160 by
		// 1000 bitmap, w_rate is 0.5 and h_rate 1.92, so mScaleMin is 0.5 and the image shows at
		// 1080 by 500 with top at 710.
		if (w_rate < h_rate) {
			// 如果比宽度大，就缩到宽度,否则保持原大小不动
			if (mBmpW > getWidth()) mScaleMin = w_rate;
			else mScaleMin = 1;
		} else {
			// 同理，求出高度比
			if (mBmpH > getHeight()) mScaleMin = h_rate;
			else mScaleMin = 1;
		}
		// set the max scale
		if (w_rate > 3) mScaleMax = w_rate;
		else mScaleMax = 3;
		// Display starts at the minimum scale, centred; the maximum scale is the larger of 3 and
		// w_rate.
		scale_temp = mScaleMin;
		mCurW = (int) (mBmpW * scale_temp);
		mCurH = (int) (mBmpH * scale_temp);
		mCurX = (getWidth() - mCurW) / 2;
		mCurY = (getHeight() - mCurH) / 2;
		setPosition(mCurX, mCurY, mCurX + mCurW, mCurY + mCurH);
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Masking drops the pointer index bits so pointer down and up match for any finger, and
		// returning true keeps the rest of the gesture coming here.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN :
				onTouchDown(event);
				mHasDrag = false;
				break;
			case MotionEvent.ACTION_POINTER_DOWN :
				onPointerDown(event);
				// A second finger marks the gesture as a drag, so lifting afterwards is not taken
				// as a click.
				mHasDrag = true;
				break;
			case MotionEvent.ACTION_MOVE :
				onTouchMove(event);
				break;
			case MotionEvent.ACTION_UP :
				mode = MODE.NONE;
				// Only a touch that never passed the slop and never added a finger fires
				// performClick, so click listeners run on taps alone.
				if (!mHasDrag) performClick();
				break;
			case MotionEvent.ACTION_POINTER_UP :
				// After one of two fingers lifts, mode is NONE, so moving the remaining finger
				// does nothing until a new down.
				mode = MODE.NONE;
				break;
		}
		return true;
	}

	void onTouchDown(MotionEvent event) {
		mode = MODE.DRAG;
		// same coordinate space as the moves in onTouchMove
		start_x = (int) event.getX();
		start_y = (int) event.getY();
	}

	void onPointerDown(MotionEvent event) {
		// Zoom starts only with exactly two pointers; a third finger leaves the mode as it was.
		if (event.getPointerCount() != 2) return;
		mode = MODE.ZOOM;
		beforeLenght = getDistance(event);
	}

	void onTouchMove(MotionEvent event) {
		if (mode == MODE.DRAG) {
			int temp_x = (int) (event.getX() - start_x);
			int temp_y = (int) (event.getY() - start_y);
			// seem as a click if move short than the touch slop
			if (!mHasDrag && Math.abs(temp_x) < mTouchSlop && Math.abs(temp_y) < mTouchSlop) return;
			// Once past the slop, mHasDrag stays true for the gesture, so small later moves still
			// pan.
			mHasDrag = true;
			// Each axis pans only when the image is larger than the view on that axis, and the
			// clamps keep mCurX between getWidth() - mCurW and 0 so no gap opens at either edge.
			if (mCurW > getWidth()) {
				mCurX += temp_x;
				// less than view width,full fill the view width
				if (mCurX + mCurW < getWidth()) mCurX = getWidth() - mCurW;
				if (mCurX > 0) mCurX = 0;
			}
			if (mCurH > getHeight()) {
				mCurY += temp_y;
				if (mCurY + mCurH < getHeight()) mCurY = getHeight() - mCurH;
				if (mCurY > 0) mCurY = 0;
			}
			// The start point follows each event, so every move applies only the change since the
			// previous one.
			start_x = event.getX();
			start_y = event.getY();
			setPosition(mCurX, mCurY, mCurX + mCurW, mCurY + mCurH);
		} else if (mode == MODE.ZOOM) {
			afterLenght = getDistance(event);
			// The scale changes by the ratio of finger distances since the last move, then is
			// clamped; going from 200 to 300 px at scale 1 gives 1.5.
			scale_temp = scale_temp * afterLenght / beforeLenght;
			beforeLenght = afterLenght;
			if (scale_temp > mScaleMax) scale_temp = mScaleMax;
			else if (scale_temp < mScaleMin) scale_temp = mScaleMin;
			int temp_w = (int) (mBmpW * scale_temp);
			int temp_h = (int) (mBmpH * scale_temp);
			int temp_x, temp_y;
			// A size smaller than the view is centred; a larger one grows about the old centre and
			// is then clamped to the edges as in dragging.
			if (temp_w < getWidth()) temp_x = (getWidth() - temp_w) / 2;
			else {
				temp_x = mCurX + (mCurW - temp_w) / 2;
				if (temp_x + temp_w < getWidth()) temp_x = getWidth() - temp_w;
				if (temp_x > 0) temp_x = 0;
			}
			if (temp_h < getHeight()) temp_y = (getHeight() - temp_h) / 2;
			else {
				temp_y = mCurY + (mCurH - temp_h) / 2;
				if (temp_y + temp_h < getHeight()) temp_y = getHeight() - temp_h;
				if (temp_y > 0) temp_y = 0;
			}
			mCurX = temp_x;
			mCurY = temp_y;
			mCurW = temp_w;
			mCurH = temp_h;
			setPosition(mCurX, mCurY, mCurX + mCurW, mCurY + mCurH);
		}
	}

	float getDistance(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		// Distance between the first two pointers, used only in ZOOM, which is entered with two
		// pointers.
		return (float) Math.sqrt(x * x + y * y);
	}

	// 用于图片的放大缩小，设置边界
	private void setPosition(int l, int t, int r, int b) {
		// Without an image no bounds are set, though the mCur values have still changed.
		if (mImage == null) return;
		mImage.setBounds(l, t, r, b);
		invalidate();
	}
}
