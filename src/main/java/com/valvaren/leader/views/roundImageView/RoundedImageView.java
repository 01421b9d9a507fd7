/*
 * Draws the ImageView's picture clipped to a rounded rectangle the size of the view, then strokes
 * a border along the same outline on top of it. The corner radius and stroke width are fixed in
 * pixels at construction from the display density. setBorderColor is the only way to change what
 * is drawn: it recolours the shared border paint and asks for a redraw.
 */
package com.valvaren.leader.views.roundImageView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片: the image is clipped to a rectangle with 5dp corners and framed by a 1dp border,
 * transparent until setBorderColor gives it a colour (used to mark a chosen item).
 */
public class RoundedImageView extends ImageView {

	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mPath = new Path();
	private final RectF mRect = new RectF();
	private float mCornerRadius;
	private float mBorderWidth;

	public RoundedImageView(Context context) {
		this(context, null);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float density = context.getResources().getDisplayMetrics().density;
		mCornerRadius = 5 * density;
		mBorderWidth = density;
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(mBorderWidth);
		mBorderPaint.setColor(Color.TRANSPARENT);
	}

	public void setBorderColor(int color) {
		mBorderPaint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The clip path is rebuilt from the current size on every draw, so a resize needs no extra
		// step, and mRect is reused for both the clip and the border.
		mRect.set(0, 0, getWidth(), getHeight());
		mPath.reset();
		mPath.addRoundRect(mRect, mCornerRadius, mCornerRadius, Path.Direction.CW);
		// The save and restoreToCount pair limits the clip to the picture, so the border drawn
		// afterwards is not cut by it.
		int save = canvas.save();
		canvas.clipPath(mPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);

		// A stroke is centred on its outline, so insetting by half its width keeps it inside the
		// view: at density 2 the width is 2px and the inset 1px, so a 100x100 view gets its border
		// on the rect 1..99.
		float half = mBorderWidth / 2;
		mRect.inset(half, half);
		canvas.drawRoundRect(mRect, mCornerRadius, mCornerRadius, mBorderPaint);
	}
}
