/*
 * Builds the dialog's layout in code as one vertical column centred across. From top to bottom it
 * holds a 32dp close icon at the end edge, a 280dp wide picture whose height follows its aspect
 * ratio, and a 200×44dp red button 16dp below the picture. The close icon and the button are
 * public fields, and the picture can be changed only through setImgUrl.
 */
package com.valvaren.leader.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.valvaren.leader.qking.R;

/**
 * 升级成功领优惠券弹窗: the success picture with a close button above it and the receive button
 * below it. The caller sets the picture and both click actions.
 */
public class KkUpSuccessDialog extends Dialog {

    /**
     * The dialog sets no listener on either control; only the caller attaches them.
     */
    public Button mGetCouponBtn;
    public ImageView closeIv;
    private ImageView mImg;

    public KkUpSuccessDialog(Context context) {
        super(context, R.style.CustomDialog);
        // Every size below is in dp, converted by multiplying by density and truncating.
        float density = context.getResources().getDisplayMetrics().density;

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);

        closeIv = new ImageView(context);
        closeIv.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        LinearLayout.LayoutParams closeLp = new LinearLayout.LayoutParams((int) (32 * density), (int) (32 * density));
        // END places the icon at the right edge in left-to-right layouts, while the column centres
        // the other children.
        closeLp.gravity = Gravity.END;
        layout.addView(closeIv, closeLp);

        mImg = new ImageView(context);
        // With WRAP_CONTENT height, adjustViewBounds makes the picture's height follow its aspect
        // ratio within the 280dp width.
        mImg.setAdjustViewBounds(true);
        layout.addView(mImg, new LinearLayout.LayoutParams((int) (280 * density), ViewGroup.LayoutParams.WRAP_CONTENT));

        mGetCouponBtn = new Button(context);
        mGetCouponBtn.setText("立即领取");
        mGetCouponBtn.setTextColor(Color.WHITE);
        // A plain colour replaces the button's default background, so the button shows no pressed
        // state.
        mGetCouponBtn.setBackgroundColor(Color.parseColor("#f63440"));
        LinearLayout.LayoutParams btnLp = new LinearLayout.LayoutParams((int) (200 * density), (int) (44 * density));
        btnLp.topMargin = (int) (16 * density);
        layout.addView(mGetCouponBtn, btnLp);

        // Wrapped size, so the dialog is only as big as the column.
        setContentView(layout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // A touch outside does not close the dialog; the back key still does, because
        // setCancelable is left unchanged.
        setCanceledOnTouchOutside(false);
    }

    /**
     * defaultRes shows while the picture loads, and stays when it fails or url is null.
     */
    public void setImgUrl(String url, int defaultRes) {
        // fallback covers a null url, error covers a failed load, and placeholder covers the time
        // while loading.
        Glide.with(getContext())
                .load(url)
                .apply(new RequestOptions().placeholder(defaultRes).error(defaultRes).fallback(defaultRes))
                .into(mImg);
    }
}
