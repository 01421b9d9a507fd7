/*
 * Draws a row or column of dots, one per page, with the dot at the current index larger and in the
 * selected color. Nothing is drawn for a count of zero or one, and the setters only store values
 * without starting a redraw.
 */
package com.valvaren.leader.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.Shape;
import android.util.AttributeSet;
import android.view.View;

public class ZIndicateView extends View {
	private int mCount;
	private int mCurIndex;
	private int mSpan = 40;
	/**
	 * Index 0 is the normal dot diameter and index 1 the selected one; mColor pairs its colors the
	 * same way.
	 */
	private int[] mSize = new int[] { 20, 24 };
	private int[] mColor = new int[] { 0xffaaaaaa, 0xffce3d55 };
	private boolean mVertical;
	private Shape mShape;
	private Paint mPaint;

	public ZIndicateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mShape = new OvalShape();
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mCount == 0 || mCount == 1) {
			return;
		}
		int x, y;
		if (mVertical) {
			x = (getWidth() - mSize[0]) / 2;
			y = (getHeight() - mCount * mSpan) / 2 + (mSpan - mSize[0]) / 2;
		} else {
			// Centers the whole strip of mCount slots of width mSpan, then centers the dot inside
			// its slot. For example, width 400, 5 dots, span 40 and size 20 give 100 + 10 = 110.
			x = (getWidth() - mCount * mSpan) / 2 + (mSpan - mSize[0]) / 2;
			y = (getHeight() - mSize[0]) / 2;
		}

		canvas.save();
		canvas.translate(x, y);
		for (int i = 0; i < mCount; i++) {
			int delta = 0;
			if (i == mCurIndex) {
				// The offset is negative when the selected dot is larger, so the dot stays
				// centered on the normal dot's slot; sizes 20 and 24 give -2.
				delta = (mSize[0] - mSize[1]) / 2;
				mShape.resize(mSize[1], mSize[1]);
				mPaint.setColor(mColor[1]);
			} else {
				mShape.resize(mSize[0], mSize[0]);
				mPaint.setColor(mColor[0]);
			}
			canvas.translate(delta, delta);
			mShape.draw(canvas, mPaint);
			// Undoes the offset so the slot advance below starts from the unshifted origin.
			canvas.translate(-delta, -delta);
			if (mVertical) {
				canvas.translate(0, mSpan);
			} else {
				canvas.translate(mSpan, 0);
			}
		}
		canvas.restore();
	}

	public void setCount(int count) {
		mCount = count;
	}

	public void setCurIndex(int index) {
		mCurIndex = index;
	}

	public void setSpan(int span) {
		mSpan = span;
	}

	public void setSize(int normal, int selected) {
		mSize[0] = normal;
		mSize[1] = selected;
	}

	public void setColor(int normal, int selected) {
		mColor[0] = normal;
		mColor[1] = selected;
	}

	public void setOrientation(boolean vertical) {
		mVertical = vertical;
	}
}
