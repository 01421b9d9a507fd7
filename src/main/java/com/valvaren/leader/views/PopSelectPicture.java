/*
 * Bottom-anchored popup that lists picture choices in a RecyclerView, with a cancel button. A
 * Builder collects the item labels and passes itself to the private constructor, which binds the
 * views and fills the list. Picking a row or pressing cancel first dismisses the popup and then
 * reports an index through OnListPopupItemClickListener: rows report their adapter position and
 * cancel reports 666. The popup slides in on show and slides back out on dismiss.
 */
package com.valvaren.leader.views;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valvaren.leader.adapter.SelectPictureAdapter;
import com.valvaren.leader.qking.R;

import java.util.ArrayList;
import java.util.List;

import razerdp.basepopup.BasePopupWindow;

/**
 * 选择图片弹窗
 * 支持列表模式
 */
public class PopSelectPicture extends BasePopupWindow implements View.OnClickListener {

    private RecyclerView mRcv;
    private TextView mCancel;

    /**
     * Only reached through the Builder-taking constructor below.
     */
    private PopSelectPicture(Context context) {
        super(context);
    }

    private PopSelectPicture(Context context, Builder builder) {
        this(context);
        mRcv = (RecyclerView) findViewById(R.id.pop_visible_range_rcv);
        mCancel = (TextView) findViewById(R.id.pop_visible_range_cancel);
        mCancel.setOnClickListener(this);
        setAdapter(context, builder);


        setPopupGravity(Gravity.BOTTOM);//设置对齐方式
        // The back key is not allowed to close the popup.
        setBackPressEnable(false);
        setClipChildren(false);
    }

    @Override
    public void onClick(View v) {
        // Dismisses before notifying, so the listener runs while the popup is already closing.
        dismiss();
        if (mOnListPopupItemClickListener != null) {
            mOnListPopupItemClickListener.onItemClick(666);
        }
    }


    private void setAdapter(Context context, final Builder builder) {
        // With no labels the RecyclerView gets no adapter and the list stays empty, but cancel
        // still works.
        if (builder.getItemEventList() == null || builder.getItemEventList().size() == 0) {
            return;
        }
        SelectPictureAdapter adapter = new SelectPictureAdapter();
        // Row clicks close the popup, then forward the clicked position, which follows the order
        // in which addItem was called.
        adapter.setOnItemClickListener((adapter1, view, position) -> {
            dismiss();
            if (mOnListPopupItemClickListener != null) {
                mOnListPopupItemClickListener.onItemClick(position);
            }
        });

        adapter.setNewData(builder.getItemEventList());
        mRcv.setLayoutManager(new LinearLayoutManager(context));
        mRcv.setAdapter(adapter);
    }


    @Override
    protected Animation onCreateShowAnimation() {
        // Translates vertically from 1 to 0 over 300 ms on show; dismiss runs the same motion in
        // reverse.
        return getTranslateVerticalAnimation(1, 0, 300);
    }

    @Override
    protected Animation onCreateDismissAnimation() {
        return getTranslateVerticalAnimation(0, 1, 300);
    }

    @Override
    public Animator onCreateShowAnimator() {
        return null;
    }

    @Override
    public Animator onCreateDismissAnimator() {
        return null;
    }

    @Override
    public View onCreateContentView() {
        return createPopupById(R.layout.pop_select_picture);
    }

    public interface OnListPopupItemClickListener {
        void onItemClick(int index);
    }

    /**
     * Shared by the cancel button and the row clicks; may be null.
     */
    private OnListPopupItemClickListener mOnListPopupItemClickListener;

    public OnListPopupItemClickListener getOnListPopupItemClickListener() {
        return mOnListPopupItemClickListener;
    }

    public void setOnListPopupItemClickListener(OnListPopupItemClickListener onListPopupItemClickListener) {
        mOnListPopupItemClickListener = onListPopupItemClickListener;
    }


    public static class Builder {
        private Activity mContext;
        /**
         * Labels in display order; duplicates stay as separate rows.
         */
        private List<String> mItemEventList = new ArrayList<>();
        private int mItemIndex;

        public Builder(Activity context) {
            mContext = context;
        }

        public Builder addItem(String text) {
            mItemEventList.add(text);
            return this;
        }

        public Builder addCheckPosition(int position) {
            mItemIndex = position;
            return this;
        }

        public List<String> getItemEventList() {
            return mItemEventList;
        }

        /**
         * Each call constructs a new popup from the labels collected so far.
         */
        public PopSelectPicture build() {
            return new PopSelectPicture(mContext, this);
        }
    }

    /**
     * Plain holder that pairs an int tag with a label text.
     */
    public static class clickItemEvent {
        public clickItemEvent(int clickTag, String itemTx) {
            this.clickTag = clickTag;
            this.itemTx = itemTx;
        }

        private int clickTag;
        private String itemTx;

        public int getClickTag() {
            return clickTag;
        }

        public void setClickTag(int clickTag) {
            this.clickTag = clickTag;
        }

        public String getItemTx() {
            return itemTx;
        }

        public void setItemTx(String itemTx) {
            this.itemTx = itemTx;
        }
    }
}
