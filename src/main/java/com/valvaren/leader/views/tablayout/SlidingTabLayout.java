/*
 * Keeps a LinearLayout of TextView tabs inside the horizontal scroller, one per page title, and
 * registers itself as the pager's page-change listener. mCurrentTab and mCurrentPositionOffset are
 * updated on every scroll frame and place both the indicator and the scroll position.
 * onPageSelected restyles the titles only once a page is chosen. setViewPager must run before
 * setCurrentTab or any tab click, since both use mViewPager. Calling it again moves the listener
 * to the new pager.
 */
package com.valvaren.leader.views.tablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.valvaren.leader.views.tablayout.listener.OnTabSelectListener;

/**
 * A scrollable strip of title tabs bound to a ViewPager: the tab of the shown page is red and
 * bold with a line under it, the line follows the pager while it is dragged, and a click on a tab
 * shows its page.
 */
public class SlidingTabLayout extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
    /**
     * updateTabStyles reads mTextBold; only TEXT_BOLD_WHEN_SELECT makes the current title bold,
     * and nothing in this class changes it from that value.
     */
    public static final int TEXT_BOLD_NONE = 0;
    public static final int TEXT_BOLD_WHEN_SELECT = 1;

    private static final int COLOR_SELECT = 0xfff63440;
    private static final int COLOR_UNSELECT = 0xff666666;

    private final LinearLayout mTabsContainer;
    private final Paint mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;
    private ViewPager mViewPager;
    private OnTabSelectListener mListener;
    private int mCurrentTab;
    /**
     * How far the drag has moved from mCurrentTab toward the next tab, from 0 up to but not
     * including 1, as the pager reports it; 0 once settled.
     */
    private float mCurrentPositionOffset;
    private int mTextBold = TEXT_BOLD_WHEN_SELECT;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With fillViewport, the container is stretched to at least the scroller's width when the
        // tabs together are narrower.
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        mDensity = context.getResources().getDisplayMetrics().density;
        mTabsContainer = new LinearLayout(context);
        addView(mTabsContainer, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mIndicatorPaint.setColor(COLOR_SELECT);
    }

    /** Titles come from the adapter's page titles. */
    public void setViewPager(ViewPager vp) {
        PagerAdapter adapter = vp.getAdapter();
        String[] titles = new String[adapter.getCount()];
        for (int i = 0; i < titles.length; i++) {
            CharSequence title = adapter.getPageTitle(i);
            // A null page title becomes an empty string, so every adapter page still gets a tab.
            titles[i] = title == null ? "" : title.toString();
        }
        setViewPager(vp, titles);
    }

    public void setViewPager(ViewPager vp, String[] titles) {
        // Unregistering from the previous pager first stops an old pager from still moving this
        // strip after a switch.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = vp;
        mViewPager.addOnPageChangeListener(this);
        mTabsContainer.removeAllViews();
        // 12dp of side padding in whole pixels: density 1.5 gives 18px on each side.
        int padding = (int) (12 * mDensity);
        for (int i = 0; i < titles.length; i++) {
            TextView tab = new TextView(getContext());
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setPadding(padding, 0, padding, 0);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The pager, not mCurrentTab, decides whether the tab is new; the pager's own
                    // callbacks then update the state and the styles.
                    if (mViewPager.getCurrentItem() != position) {
                        mViewPager.setCurrentItem(position);
                        if (mListener != null) {
                            mListener.onTabSelect(position);
                        }
                    } else if (mListener != null) {
                        mListener.onTabReselect(position);
                    }
                }
            });
            mTabsContainer.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Starts from the pager's current page with no drag offset, so a pager already past page 0
        // is marked correctly at once.
        mCurrentTab = mViewPager.getCurrentItem();
        mCurrentPositionOffset = 0;
        updateTabStyles();
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        mListener = listener;
    }

    public int getCurrentTab() {
        return mCurrentTab;
    }

    /** Shows the tab's page; the listener is not told. */
    public void setCurrentTab(int currentTab) {
        mCurrentTab = currentTab;
        // Styles are not touched here; they follow when the pager calls onPageSelected.
        mViewPager.setCurrentItem(currentTab);
    }

    public int getTextBold() {
        return mTextBold;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Runs on every scroll frame: position is the page on the left and positionOffset how far
        // the next page has come in, so the line and the scroll follow the finger. Titles keep
        // their look until onPageSelected.
        mCurrentTab = position;
        mCurrentPositionOffset = positionOffset;
        scrollToCurrentTab();
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentTab = position;
        updateTabStyles();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private void updateTabStyles() {
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) mTabsContainer.getChildAt(i);
            boolean select = i == mCurrentTab;
            tab.setTextColor(select ? COLOR_SELECT : COLOR_UNSELECT);
            tab.setTypeface(select && mTextBold == TEXT_BOLD_WHEN_SELECT ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        }
        invalidate();
    }

    /** Keeps the current tab in the middle of the strip when the strip is wider than the view. */
    private void scrollToCurrentTab() {
        View tab = mTabsContainer.getChildAt(mCurrentTab);
        if (tab == null) {
            return;
        }
        // Targets the point mCurrentPositionOffset of the way across the tab: a 200px tab at left
        // 400, half dragged, gives x 500. In a 720px view the scroll target is 500 - 360 + 100 =
        // 240, which the scroller clamps to its range at either end.
        int x = tab.getLeft() + (int) (mCurrentPositionOffset * tab.getWidth());
        smoothScrollTo(x - getWidth() / 2 + tab.getWidth() / 2, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = mTabsContainer.getChildAt(mCurrentTab);
        if (tab == null) {
            return;
        }
        float left = tab.getLeft(), right = tab.getRight();
        View next = mTabsContainer.getChildAt(mCurrentTab + 1);
        // Between pages each edge moves linearly toward the next tab's edge. With the current tab
        // at 0..100, the next at 100..300 and offset 0.5, the span is 50..200, centred at 125. On
        // the last tab there is no next one, so the line stays put.
        if (next != null && mCurrentPositionOffset > 0) {
            left += mCurrentPositionOffset * (next.getLeft() - left);
            right += mCurrentPositionOffset * (next.getRight() - right);
        }
        // a 20dp line centred under the tab, 2dp high at the bottom edge
        float center = (left + right) / 2, half = 10 * mDensity;
        canvas.drawRect(center - half, getHeight() - 2 * mDensity, center + half, getHeight(), mIndicatorPaint);
    }
}
