/*
 * Draws a horizontally scrolling strip of titles and maps taps back to title offsets. The title at
 * mIndex sits at the view's center, shifted left by mDx. addTitle measures each title once with
 * the view's paint, and setPos picks the centered title and offset and redraws. onDraw paints
 * outward from the center in both directions, wrapping around the list when looping is on. A touch
 * listener only records the x coordinate; the click listener that fires afterwards turns it into
 * an offset from mIndex for OnTitleClickListener.
 */
package com.valvaren.leader.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.valvaren.leader.utils.Util;

import java.util.ArrayList;
import java.util.Iterator;

public class ZTextView extends TextView {
	private int mDx;
	private int mSpan;
	private int mCurColor = 0xffffffff;
	private int mBackColor = 0xffabe0f8;
	private int mIndex;
	private int mCurTitle;
	private boolean mIsLoop = false;
	private OnTitleClickListener mListener;
	/**
	 * Last touch x, written on every touch event and read by the click handler that follows it.
	 */
	private int mTouchX;

	private ArrayList<Title> mTitle = new ArrayList<>();

	public ZTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnTouchListener(mTouchListener);
		setOnClickListener(mClickListener);
	}

	private OnTouchListener mTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			mTouchX = (int) event.getX();
			// Returning false lets the event continue, so the click listener still fires and sees
			// the stored mTouchX.
			return false;
		}
	};

	private OnClickListener mClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The centered title spans s..e, widened by half a gap on each side; e.g. width 400,
			// mDx 40, title width 80 and span 20 give s = 150 and e = 250.
			int hs = mSpan / 2;
			try {
				int e = getWidth() / 2 - mDx + mTitle.get(mIndex).mWidth + hs;
				int s = getWidth() / 2 - mDx - hs;
				if (mTouchX < e && mTouchX >= s) {
					if (mListener != null)
						mListener.onClick(0);
				} else if (mTouchX >= e) {
					// Walks right, adding each title's width plus a gap; in the example above a
					// next title 60 wide covers up to 330, so a tap at 300 reports onClick(1).
					// When looping, indices run past the list end and are wrapped.
					for (int i = mIndex + 1; mIsLoop || i < mTitle.size(); i++) {
						Title t = mTitle.get(mIsLoop ? getTrueIndex(i) : i);
						if (mTouchX < e + t.mWidth + mSpan) {
							if (mListener != null)
								mListener.onClick(i - mIndex);
							break;
						} else {
							e += t.mWidth + mSpan;
							if (mTouchX < e) {
								break;
							}
						}
					}
				} else {
					// Mirror of the right-hand walk, reporting negative offsets for titles left of
					// the center.
					for (int i = mIndex - 1; mIsLoop || i >= 0; i--) {
						Title t = mTitle.get(mIsLoop ? getTrueIndex(i) : i);
						if (mTouchX > s - t.mWidth - mSpan) {
							if (mListener != null)
								mListener.onClick(i - mIndex);
							break;
						} else {
							s -= t.mWidth + mSpan;
							if (mTouchX >= s) {
								break;
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private Paint mPaint = getPaint();

	@Override
	protected void onDraw(Canvas canvas) {
		if (mTitle.size() == 0)
			return;

		int start = getWidth() / 2 - mDx;
		Title t;
		int i, len;
		// In loop mode the bound is effectively unlimited, so the loop ends only when the next
		// start passes the right edge.
		for (i = mIndex, len = mIsLoop ? Integer.MAX_VALUE : mTitle.size(); i < len; i++) {
			if ((mIsLoop ? getTrueIndex(i) : i) == mCurTitle) {
				mPaint.setColor(mCurColor);
			} else {
				mPaint.setColor(mBackColor);
			}

			t = mTitle.get(mIsLoop ? getTrueIndex(i) : i);
			canvas.drawText(t.mName, start, getBaseline(), mPaint);

			if ((start += t.mWidth + mSpan) > getWidth())
				break;
		}

		int e = mIsLoop ? Integer.MIN_VALUE : 0;
		// Left-hand titles end one gap before the centered title and are drawn right-aligned by
		// subtracting each width.
		start = getWidth() / 2 - mDx - mSpan;
		for (i = mIndex - 1; i >= e; i--) {
			if ((mIsLoop ? getTrueIndex(i) : i) == mCurTitle) {
				mPaint.setColor(mCurColor);
			} else {
				mPaint.setColor(mBackColor);
			}

			if (start < 0)
				break;
			t = mTitle.get(mIsLoop ? getTrueIndex(i) : i);
			canvas.drawText(t.mName, start - t.mWidth, getBaseline(), mPaint);
			start -= t.mWidth + mSpan;
		}
	}

	public void setCurColor(int c) {
		mCurColor = c;
	}

	public void setBackColor(int c) {
		mBackColor = c;
	}

	public void setSpan(int dp) {
		mSpan = Util.dip2px(getContext(), dp);
	}

	public void setLoop(boolean loop) {
		mIsLoop = loop;
	}

	public void addTitle(long domainId, String name) {
		mTitle.add(new Title(domainId, name));
		if (mTitle.size() == 1) {
			// The first title added is centered on its own midpoint.
			mDx = mTitle.get(0).mWidth / 2;
		}
	}

	public void delTitle(long domainId) {
		for (Iterator<Title> it = mTitle.iterator(); it.hasNext();) {
			Title t = it.next();
			// Only the first title with a matching id is removed.
			if (t.mDomainId == domainId) {
				it.remove();
				break;
			}
		}
	}

	public void clearTitle() {
		mTitle.clear();
		// Resets the centered index; mDx and mCurTitle keep their values.
		mIndex = 0;
	}

	/**
	 * Wraps any int into 0..size-1, e.g. -1 with 5 titles gives -1 % 5 = -1, then 4.
	 */
	private int getTrueIndex(int index) {
		index %= mTitle.size();
		if (index < 0)
			index += mTitle.size();
		return index;
	}

	/**
	 * Without looping, index must be in range; with looping it is wrapped first. dx 0 centers the
	 * title exactly and also makes it the highlighted one, while other dx values keep the old
	 * highlight.
	 */
	public void setPos(int index, int dx) {
		if (!mIsLoop && (index < 0 || index >= mTitle.size()))
			return;

		if (mIsLoop)
			index = getTrueIndex(index);

		mIndex = index;
		if (dx == 0) {
			mDx = mTitle.get(index).mWidth / 2;
			mCurTitle = index;
		} else if (dx < 0) {
			if (index == 0 && !mIsLoop) {
				mDx = mTitle.get(index).mWidth / 2;
			} else {
				// Shifts by dx/200 of both titles' widths plus one gap; e.g. widths 80 and 60,
				// span 20 and dx -100 give 40 + 160 * -100 / 200 = -40. Without looping, index 0
				// has no left neighbour and stays centered.
				mDx = mTitle.get(index).mWidth / 2 + (mTitle.get(index).mWidth + mTitle.get(getTrueIndex(index - 1)).mWidth + mSpan) * dx / 200;
			}
		} else {
			if (index == mTitle.size() - 1 && !mIsLoop) {
				mDx = mTitle.get(index).mWidth / 2;
			} else {
				mDx = mTitle.get(index).mWidth / 2 + (mTitle.get(index).mWidth + mTitle.get(getTrueIndex(index + 1)).mWidth + mSpan) * dx / 200;
			}
		}

		invalidate();
	}

	public interface OnTitleClickListener {
		void onClick(int delt);
	}

	/**
	 * Width comes from the text bounds at creation, so later paint size changes are not reflected
	 * here.
	 */
	private class Title {
		public long mDomainId;
		public String mName;
		public int mWidth;

		public Title(long id, String name) {
			super();
			this.mDomainId = id;
			this.mName = name;

			Rect r = new Rect();
			mPaint.getTextBounds(name, 0, name.length(), r);
			mWidth = r.width();
		}
	}

	public void setOnTitleClickListener(OnTitleClickListener l) {
		mListener = l;
	}

}
