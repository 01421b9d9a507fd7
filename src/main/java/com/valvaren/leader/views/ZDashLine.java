/*
 * Draws a dashed line across the view's width: filled rectangles of the dash width separated by
 * gaps, each spanning the full height, in a colour from the ZDashLine attributes with opaque black
 * as default. Dash and gap start at 3 dp each, converted to pixels with Util.dip2px.
 */
package com.valvaren.leader.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.valvaren.leader.qking.R;
import com.valvaren.leader.utils.Util;

public class ZDashLine extends TextView {

    private int mDashWidth;
    private int mGapWidth;
    private Paint mPaint;

    public ZDashLine(Context context, AttributeSet attrs) {
        super(context, attrs);

        mDashWidth = Util.dip2px(context, 3);
        mGapWidth = Util.dip2px(context, 3);
        mPaint = new Paint();
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ZDashLine);
            int color = a.getColor(0, 0xff000000);
            mPaint.setColor(color);
            mDashWidth = a.getDimensionPixelSize(1, mDashWidth);
            mGapWidth = a.getDimensionPixelSize(1, mGapWidth);

            a.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super is not called, so any TextView text is not drawn; at width 20 px with 6 px dashes
        // and gaps, rects start at 0 and 12, and the next start, 24, ends the loop.
        for (int i = 0; i < getWidth(); i = i + mDashWidth + mGapWidth) canvas.drawRect(i, 0, i + mDashWidth, getHeight(), mPaint);
    }
}
