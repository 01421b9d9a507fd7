/*
 * On every layout pass, estimates the soft keyboard's height as the root view's height minus the
 * bottom of the visible frame. When the keyboard is up, it scrolls the root view so the target
 * view ends 30dp above the visible bottom. When the keyboard is down, it resets the scroll to the
 * top.
 */
package com.valvaren.leader.utils;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class CustomGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private Context mContext;
    private View mRootView;
    private View mScrollToView;


    /**
     * scrollView scroll to edditext
     *
     * @param mRootView
     * @param mScrollToView
     */
    public CustomGlobalLayoutListener(Context context, View mRootView, View mScrollToView) {
        this.mContext = context;
        this.mRootView = mRootView;
        this.mScrollToView = mScrollToView;
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        mRootView.getWindowVisibleDisplayFrame(r);
        // get screen height
        int screenHeight = mRootView.getRootView().getHeight();
        // calculate keyboard height
        int keypadHeight = screenHeight - r.bottom;

        // Any gap above 100 px counts as a keyboard, so smaller gaps such as a navigation bar do
        // not trigger scrolling.
        if (keypadHeight > 100) { // keyboard is up
            int[] location = new int[2];
            mScrollToView.getLocationInWindow(location);

            // Worked example: window y 900, scrollY 0, height 100 and visible bottom 800 give 200,
            // and 30dp is added to that. A negative total is clamped to 0.
            int scrollHeight = (location[1] + mRootView.getScrollY() + mScrollToView.getHeight())
                    - r.bottom;
            mRootView.scrollTo(0, Math.max(0, scrollHeight + Util.dip2px(mContext, 30.0f)));
        } else { // keyboard is down
            mRootView.scrollTo(0, 0);
        }
    }

}
