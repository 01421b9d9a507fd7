/*
 * onDraw fits the ring into the largest centred square, draws the full track, lays the progress
 * arc over it and writes the truncated percentage. setMax and setProgress clamp and then redraw,
 * so the arc never passes a full turn.
 */
package com.valvaren.leader.views.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 环形进度: a grey ring with the part progress / max drawn over it clockwise from the top, and
 * the percentage written in the middle.
 */
public class DonutProgress extends View {

	private static final int COLOR_UNFINISHED = 0xffeeeeee;
	private static final int COLOR_FINISHED = 0xfff63440;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	private float mStrokeWidth;
	private float mProgress;
	private int mMax = 100;

	public DonutProgress(Context context) {
		this(context, null);
	}

	public DonutProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		mStrokeWidth = 6 * density;
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(mStrokeWidth);
		mTextPaint.setColor(COLOR_FINISHED);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setTextSize(14 * density);
	}

	public void setMax(int max) {
		mMax = max;
		mProgress = Math.max(0, Math.min(mProgress, mMax));
		invalidate();
	}

	/**
	 * Kept within 0 and max.
	 */
	public void setProgress(float progress) {
		mProgress = Math.max(0, Math.min(progress, mMax));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float size = Math.min(getWidth(), getHeight());
		float half = mStrokeWidth / 2;
		float left = (getWidth() - size) / 2, top = (getHeight() - size) / 2;
		// Insetting by half the stroke keeps the stroke inside the square.
		mRect.set(left + half, top + half, left + size - half, top + size - half);

		mPaint.setColor(COLOR_UNFINISHED);
		canvas.drawOval(mRect, mPaint);
		// A max of 0 or less draws no arc and shows 0%.
		float sweep = mMax > 0 ? 360f * mProgress / mMax : 0;
		mPaint.setColor(COLOR_FINISHED);
		canvas.drawArc(mRect, -90, sweep, false, mPaint);

		// Truncated: 33.3 of 100 shows 33%.
		int percent = mMax > 0 ? (int) (mProgress * 100 / mMax) : 0;
		// Ascent is negative, so subtracting half of descent + ascent moves the baseline down
		// until the text's middle sits on the view's centre.
		float baseline = getHeight() / 2f - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
		canvas.drawText(percent + "%", getWidth() / 2f, baseline, mTextPaint);
	}
}
