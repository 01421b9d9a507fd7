/*
 * Shows 16 image cells in a ring around a centered start button; onMeasure sizes them from the
 * view's bounds, and onLayout places them through getX and getY. Tapping the button starts a
 * runnable that moves a cursor view from cell to cell around the ring every 100 ms.
 */
package com.valvaren.leader.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.valvaren.leader.obj.Prize;
import com.valvaren.leader.qking.R;

public class ZLotteryView extends ViewGroup {
    private static final int COL = 3;
    private static final int ROW = 7;
    private int mItemSize;
    private int mItemX;
    private int mItemY;
    /**
     * One cell per ring position: (2 + 6) * 2 = 16.
     */
    private ImageView[] mItems = new ImageView[(COL - 1 + ROW - 1) * 2];

    private View mCursor;
    private Button mStart;
    private int mTurnIndex;

    public ZLotteryView(Context context, AttributeSet attrs) {
        super(context, attrs);

        for (int i = 0; i < mItems.length; i++) {
            mItems[i] = new ImageView(context);
            mItems[i].setBackgroundResource(R.drawable.lt_item_bg);
            mItems[i].setImageResource(R.drawable.icon);
            addView(mItems[i]);
        }

        mStart = new Button(context);
        mStart.setOnClickListener(mClickListener);
        addView(mStart);

        mCursor = new View(context);
        mCursor.setBackgroundResource(R.drawable.gotop_1);
        addView(mCursor);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int tempWidth = width / ROW;
        int tempHeight = height / COL;
        // Cell size is the smaller of width / ROW and height / COL: a width of 700 and a height of
        // 360 give min(100, 120) = 100, which leaves mItemX at 0 and mItemY at (360 - 300) / 2 =
        // 30.
        int itemSize = tempWidth < tempHeight ? tempWidth : tempHeight;

        mItemX = (width - itemSize * ROW) / 2;
        mItemY = (height - itemSize * COL) / 2;

        // The start button is a square one eighth of the width.
        int buttonSpec = MeasureSpec.makeMeasureSpec(width / (ROW + 1), MeasureSpec.EXACTLY);
        mStart.measure(buttonSpec, buttonSpec);

        // Cells and cursor are re-measured only when the cell size changes.
        if (itemSize == mItemSize) {
            return;
        }
        mItemSize = itemSize;

        int sizeSpec = MeasureSpec.makeMeasureSpec(mItemSize, MeasureSpec.EXACTLY);
        for (int i = 0; i < mItems.length; i++) {
            mItems[i].measure(sizeSpec, sizeSpec);
        }

        mCursor.measure(sizeSpec, sizeSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Cells and the button are placed only when the bounds change; the cursor gets its bounds
        // only from the turn runnable.
        if (!changed) {
            return;
        }

        for (int i = 0; i < mItems.length; i++) {
            int x = getX(i);
            int y = getY(i);
            mItems[i].layout(x, y, x + mItemSize, y + mItemSize);
        }
        int startX = (getWidth() - mStart.getMeasuredWidth()) / 2;
        int startY = (getHeight() - mStart.getMeasuredHeight()) / 2;
        mStart.layout(startX, startY, startX + mStart.getMeasuredWidth(), startY + mStart.getMeasuredHeight());
    }

    /**
     * The ring runs clockwise from the top: cells 0-4 cross the top at columns 1-5, cells 5-7 go
     * down column 6, cells 8-12 run back along the bottom at columns 5-1, and cells 13-15 go up
     * column 0.
     */
    private int getX(int i) {
        if (i < 5) {
            return mItemX + (i + 1) * mItemSize;
        } else if (i < 8) {
            return mItemX + 6 * mItemSize;
        } else if (i < 13) {
            return mItemX + (13 - i) * mItemSize;
        } else {
            return mItemX;
        }
    }

    /**
     * Top and bottom cells sit at the view's edges, with the end cells inset by a third of mItemY,
     * and the side cells fill the three middle rows. With size 100, mItemY 30 and height 360, cell
     * 0 is at 10, cell 1 at 0, cell 5 at 30, cell 8 at 250, cell 9 at 260 and cell 13 at 230.
     */
    private int getY(int i) {
        if (i == 0 || i == 4) {
            return mItemY * 1 / 3;
        } else if (i < 5) {
            return 0;
        } else if (i < 8) {
            return mItemY + (i - 5) * mItemSize;
        } else if (i == 8 || i == mItems.length - 3 - 1) {
            return getHeight() - mItemSize - mItemY * 1 / 3;
        } else if (i < 13) {
            return getHeight() - mItemSize;
        } else {
            return mItemY + (mItems.length - 1 - i) * mItemSize;
        }
    }

    private View.OnClickListener mClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Removing the callback first keeps repeated taps from starting a second loop.
            removeCallbacks(mTurnRunnable);
            post(mTurnRunnable);
        }
    };

    private Runnable mTurnRunnable = new Runnable() {

        @Override
        public void run() {
            int x = getX(mTurnIndex);
            int y = getY(mTurnIndex);

            mCursor.layout(x, y, x + mItemSize, y + mItemSize);
            // Advances the cursor and wraps to 0 after the last cell, then reposts itself, so the
            // cursor keeps circling until the callback is removed.
            mTurnIndex++;
            if (mTurnIndex >= mItems.length) {
                mTurnIndex = 0;
            }
            ZLotteryView.this.postDelayed(mTurnRunnable, 100);
        }

    };
    public void setData(Prize[] items) {
        if (items != null && items.length != mItems.length) {
            return;
        }
    }
}
