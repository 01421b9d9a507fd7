/*
 * A TextView with centred text drawn over a ring: a full grey circle, then a coloured arc running
 * clockwise from the top for the progress percent. setInfo changes the stroke width and colours,
 * and setProgress stores the percent and redraws.
 */
package com.valvaren.leader.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class ZRingView extends TextView {

	private Paint mPaint;
	private int mStrokeWidth = 5, mProgress, mBgColor = 0xff666666,
			mProgressColor = 0xfff4652d;
	private RectF mOval;

	public ZRingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Style.STROKE);
		mPaint.setStrokeWidth(mStrokeWidth);
		mOval = new RectF();
		this.setGravity(Gravity.CENTER);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The oval is inset by the stroke width on every side, so the stroke stays inside the
		// view.
		mOval.set(mStrokeWidth, mStrokeWidth, this.getWidth() - mStrokeWidth,
				this.getHeight() - mStrokeWidth);
		mPaint.setColor(mBgColor);
		canvas.drawArc(mOval, 0, 360, false, mPaint);
		mPaint.setColor(mProgressColor);
		// The sweep is 360*percent/100 in integer math; 25 gives 90 degrees starting at -90, the
		// top.
		canvas.drawArc(mOval, -90, 360 * mProgress / 100, false, mPaint);

		// super.onDraw runs last, so the text is drawn over the ring.
		super.onDraw(canvas);
	}

	/**
	 * 设置画笔信息<br>
	 * mWidth   环宽度<br>
	 * bgColor  背景颜色<br>
	 * proColor 进度颜色
	 */
	public void setInfo(int mWidth, int bgColor, int proColor) {
		this.mStrokeWidth = mWidth;
		this.mBgColor = bgColor;
		this.mProgressColor = proColor;
		// No invalidate here; the new width and colours show on the next draw.
		mPaint.setStrokeWidth(mStrokeWidth);
	}

	/**
	 * 设置进度(0-100)
	 */
	public void setProgress(int percent) {
		this.mProgress = percent;
		invalidate();
	}
}
