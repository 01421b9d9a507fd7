// Stand-in for EasyPopup (com.zyyoona7.popup.EasyPopup): a layout shown in an
// android.widget.PopupWindow, optionally dimming the page behind it.
package com.zyyoona7.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Builder setters only record the content view, width, dim and focus choices; apply() copies them
 * into one PopupWindow with a wrap-content height and a transparent background, and adds a dismiss
 * listener that takes the black dim layer off the page. showAtAnchorView() measures the content,
 * turns the two gravity codes into offsets from the anchor's bottom-left corner for
 * showAsDropDown, and puts the dim layer on the activity's root overlay. So setContentView() comes
 * before apply(), findViewById() and showing.
 */
public class EasyPopup {
    private final PopupWindow mPopupWindow = new PopupWindow();
    private Context mContext;
    private View mContentView;
    private boolean mBackgroundDimEnable;
    private float mDimValue = 0.7f;
    private int mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private boolean mFocusAndOutsideEnable = true;
    private ViewGroup mDimmedPage;
    private ColorDrawable mDim;

    public static EasyPopup create() {
        return new EasyPopup();
    }

    public EasyPopup setContentView(Context context, int layoutId) {
        mContext = context;
        mContentView = LayoutInflater.from(context).inflate(layoutId, null);
        return this;
    }

    public EasyPopup setBackgroundDimEnable(boolean enable) {
        mBackgroundDimEnable = enable;
        return this;
    }

    public EasyPopup setDimValue(float dimValue) {
        mDimValue = dimValue;
        return this;
    }

    public EasyPopup setWidth(int width) {
        mWidth = width;
        return this;
    }

    public EasyPopup setFocusAndOutsideEnable(boolean enable) {
        mFocusAndOutsideEnable = enable;
        return this;
    }

    public EasyPopup apply() {
        mPopupWindow.setContentView(mContentView);
        mPopupWindow.setWidth(mWidth);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setFocusable(mFocusAndOutsideEnable);
        mPopupWindow.setOutsideTouchable(mFocusAndOutsideEnable);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        mPopupWindow.setOnDismissListener(() -> {
            if (mDimmedPage != null) {
                mDimmedPage.getOverlay().remove(mDim);
                mDimmedPage = null;
            }
        });
        return this;
    }

    public <T extends View> T findViewById(int id) {
        return mContentView.findViewById(id);
    }

    /**
     * Shows the popup against the anchor. verticalGravity is EasyPopup's YGravity (0 center,
     * 1 above, 2 below, 3 top edges aligned, 4 bottom edges aligned), horizontalGravity its
     * XGravity (0 center, 1 left of, 2 right of, 3 left edges aligned, 4 right edges aligned).
     */
    public void showAtAnchorView(View anchor, int verticalGravity, int horizontalGravity) {
        mContentView.measure(mWidth > 0 ? View.MeasureSpec.makeMeasureSpec(mWidth, View.MeasureSpec.EXACTLY)
                        : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = mWidth > 0 ? mWidth : mContentView.getMeasuredWidth();
        int height = mContentView.getMeasuredHeight();
        int x;
        switch (horizontalGravity) {
            case 1: x = -width; break;
            case 2: x = anchor.getWidth(); break;
            case 3: x = 0; break;
            case 4: x = anchor.getWidth() - width; break;
            default: x = (anchor.getWidth() - width) / 2; break;
        }
        int y;
        switch (verticalGravity) {
            case 1: y = -height - anchor.getHeight(); break;
            case 2: y = 0; break;
            case 3: y = -anchor.getHeight(); break;
            case 4: y = -height; break;
            default: y = -(anchor.getHeight() + height) / 2; break;
        }
        if (mBackgroundDimEnable && mContext instanceof Activity) {
            // Like EasyPopup, a black layer over the page, mDimValue opaque.
            ViewGroup page = (ViewGroup) ((Activity) mContext).getWindow().getDecorView().getRootView();
            mDim = new ColorDrawable(Color.BLACK);
            mDim.setBounds(0, 0, page.getWidth(), page.getHeight());
            mDim.setAlpha((int) (255 * mDimValue));
            mDimmedPage = page;
            page.getOverlay().add(mDim);
        }
        mPopupWindow.showAsDropDown(anchor, x, y);
    }

    public void dismiss() {
        mPopupWindow.dismiss();
    }
}
