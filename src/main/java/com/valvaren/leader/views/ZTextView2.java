/*
 * Draws a row of titles starting at the left edge: the current title large and bold with a red dot
 * under it, and the titles after it smaller to its right. Titles before the current one are not
 * drawn. setPos or setTitlePos choose the current title. onDraw stores the large title's width and
 * each later title's width, which the click handler then uses to turn the last touch x into an
 * offset of 1 or 2 for the listener. Clicks are therefore only interpreted from widths measured by
 * a previous draw.
 */
package com.valvaren.leader.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.valvaren.leader.qking.R;
import com.valvaren.leader.utils.Util;

import java.util.ArrayList;
import java.util.Iterator;

public class ZTextView2 extends androidx.appcompat.widget.AppCompatTextView {
    private int mDx;
    private int mSpan;
    private int mCurColor = 0xff343944;
    private int mBackColor;
    private int mCurTitle;
    /**
     * Reuses ZTextView's listener interface; the offset passed is relative to the current title.
     */
    private ZTextView.OnTitleClickListener mListener;
    private int mTouchX;

    private ArrayList<Title> mTitle = new ArrayList<>();

    private int mTotoalWidth;

    public ZTextView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Assigned before any addTitle call can run, because Title measures text with this paint.
        // It is the TextView's own paint, so the size and typeface set in onDraw persist between
        // calls.
        mPaint = getPaint();
        mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mDotPaint.setColor(Color.RED);
        setOnTouchListener(mTouchListener);
        setOnClickListener(mClickListener);
        mBackColor = context.getResources().getColor(R.color.ztextview2_txt_back_color2);
    }

    private OnTouchListener mTouchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            mTouchX = (int) event.getX();
            return false;
        }
    };

    private OnClickListener mClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            int hs = mSpan / 2;
            try {
                // With one title after the current one, any tap right of the large text plus half
                // a gap reports 1; when the last title is current, nothing is reported.
                if (mCurTitle == mTitle.size() - 2) {
                    if (mTouchX > largeTextWidth + hs) {

                        if (mListener != null)
                            mListener.onClick(1);
                    }
                } else if (mCurTitle < mTitle.size() - 2) {
                    // Example: large width 120, span 20 and next width 60 report 1 for a tap
                    // between 140 and 220 and 2 beyond 220. Taps left of 140 report nothing.
                    if (mTouchX > largeTextWidth + mSpan
                            && mTouchX < mTitle.get(mCurTitle + 1).mWidth
                            + largeTextWidth + mSpan * 2) {

                        if (mListener != null)
                            mListener.onClick(1);
                    } else if (mTouchX > mTitle.get(mCurTitle + 1).mWidth
                            + largeTextWidth + mSpan * 2) {
                        if (mListener != null)
                            mListener.onClick(2);

                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private Paint mPaint;
    private Paint mDotPaint;
    private Context context;

    @Override
    protected void onDraw(Canvas canvas) {
        if (mTitle.size() == 0)
            return;

        // start is the x where the next title begins, starting half a gap in from the left.
        int start = mSpan / 2;
        Title t;
        int i, len;
        for (i = 0, len = mTitle.size(); i < len; i++) {
            t = mTitle.get(i);
            // Titles wholly left of zero are skipped but still advance start, and the loop stops
            // once start reaches the right edge.
            if (start + t.mWidth <= 0) {
                start = start + t.mWidth + mSpan;
                continue;
            }
            if (start >= getWidth()) {
                break;
            }
            // Titles before mCurTitle match neither branch, so they are neither drawn nor counted
            // in start.
            if (i == mCurTitle) {
                mPaint.setColor(mCurColor);
                mPaint.setTextSize(Util.dip2px(getContext(), 30));
                mPaint.setTypeface(Typeface.DEFAULT_BOLD);
                // The baseline is read once, on the first draw of the current title, and reused
                // afterwards.
                if (!isGetBaseLine) {
                    isGetBaseLine = true;
                    if (baseline == 0)
                        baseline = getBaseline();
                }

                // Text sits 10dp above the baseline, and the 4dp dot is centered under it on the
                // baseline itself.
                canvas.drawText(t.mName,
                        mSpan / 2, baseline - Util.dip2px(context, 10), mPaint);
                Rect r = new Rect();
                mPaint.getTextBounds(t.mName, 0, t.mName.length(), r);
                largeTextWidth = r.width();
                canvas.drawCircle(mSpan / 2 + largeTextWidth / 2, baseline, Util.dip2px(context, 4), mDotPaint);
                start += largeTextWidth + mSpan;

            } else if (i > mCurTitle) {
                mPaint.setTextSize(Util.dip2px(getContext(), 16));
                mPaint.setColor(mBackColor);
                mPaint.setTypeface(Typeface.DEFAULT);
                canvas.drawText(t.mName, start, getBaseline() - Util.dip2px(context, 10), mPaint);
                Rect r = new Rect();
                mPaint.getTextBounds(t.mName, 0, t.mName.length(), r);
                // Re-measured at the 16dp size; these widths replace the ones taken at
                // construction and are what the click handler reads.
                t.mWidth = r.width();
                start += t.mWidth + mSpan;
            }

        }
    }

    private int largeTextWidth;// width of the highlighted current title

    public void setCurColor(int c) {
        mCurColor = c;
    }

    public void setBackColor(int c) {
        mBackColor = c;
    }

    public void setSpan(int dp) {
        mSpan = Util.dip2px(getContext(), dp);
    }

    public void addTitle(long domainId, String name) {
        Title title = new Title(domainId, name);
        mTitle.add(title);
        mTotoalWidth += title.mWidth;
        if (mTitle.size() == 1) {
            mDx = 0;
        }
    }

    public void delTitle(long domainId) {
        for (Iterator<Title> it = mTitle.iterator(); it.hasNext(); ) {
            Title t = it.next();
            if (t.mDomainId == domainId) {

                mTotoalWidth -= t.mWidth;
                it.remove();
                break;
            }
        }
    }

    /**
     * Resets the current title and offset; the cached baseline stays.
     */
    public void clearTitle() {
        mTitle.clear();
        mTotoalWidth = 0;
        mCurTitle = 0;
        mDx = 0;
    }

    /**
     * Unlike setPos, this neither checks the range nor calls invalidate; the next draw picks it
     * up.
     */
    public void setTitlePos(int index) {
        mCurTitle = index;
    }

    /**
     * Cached text baseline, 0 until the current title is first drawn.
     */
    int baseline = 0;
    boolean isGetBaseLine = false;

    /**
     * dx is ignored; only the index selects the current title, and out-of-range indexes are
     * dropped.
     */
    public void setPos(int index, int dx) {
        if (index < 0 || index >= mTitle.size())
            return;
        mCurTitle = index;
        invalidate();
    }

    /**
     * Width is measured with the paint's size at creation; onDraw overwrites it for titles after
     * the current one.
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

    public void setOnTitleClickListener(ZTextView.OnTitleClickListener l) {
        mListener = l;
    }
}
