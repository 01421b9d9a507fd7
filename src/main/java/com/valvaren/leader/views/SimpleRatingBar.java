/*
 * Sizes itself to the row of stars plus padding, and draws each star as a grey path with a golden
 * copy on top, clipped to the filled fraction. Each rating change, from setRating,
 * setNumberOfStars or a touch, goes through the same clamp and then redraws, so onDraw can count
 * on a rating between 0 and the star count. The star outline is rebuilt from mStarSize on every
 * draw, so a size change needs no extra step.
 */
package com.valvaren.leader.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 评分星条: mNumberOfStars stars of mStarSize px, mStarsSeparation px apart. A rating of 3.5
 * fills three stars and half of the fourth. Shows a score only, unless setCanTouch(true): then a
 * touch sets the rating to the whole number of stars up to the finger.
 */
public class SimpleRatingBar extends View {

	private static final int COLOR_FILL = 0xffffb400;
	private static final int COLOR_EMPTY = 0xffdddddd;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mStar = new Path();
	private int mNumberOfStars = 5;
	private float mRating;
	private float mStarSize;
	private float mStarsSeparation;
	private boolean mCanTouch;

	public SimpleRatingBar(Context context) {
		this(context, null);
	}

	public SimpleRatingBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Defaults are 16 dp stars 2 dp apart, converted to pixels; with density 2 that is 32 px
		// and 4 px.
		float density = context.getResources().getDisplayMetrics().density;
		mStarSize = 16 * density;
		mStarsSeparation = 2 * density;
		mPaint.setStyle(Paint.Style.FILL);
	}

	public float getRating() {
		return mRating;
	}

	/**
	 * Kept within 0 and the number of stars.
	 */
	public void setRating(float rating) {
		mRating = Math.max(0, Math.min(rating, mNumberOfStars));
		invalidate();
	}

	public void setNumberOfStars(int numberOfStars) {
		mNumberOfStars = numberOfStars;
		// Re-clamping trims the rating when the count drops: 4.5 with the count set to 3 becomes
		// 3.
		setRating(mRating);
		requestLayout();
	}

	public void setStarSize(float starSize) {
		mStarSize = starSize;
		requestLayout();
		invalidate();
	}

	public void setStarsSeparation(float starsSeparation) {
		mStarsSeparation = starsSeparation;
		requestLayout();
		invalidate();
	}

	public void setCanTouch(boolean canTouch) {
		mCanTouch = canTouch;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With 5 stars of 32 px and 4 px gaps the content is 5 × 32 + 4 × 4 = 176 px wide;
		// resolveSize lets the parent's spec override it.
		int width = (int) Math.ceil(mNumberOfStars * mStarSize + (mNumberOfStars - 1) * mStarsSeparation)
				+ getPaddingLeft() + getPaddingRight();
		int height = (int) Math.ceil(mStarSize) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		buildStar();
		// Centres the row vertically when the view is taller than one star.
		float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - mStarSize) / 2;
		for (int i = 0; i < mNumberOfStars; i++) {
			float left = getPaddingLeft() + i * (mStarSize + mStarsSeparation);
			int save = canvas.save();
			canvas.translate(left, top);
			mPaint.setColor(COLOR_EMPTY);
			canvas.drawPath(mStar, mPaint);
			// With rating 3.5, stars 0 to 2 get part 1, star 3 gets 0.5 and is clipped to its left
			// half, and star 4 gets -0.5 and stays grey.
			float part = Math.min(1, mRating - i);
			if (part > 0) {
				canvas.clipRect(0, 0, mStarSize * part, mStarSize);
				mPaint.setColor(COLOR_FILL);
				canvas.drawPath(mStar, mPaint);
			}
			// Restoring drops both the translation and the clip before the next star.
			canvas.restoreToCount(save);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mCanTouch) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				// Returning true for DOWN keeps MOVE and UP coming, so the rating follows the
				// finger. With 32 px stars and 4 px gaps, x = 70 gives 70 / 36 = 1, so 2 stars; a
				// touch past the last star is cut back to the star count by setRating.
				float x = event.getX() - getPaddingLeft();
				// a touch inside star i (or the gap after it) gives i + 1 stars
				int stars = (int) (x / (mStarSize + mStarsSeparation)) + 1;
				setRating(x <= 0 ? 0 : stars);
				return true;
		}
		return super.onTouchEvent(event);
	}

	/** A five-pointed star filling a mStarSize square, first point up. */
	private void buildStar() {
		mStar.reset();
		float r = mStarSize / 2;
		float inner = r * 0.382f;
		for (int i = 0; i < 10; i++) {
			// Ten vertices 36° apart starting straight up, alternating outer and inner radius,
			// each offset by r so the star sits in the square from 0 to mStarSize.
			double angle = Math.PI / 5 * i - Math.PI / 2;
			float radius = i % 2 == 0 ? r : inner;
			float x = r + (float) (radius * Math.cos(angle));
			float y = r + (float) (radius * Math.sin(angle));
			if (i == 0) {
				mStar.moveTo(x, y);
			} else {
				mStar.lineTo(x, y);
			}
		}
		mStar.close();
	}
}
