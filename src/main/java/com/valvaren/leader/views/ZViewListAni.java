/*
 * Plays a short animation in which a copy of a bitmap, over a grey backdrop, shrinks and slides
 * toward a target point. start copies the bitmap into a reusable buffer and posts a runnable that
 * invalidates every 50 ms. Each onDraw draws the current rectangle and then moves it. After seven
 * frames onDraw clears the state and stops the runnable.
 */
package com.valvaren.leader.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

public class ZViewListAni extends View {
	private Handler mHandler = new Handler();
	private Runnable ani = new Runnable() {
		@Override
		public void run() {
			invalidate();
			mHandler.postDelayed(this, 50);
		}
	};

	private int mIndex;
	private Drawable mBmp;
	private Drawable mBg = new ColorDrawable(0xffdddddd);
	private Rect mRect;
	private Rect mRectSrc = new Rect();
	private Rect mRectDst = new Rect();
	private int mDx;
	private int mDy;
	private Bitmap mCache;
	private Canvas mCanvas;

	public ZViewListAni(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mIndex++;
		// mIndex reaches 8 on the eighth call, so seven frames are drawn; any redraw the system
		// triggers also counts as a frame.
		if (mIndex > 7 || mBmp == null || mRect == null) {
			mBmp = null;
			mRect = null;
			mHandler.removeCallbacks(ani);
			return;
		}
		mBg.setBounds(mRect);
		mBg.draw(canvas);

		mBmp.setBounds(mRect);
		mBmp.draw(canvas);

		int w = mRect.width();
		int h = mRect.height();

		// Each frame moves the corner 30% of the way to (mDx, mDy) and shrinks the size to 70%;
		// e.g. left 100 toward 0 becomes 70 and width 200 becomes 140. The Rect passed to start is
		// changed in place.
		mRect.left += (mDx - mRect.left) * 3 / 10;
		mRect.top += (mDy - mRect.top) * 3 / 10;
		mRect.right = mRect.left + w * 7 / 10;
		mRect.bottom = mRect.top + h * 7 / 10;
	}

	public void start(Bitmap b, Rect r, int dx, int dy) {
		// The buffer is reallocated only when the bitmap size changes; otherwise it is cleared and
		// reused.
		if (mCache == null || mCache.getWidth() != b.getWidth() || mCache.getHeight() != b.getHeight()) {
			mCache = Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ARGB_8888);
			mCanvas = new Canvas(mCache);
			mRectSrc.set(0, 0, b.getWidth(), b.getHeight());
		}
		mCache.eraseColor(0x00000000);
		mRectDst.set(0, 0, b.getWidth(), b.getHeight());
		mCanvas.drawBitmap(b, mRectSrc, mRectDst, null);
		mBmp = new BitmapDrawable(mCache);

		mRect = r;
		mDx = dx;
		mDy = dy;

		mIndex = 0;
		mHandler.removeCallbacks(ani);
		mHandler.post(ani);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops posting, so the handler no longer invalidates a detached view.
		mHandler.removeCallbacks(ani);
		mBmp = null;
		mRect = null;
	}
}
