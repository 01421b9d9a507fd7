/*
 * A title bar for MainActivity's home screen: it inflates a layout with a more button, a round
 * head image and a title strip, and forwards title management calls to the ZTextView2 strip.
 * Clicks on the more button and on the head area go to mAct.mHomeFragment, and the head click is
 * dropped when Util.needLogin returns true. The constructor casts its context to MainActivity, so
 * it must be created with that activity as context.
 */
package com.valvaren.leader.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valvaren.leader.activity.MainActivity;
import com.valvaren.leader.qking.R;
import com.valvaren.leader.utils.GlideUtils;
import com.valvaren.leader.utils.UserTool;
import com.valvaren.leader.utils.Util;

public class ViewTitle extends ZPagerTitle {

    private MainActivity mAct;
    private ImageView mBtnMore;
    private RelativeLayout mHeadLayout;
    private CircleImageView mHead;
    private View mRedSign;
    private ZTextView2 mTitleName;
    private OnClickListener mClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves both buttons and switches on the clicked view's id.
            switch (v.getId()) {
                case R.id.view_title_btn_right:
                    mAct.mHomeFragment.showMore();
                    break;
                case R.id.view_title_btn_head_layout:
                    // When Util.needLogin(mAct) returns true the head click stops here and
                    // showMe() is not called.
                    if (Util.needLogin(mAct)) return;
                    mAct.mHomeFragment.showMe();
                    break;

                default:
                    break;
            }
        }
    };

    public ViewTitle(Context context) {
        super(context);
        mAct = (MainActivity) context;
        inflate(context, R.layout.view_title, this);
        mBtnMore = (ImageView) findViewById(R.id.view_title_btn_right);
        mTitleName = (ZTextView2) findViewById(R.id.view_title_name);
        mHead = (CircleImageView) findViewById(R.id.view_title_btn_head);
        mHeadLayout = (RelativeLayout) findViewById(R.id.view_title_btn_head_layout);

        mHeadLayout.setOnClickListener(mClickListener);
        mBtnMore.setOnClickListener(mClickListener);

        mTitleName.setSpan(30);
    }

    public void updateHead() {
        // The head view comes from the inflated layout; without it this call does nothing.
        if (mHead == null) return;
        // The icon path from UserTool.mUser is appended to a fixed host prefix, so mUser must be
        // set; default_head serves as both placeholder and error image.
        GlideUtils.setCircleImage(getContext(), "http://203.0.113.1" + UserTool.mUser.mIcon, R.drawable.default_head, R.drawable.default_head, mHead);
    }

    public void setBtnRight(Drawable drawable) {
        mBtnMore.setBackgroundDrawable(drawable);
    }

    public void addTitle(long id, String title) {
        mTitleName.addTitle(id, title);
    }

    public void delTitle(long id) {
        mTitleName.delTitle(id);
    }

    public void clearTitle() {
        mTitleName.clearTitle();
    }

    public void setCurColor(int color) {
        mTitleName.setCurColor(color);
    }

    public void setBackColor(int color) {
        mTitleName.setBackColor(color);
    }

    /**
     * Redraws the title strip after changes such as colours, titles or position.
     */
    public void update() {
        mTitleName.invalidate();
    }

    /**
     * The pager position and scroll offset are passed through unchanged.
     */
    public void setPos(int position, int offset) {
        mTitleName.setPos(position, offset);
    }

    @Override
    public void setOnTitleClickListener(ZTextView.OnTitleClickListener l) {
        mTitleName.setOnTitleClickListener(l);
    }

    public void updateNotice(boolean has_notice) {
        if (mRedSign == null) return;
        // true shows the red mark; false uses GONE, so the mark also gives up its layout space.
        if (has_notice) mRedSign.setVisibility(View.VISIBLE);
        else mRedSign.setVisibility(View.GONE);
    }
}
