/*
 * Turns a view about its vertical centre axis over 500 ms with a linear interpolator, as a card
 * flip: an outgoing view goes from face-on to edge-on in the first half, and an incoming view
 * stays edge-on for the first half, then turns the rest of the way.
 */
package com.valvaren.leader.utils;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.os.Build;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

public class RollAnimation extends Animation {
	private final boolean mIn;
	private Camera mCamera;
	private int mWidth, mHeight;

	public RollAnimation(boolean anIn) {
		mIn = anIn;
		setInterpolator(new LinearInterpolator());
		setDuration(500);
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int
			parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		mWidth = width / 2;
		mHeight = height / 2;
		mCamera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation
			t) {
		final Camera camera = mCamera;
		float degree;
		if (mIn) {
			// For the incoming view, t = 0.25 gives 225, which is held at 90 (edge-on); t = 0.75
			// gives 315, and t = 1 gives 360.
			degree = 180 + 180 * interpolatedTime;
			if (degree < 270) {
				degree = 90;
			}
		} else {
			degree = 180 * interpolatedTime;
			if (degree > 90) {
				degree = 90;
			}
		}
		final Matrix matrix = t.getMatrix();
		camera.save();
		if (Build.VERSION.SDK_INT >= 12)
			camera.setLocation(0, 0, -mWidth/10);
		if (mIn) {
			// mWidth is half the width, so for a 400 px view the depth runs from 400 px at the
			// start down to 0, pushing the view back as it appears.
			camera.translate(0, 0, mWidth * 2 * (1 - interpolatedTime));
		} else {
			camera.translate(0, 0, mWidth * 2 * interpolatedTime);
		}
		camera.rotateY(degree);
		camera.getMatrix(matrix);
		camera.restore();
		// The pre- and post-translation move the rotation pivot from the top-left corner to the
		// view's centre.
		matrix.preTranslate(-mWidth, -mHeight);
		matrix.postTranslate(mWidth, mHeight);
	}

}
