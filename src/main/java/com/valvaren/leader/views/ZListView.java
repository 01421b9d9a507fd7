/*
 * Deletes a list row with an animation. delItem snapshots the row into a bitmap and hides it, then
 * a runnable posted every 20 ms lifts the rows below it by a share of its height. Meanwhile
 * dispatchDraw shrinks the snapshot and moves it toward a point on the bottom edge. Once the rows
 * have risen by the full height, the adapter's delDataAt and notifyDataSetChanged remove the item,
 * and stopAni restores the view, frees the bitmap and calls the listener.
 */
package com.valvaren.leader.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class ZListView extends ListView {
	private static final int ANI_DELAY = 20;
	/**
	 * Each entry is a percent of the row height moved per step. The entries add up to 100, so with
	 * a 100 px row the first step moves 10 px.
	 */
	private static final int[] ANI_PER = new int[] { 10, 10, 9, 9, 8, 8, 8, 7,
			7, 6, 6, 5, 5, 2 };
	public interface OnAniOverListener {
		public void onAniOver();
	}

	public static abstract class ZListAdapter extends BaseAdapter {
		public abstract void delDataAt(int position);
	}

	private boolean mCanScroll = true;
	private ZListAdapter mZAdapter;
	private OnAniOverListener mListener;
	// 组件
	private int mDelIndex;
	private View mDelView;
	// 动画
	public boolean mIsAni;
	private int mX, mY, mW, mH;
	private int mAniIndex;
	private int mDy;
	private int mAniX;
	// cache
	private Bitmap mCache;
	private int mCacheX, mCacheY, mCacheW, mCacheH;
	// 临时标量
	public boolean mIsFirstDraw;

	private Runnable mAni = new Runnable() {
		@Override
		public void run() {
			// If mIsAni was cleared before this step, the item is still deleted at once, with no
			// further movement.
			if (!mIsAni) {
				mZAdapter.delDataAt(mDelIndex - getHeaderViewsCount());
				mZAdapter.notifyDataSetChanged();
				return;
			}

			if (mDy >= mH) {
				mZAdapter.delDataAt(mDelIndex - getHeaderViewsCount());
				mZAdapter.notifyDataSetChanged();
				stopAni();
				return;
			}

			int ani = 0;
			if (mAniIndex < ANI_PER.length) {
				// Rounds to the nearest pixel, so the steps may not total mH exactly. The
				// remainder branch and the clamp below make mDy end at exactly mH.
				ani = (int) (mH * ANI_PER[mAniIndex]/ 100.f + 0.5f);
				mAniIndex++;
			} else {
				ani = mH - mDy;
			}
			if (mDy + ani > mH) {
				ani = mH - mDy;
			}
			mDy += ani;
			// reset
			int start = mDelIndex - getFirstVisiblePosition();
			for (int i = start + 1; i < getChildCount(); i++) {
				View child = getChildAt(i);
				child.layout(child.getLeft(), child.getTop() - ani,
						child.getRight(), child.getBottom() - ani);
			}
			mDelView.layout(0, mDelView.getTop(), 0, mDelView.getBottom());
			invalidate();
			postDelayed(mAni, ANI_DELAY);
		}
	};

	public ZListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setDrawingCacheEnabled(true);
	}

	public ZListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDrawingCacheEnabled(true);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false leaves gestures to the children, so the list does not take them over to
		// scroll.
		if (!mCanScroll) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mIsAni) {
			return true;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (!mIsAni) return;
		if (mCache == null) return;
		// Skips drawing the snapshot on the first draw after delItem, before any step has run.
		if (mIsFirstDraw) {
			mIsFirstDraw = false;
			return;
		}
		if (mAniX==0) {
			// Zero means no target was set, so the snapshot heads to the horizontal center.
			mAniX = getWidth()/2;
		}
		if (mAniIndex < ANI_PER.length) {
			float f = ANI_PER[mAniIndex]/100.f;
			// Each frame moves the snapshot by the current step's share of the distance from the
			// row's original position to the target, and shrinks it by that share of its original
			// size. It is clamped to a 10 by 5 box near the target, and once the table is used up
			// it stays in that box.
			mCacheX = (int) (mCacheX + (mAniX - mX)*f+0.5f);
			mCacheY = (int) (mCacheY + (getHeight() - mY)*f+0.5f);
			mCacheW -= (int) (mW*f+0.5f);
			mCacheH -= (int) (mH*f+0.5f);
			if (mCacheX > mAniX-5) {
				mCacheX = mAniX-5;
			}
			if (mCacheY > getHeight()-5) {
				mCacheY = getHeight()-5;
			}
			if (mCacheW < 10) {
				mCacheW = 10;
			}
			if (mCacheH < 5) {
				mCacheH = 5;
			}
		} else {
			mCacheX = mAniX-5;
			mCacheY = getHeight()-5;
			mCacheW = 10;
			mCacheH = 5;
		}
		Rect src = null;
		Rect des = new Rect(mCacheX, mCacheY, mCacheX+mCacheW, mCacheY+mCacheH);
		canvas.drawBitmap(mCache, src, des, null);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Any other adapter type fails, since deletion relies on delDataAt.
		if (!(adapter instanceof ZListAdapter)) {
			throw new UnsupportedOperationException(
					"setAdapter(BaseAdapter) is not supported in ZListView");
		}
		setAdapter((ZListAdapter) adapter);
	}

	public void setAdapter(ZListAdapter adapter) {
		// Ends any running animation, with its pending step, and frees its bitmap before adapters
		// change.
		removeCallbacks(mAni);
		stopAni();
		mZAdapter = adapter;
		super.setAdapter(adapter);
		mCanScroll = true;
	}

	public void setOnAniOverListener(OnAniOverListener listener) {
		mListener = listener;
	}

	public void clearHeaderViews() {
		if (getAdapter() == null) {
			return;
		}
		try {
			// Reads ListView's private header list by reflection. If the field is missing or
			// inaccessible, the exception is printed and no header is removed.
			Field f = ListView.class.getDeclaredField("mHeaderViewInfos");
			f.setAccessible(true);
			@SuppressWarnings("unchecked")
			ArrayList<ListView.FixedViewInfo> infos = (ArrayList<ListView.FixedViewInfo>) f
					.get(this);

			if (infos.size() == 0) {
				return;
			}

			// Copies the entries first, because removeHeaderView changes the list being read.
			ArrayList<ListView.FixedViewInfo> items = new ArrayList<ListView.FixedViewInfo>();
			for (int i = 0; i < infos.size(); i++) {
				items.add(infos.get(i));
			}
			for (ListView.FixedViewInfo item : items) {
				removeHeaderView(item.view);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setAniX(int x) {
		mAniX = x;
	}

	public void setCanScroll(boolean can) {
		mCanScroll = can;
	}

	public boolean getCanScroll() {
		return mCanScroll;
	}

	private void releaseCache() {
		if (mCache != null) {
			mCache.recycle();
		}
		mCache = null;
	}

	public void delItem(int index) {
		// Only one deletion runs at a time; calls made during an animation are ignored.
		if (mIsAni) {
			return;
		}
		mIsAni = true;
		mDelIndex = index;
		// index counts header rows, and the row must be on screen so that a visible child exists
		// for it.
		mDelView = getChildAt(mDelIndex - getFirstVisiblePosition());
		mW = mCacheW = mDelView.getWidth();
		mH = mCacheH = mDelView.getHeight();
		mX = mCacheX = mDelView.getLeft();
		mY = mCacheY = mDelView.getTop();
		// RGB_565 has no alpha, so the bitmap is filled with opaque black before the row is drawn
		// into it and tinted.
		mCache = Bitmap.createBitmap(mW, mH, Bitmap.Config.RGB_565);
		mCache.eraseColor(0xff000000);
		Canvas c = new Canvas(mCache);
		mDelView.layout(0, 0, mW, mH);
		mDelView.draw(c);
		c.drawColor(0x77aaaaaa);
		mDelView.setVisibility(INVISIBLE);
		// 已经是最后一个了
		if (mDelIndex >= mZAdapter.getCount()+getHeaderViewsCount()) {
			stopAni();
			mZAdapter.delDataAt(mDelIndex - getHeaderViewsCount());
			mZAdapter.notifyDataSetChanged();
			return;
		}
		// 设置最后一个
		if (getLastVisiblePosition() < mZAdapter.getCount() - 1) {
			View lastView = getChildAt(getChildCount()-1);
			int top = lastView.getBottom()+getDividerHeight();
			mDelView = mZAdapter.getView(getLastVisiblePosition()+1, mDelView,
					this);
			int wSpec = MeasureSpec
					.makeMeasureSpec(mDelView.getMeasuredWidth(),
							MeasureSpec.EXACTLY);
			int hSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			mDelView.measure(wSpec, hSpec);
			mDelView.layout(mDelView.getLeft(), top, mDelView.getRight(),
					top + mDelView.getMeasuredHeight());
		} else {
			mDelView.layout(0, 0, 0, 0);
		}
		// 开始 动画
		mDy = 0;
		mAniIndex = 0;
		mIsFirstDraw = true;
		postDelayed(mAni, ANI_DELAY);
	}

	public void stopAni() {
		// This can run with no deletion pending, because mDelView may be null and a null bitmap is
		// tolerated. The listener fires on every call.
		mIsAni = false;
		if (mDelView != null) mDelView.setVisibility(VISIBLE);
		releaseCache();
		if (mListener != null) {
			mListener.onAniOver();
		}
	}
}
