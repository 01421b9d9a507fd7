/*
 * Lays out label TextViews in wrapped rows of fixed height, optionally capped at a maximum row
 * count, and lets each label toggle its selected state. Children are positioned inside onMeasure,
 * and onLayout does nothing. onMeasure also reports to OnWarpListener whether labels were cut off
 * and how many rows are used.
 */
package com.valvaren.leader.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvaren.leader.utils.Util;

public class ZWarpView extends ViewGroup {
	private int mSpan = 20;
	private int mLineH = 150;
	private int mMaxLine;

	private OnWarpListener mListener;

	public ZWarpView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSpan = Util.dip2px(context, 16);
		mLineH = Util.dip2px(context, 30);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);

		int c = getChildCount();

		int h = 0;
		int l = 0;
		int hh = 0;
		boolean isOver = true;

		if (c != 0) {
			h = 1;
			for (int i = 0; i < getChildCount(); i++) {
				View v = getChildAt(i);
				// Zero specs are UNSPECIFIED, so each child reports its natural size.
				v.measure(0, 0);

				if (l > 0) l += mSpan;
				l += v.getMeasuredWidth();

				// Example with width 300 and span 16: widths 120 and 100 reach 236, and adding 90
				// gives 342, so the third label starts a new row at x 0.
				if (l > w) {
					h++;

					// Past the cap the extra row is dropped, and this and later children get no
					// new position.
					if (mMaxLine > 0 && h > mMaxLine) {
						h--;
						break;
					}

					hh += mLineH;
					l = v.getMeasuredWidth();
				}

				// Centers the child vertically within its row.
				int lt = (mLineH - v.getMeasuredHeight()) / 2;
				int ll = l - v.getMeasuredWidth();

				v.layout(ll, lt + hh, l, lt + hh + v.getMeasuredHeight());

				// Reached only when the last child was placed without hitting the cap.
				if (i == getChildCount() - 1) isOver = false;
			}
			// Called without a null check, so setOnWarpListener must come before children are
			// measured.
			mListener.warpLine(isOver, h);
		}
		// Height is exactly rows times row height, whatever the parent allowed.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(h * mLineH, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}

	public void setOnWarpListener(OnWarpListener l) {
		mListener = l;
	}

	public void showLabs(String[] labs, int line) {
		removeAllViews();
		// A line value of 0 or less means no row cap.
		mMaxLine = line;
		if (labs == null || labs.length == 0)
			return;
		for (int i = 0; i < labs.length; i++) {
			TextView v = new TextView(getContext());
			v.setTextSize(16);
			v.setText(labs[i]);
			v.setOnClickListener(mClickListener);
			addView(v);
		}
	}

	private OnClickListener mClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Toggles selection and reports the label text with its new state.
			if (v.isSelected()) {
				v.setSelected(false);
				if (mListener != null)
					mListener.labChange(((TextView) v).getText().toString(), false);
			} else {
				v.setSelected(true);
				if (mListener != null)
					mListener.labChange(((TextView) v).getText().toString(), true);
			}
		}
	};

	public interface OnWarpListener {
		void warpLine(boolean isOver, int line);

		void labChange(String name, boolean isCheck);
	}

}
