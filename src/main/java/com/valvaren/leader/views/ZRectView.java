/*
 * Draws a level gauge with four parts: a light-grey strip for the total, a strip of repeated
 * bitmaps for the current level, a square badge at the total's end showing the total number, and
 * the level number near the end of the level strip. Callers set sizes with setSize, values with
 * setNum and the strip bitmap with setColor, and onDraw draws nothing until setColor has run. Both
 * strip lengths scale against mMax over the width minus half the badge size, so a badge centred on
 * a full total ends at the right edge.
 */
package com.valvaren.leader.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;

import com.valvaren.leader.qking.R;

public class ZRectView extends View {
	
	private static final int[] BG = { R.drawable.m_lv_bg_0,
					R.drawable.m_lv_bg_1,
					R.drawable.m_lv_bg_2,
					R.drawable.m_lv_bg_3,
					R.drawable.m_lv_bg_4,
					R.drawable.m_lv_bg_5 };
	private Paint mPaint;
	private int mTotal, mLv, mMax, mTotalBgSize, mTotalSize, mLvSize;
	private Rect mRect, mRectDst;
	private BitmapDrawable mBg;
	private Drawable mTotalBg;

	public ZRectView(Context context) {
		super(context);
		mTotalBg = context.getResources().getDrawable(R.drawable.me_lv_bg);
		mRect = new Rect();
		mRectDst = new Rect();
		mPaint = new Paint();
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setTypeface(Typeface.MONOSPACE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mBg == null) {
			return;
		}
		// 画总量
		int halfSize = mTotalBgSize / 2;
		// Example: width 400 and a 40 px badge (half 20), with total 30 of max 60, give 380*30/60
		// = 190 px; this is integer division, so setNum must give a non-zero max before the view
		// draws.
		int total = (getWidth() - halfSize) * mTotal / mMax;
		mRect.set(0, 0, total, getHeight());
		mPaint.setColor(0xfff3f3f3);
		canvas.drawRect(mRect, mPaint);

		// 画等级
		int lv = (getWidth() - halfSize) * mLv / mMax;
		Rect rect = mRect;
		int d = 0;
		int max = lv;
		// Tiles the bitmap as squares one view-height wide along the level length, moving d
		// forward one height on each pass.
		while (d < max) {
			// For the last partial tile the source crop keeps the same share of the bitmap width
			// as the remaining length bears to the height, so the image is cut rather than
			// squeezed; height 40 with 10 px left uses a quarter of the bitmap width.
			if (getHeight() + d > max) {
				rect.set(0, 0, mBg.getIntrinsicWidth() * (max - d) / getHeight(),
						mBg.getIntrinsicHeight());
				mRectDst.set(d, 0, max, getHeight());
			} else {
				rect.set(0, 0, mBg.getIntrinsicWidth()
						, mBg.getIntrinsicHeight());
				mRectDst.set(d, 0, d + getHeight(), getHeight());
			}
			canvas.drawBitmap(mBg.getBitmap(), rect, mRectDst, null);
			d += getHeight();
		}

		// 画总量块
		int left = total - halfSize, top = (getHeight() - mTotalBgSize) / 2;
		rect = mRect;
		rect.set(left, top, left + mTotalBgSize, top + mTotalBgSize);
		mTotalBg.setBounds(rect);
		mTotalBg.draw(canvas);
		
		// 画总量文字
		String totalString = "" + mTotal;
		mPaint.setTextSize(mTotalSize);
		mPaint.setColor(0xff000000);
		// getTextBounds overwrites mRect, which the badge already used, so the centring below uses
		// the text's own size.
		mPaint.getTextBounds(totalString, 0, totalString.length(), rect);
		canvas.drawText(totalString, left + (mTotalBgSize - rect.width()) / 2
						, top + (mTotalBgSize + rect.height()) / 2, mPaint);
		// When level equals total, only the total number is drawn.
		if (mLv == mTotal) {
			return;
		}
		// 画等级文字
		String lvString = "" + mLv;
		mPaint.setTextSize(mLvSize);
		mPaint.setColor(0xffffffff);
		mPaint.getTextBounds(lvString, 0, lvString.length(), rect);
		// The level text is placed so that it ends mLvSize px before the end of the level strip.
		canvas.drawText(lvString, max - mLvSize - rect.width()
						, (getHeight() + rect.height()) / 2
						, mPaint);
	}
	
	private int getPxFromDp(int dp) {
		// Adding 0.5 before truncation rounds to the nearest pixel.
		return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP
						, dp, getContext().getResources().getDisplayMetrics()) + 0.5f);
	}
	
	/**
	 * 设置背景尺寸<br>
	 * bDp, 总量块dp<br>
	 * tDp, 总量值dp<br>
	 * lDp, 等级值dp
	 */
	public void setSize(int bDp, int tDp, int lDp) {
		// Does not invalidate; the new sizes show on the next draw, as do the values from setNum.
		this.mTotalBgSize = getPxFromDp(bDp);
		this.mTotalSize = getPxFromDp(tDp);
		this.mLvSize = getPxFromDp(lDp);
	}

	/**
	 * 设置等级<br>
	 * total, 总经验<br>
	 * lv, 当前等级经验<br>
	 * max, 最大值<br>
	 */
	public void setNum(int total, int lv, int max) {
		this.mTotal = total;
		this.mLv = lv;
		this.mMax = max;

	}

	/**
	 * 设置背景图片(0-5)
	 */
	public void setColor(int color) {
		Resources resources = getContext().getResources();
		// The index wraps modulo the six backgrounds, so 7 picks the second; a negative value
		// gives a negative index and throws.
		mBg = (BitmapDrawable) resources.getDrawable(
						BG[color % BG.length]);
	}

}
