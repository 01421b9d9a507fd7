/*
 * Registers a global layout callback on the window's decor view when it is built, and destroy
 * unregisters it. Each layout measures the visible frame and compares it with the last height
 * kept. The listener may be set before or after the first layout, because the callback checks for
 * null.
 */
package com.valvaren.leader.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 监听软键盘的弹出与收起：根视图可见高度变小超过200像素视为弹出，变大超过200像素视为收起，
 * 回调参数是高度的变化量（即键盘高度）。
 */
public class SoftKeyBoardListener {

    private View mRootView;
    /** 纪录根视图的显示高度 */
    private int mRootViewVisibleHeight;
    private OnSoftKeyBoardChangeListener mListener;

    public SoftKeyBoardListener(Activity activity) {
        mRootView = activity.getWindow().getDecorView();
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when the
     * constructor registers it.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                mRootView.getWindowVisibleDisplayFrame(r);
                int visibleHeight = r.height();
                // The first layout only records the base height. Here 0 means no height has been
                // recorded yet.
                if (mRootViewVisibleHeight == 0) {
                    mRootViewVisibleHeight = visibleHeight;
                    return;
                }
                if (mRootViewVisibleHeight == visibleHeight) {
                    return;
                }
                // For example, a change from 1920 to 1100 is a drop of 820, reported as shown with
                // 820, and 1100 becomes the new base.
                if (mRootViewVisibleHeight - visibleHeight > 200) {
                    if (mListener != null) {
                        mListener.keyBoardShow(mRootViewVisibleHeight - visibleHeight);
                    }
                    mRootViewVisibleHeight = visibleHeight;
                    return;
                }
                // A change of 200 or less leaves the base as it is. So 1920 then 1800 is ignored,
                // but a later 1700 counts as a drop of 220 from 1920.
                if (visibleHeight - mRootViewVisibleHeight > 200) {
                    if (mListener != null) {
                        mListener.keyBoardHide(visibleHeight - mRootViewVisibleHeight);
                    }
                    mRootViewVisibleHeight = visibleHeight;
                }
            }
        };

    /** Stops listening, when the activity goes. */
    public void destroy() {
        mListener = null;
        mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
    }

    public void setListener(Activity activity, OnSoftKeyBoardChangeListener listener) {
        mListener = listener;
    }

    public interface OnSoftKeyBoardChangeListener {
        void keyBoardShow(int height);

        void keyBoardHide(int height);
    }
}
