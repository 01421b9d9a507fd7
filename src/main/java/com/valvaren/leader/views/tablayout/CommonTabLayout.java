/*
 * Builds one TextView tab per entity, each taking an equal share of the row, and keeps mCurrentTab
 * as the only selection state. Clicks and setCurrentTab both go through updateTabSelection, which
 * recolours titles, swaps icons and asks for a redraw. dispatchDraw then paints the indicator over
 * the children. Child i and entity i must stay in step, since updateTabSelection reads
 * mTabEntities by child index.
 */
package com.valvaren.leader.views.tablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvaren.leader.views.tablayout.listener.CustomTabEntity;
import com.valvaren.leader.views.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;

/**
 * A row of equally wide tabs, not bound to a pager: the current tab is red with a line under it.
 * A tab with icons (non-zero ids) shows the selected or unselected icon above its title.
 */
public class CommonTabLayout extends LinearLayout {

    private static final int COLOR_SELECT = 0xfff63440;
    private static final int COLOR_UNSELECT = 0xff666666;

    private final Paint mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;
    /**
     * Kept by reference as passed to setTabData; its index i matches child i of the row.
     */
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    private OnTabSelectListener mListener;
    private int mCurrentTab;

    public CommonTabLayout(Context context) {
        this(context, null);
    }

    public CommonTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        mDensity = context.getResources().getDisplayMetrics().density;
        mIndicatorPaint.setColor(COLOR_SELECT);
    }

    public void setTabData(ArrayList<CustomTabEntity> tabEntities) {
        mTabEntities = tabEntities;
        removeAllViews();
        for (int i = 0; i < tabEntities.size(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(tabEntities.get(i).getTabTitle());
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click on another tab selects it first and then tells the listener; a click
                    // on the current tab only reports a reselect. With no listener set, only the
                    // selection changes.
                    if (mCurrentTab != position) {
                        setCurrentTab(position);
                        if (mListener != null) {
                            mListener.onTabSelect(position);
                        }
                    } else if (mListener != null) {
                        mListener.onTabReselect(position);
                    }
                }
            });
            // Width 0 with weight 1 splits the row evenly, so four tabs in a 720px row get 180px
            // each.
            addView(tab, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        // mCurrentTab is not reset here, so the previous index is styled; if it is past the new
        // tabs, no tab is marked and no line is drawn.
        updateTabSelection();
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        mListener = listener;
    }

    public int getCurrentTab() {
        return mCurrentTab;
    }

    /** Marks the tab current; the listener is not told. */
    public void setCurrentTab(int currentTab) {
        mCurrentTab = currentTab;
        updateTabSelection();
    }

    private void updateTabSelection() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            boolean select = i == mCurrentTab;
            tab.setTextColor(select ? COLOR_SELECT : COLOR_UNSELECT);
            CustomTabEntity entity = mTabEntities.get(i);
            // An icon id of 0 removes the top drawable, so a tab whose entity gives 0 shows its
            // title alone.
            int icon = select ? entity.getTabSelectedIcon() : entity.getTabUnselectedIcon();
            tab.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // getChildAt gives null for an index outside the children, which covers an empty row
        // before setTabData.
        View tab = getChildAt(mCurrentTab);
        if (tab == null) {
            return;
        }
        // a 20dp line centred under the current tab, 2dp high at the bottom edge
        float center = (tab.getLeft() + tab.getRight()) / 2f, half = 10 * mDensity;
        // At density 2, a tab spanning 180..360 has its centre at 270, so the line runs from 250
        // to 290 across the bottom 4px.
        canvas.drawRect(center - half, getHeight() - 2 * mDensity, center + half, getHeight(), mIndicatorPaint);
    }
}
