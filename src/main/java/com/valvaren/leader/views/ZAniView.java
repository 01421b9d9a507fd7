/*
 * A translucent overlay that animates a drawable from a rectangle on screen toward a target point.
 * startAni() places an inner LinearLayout square around the rectangle and puts the drawable in a
 * child view of the rectangle's size. createAnimation() then moves that square while the child
 * spins twice and shrinks to nothing. When the spin-and-shrink set ends, the drawable is cleared
 * and the whole overlay is hidden with GONE. onLayout is empty, so child positions come only from
 * the explicit layout() calls in startAni().
 */
package com.valvaren.leader.views;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

public class ZAniView extends ViewGroup {
	private LinearLayout mLayout;
	private View mView;
	private final static int ANI_DURATION = 700;

	public ZAniView(Context context) {
		super(context);
		mView = new View(context);
		mLayout = new LinearLayout(context);
		mLayout.addView(mView);
		addView(mLayout);
		setClickable(true);
		// Being clickable, the overlay consumes touches meant for views beneath it while it is
		// visible.
		setBackgroundColor(0x44000000);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

	}

	private void createAnimation(Rect rect, int end_x, int end_y) {
		// With RELATIVE_TO_SELF the distances are fractions of mLayout's size, each the offset
		// from the rectangle's centre to the end point; for rect left 100, width 40, end_x 300 and
		// layout width 56, x moves (300 - 100 - 20) / 56 ≈ 3.21 layout widths.
		TranslateAnimation translateAnimation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF,
				(end_x - rect.left - rect.width() / 2f) / mLayout.getWidth(),
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF,
				(end_y - rect.top - rect.height() / 2f) / mLayout.getHeight());
		translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
		translateAnimation.setDuration(ANI_DURATION);

		// 720 degrees is two full turns about the child's centre over ANI_DURATION.
		RotateAnimation rotateAnimation = new RotateAnimation(0, 720,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		rotateAnimation.setDuration(ANI_DURATION);

		ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0, 1, 0,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setInterpolator(new LinearInterpolator());
		scaleAnimation.setDuration(ANI_DURATION);

		// false lets each animation keep its own interpolator; the listener sits on this set, so
		// its end, not the translation's, hides the overlay, and both share the same duration.
		AnimationSet animationSet = new AnimationSet(false);
		animationSet.addAnimation(rotateAnimation);
		animationSet.addAnimation(scaleAnimation);
		animationSet.setAnimationListener(listener);

		// The child spins and shrinks inside mLayout while mLayout itself translates, so the two
		// effects combine on screen.
		mView.startAnimation(animationSet);
		mLayout.startAnimation(translateAnimation);
	}

	public void startAni(Drawable drawable, Rect rect, int end_x, int end_y) {
		// The square is as wide as the rectangle's diagonal so the rotating child stays inside it;
		// for a 30 by 40 rect, length is 50, temp_x is 10 and temp_y is 5.
		int length = (int) Math.sqrt(rect.width() * rect.width() + rect.height()
				* rect.height());
		int temp_x = (length - rect.width()) / 2;
		int temp_y = (length - rect.height()) / 2;
		mLayout.layout(rect.left - temp_x, rect.top - temp_y, rect.right
				+ temp_x, rect.bottom + temp_y);
		// The child sits centred in the square at the rectangle's original size.
		mView.layout(temp_x, temp_y, temp_x + rect.width(), temp_y
				+ rect.height());
		mView.setBackgroundDrawable(drawable);
		// This must follow the layout() calls above, because the translation divides by mLayout's
		// width and height.
		createAnimation(rect, end_x, end_y);
	}

	/**
	 * animation listener
	 */
	private Animation.AnimationListener listener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// startAni() does not change visibility, so a caller reusing the overlay must make it
			// visible again.
			mView.setBackgroundDrawable(null);
			setVisibility(View.GONE);
		}
	};
}
