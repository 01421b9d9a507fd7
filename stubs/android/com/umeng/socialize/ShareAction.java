// Stand-in for the Umeng share SDK (com.umeng.socialize.ShareAction): open() shows Android's
// share sheet with the link; when no sheet can be shown the callback gets onCancel.
package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;

public class ShareAction {
    private final Activity mActivity;
    private UMWeb mWeb;
    private SHARE_MEDIA[] mDisplayList = SHARE_MEDIA.values();
    private UMShareListener mListener;

    public ShareAction(Activity activity) {
        mActivity = activity;
    }

    public ShareAction withMedia(UMWeb web) {
        mWeb = web;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        mDisplayList = list;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * Unlike Umeng's share board, this ignores config and the display list except to name the
     * platform passed to onCancel, shares only title and link, and never calls onStart, onResult
     * or onError.
     */
    public void open(ShareBoardConfig config) {
        SHARE_MEDIA platform = mDisplayList.length > 0 ? mDisplayList[0] : SHARE_MEDIA.WEIXIN;
        StringBuilder text = new StringBuilder();
        if (mWeb != null) {
            if (!TextUtils.isEmpty(mWeb.getTitle())) {
                text.append(mWeb.getTitle()).append('\n');
            }
            text.append(mWeb.toUrl());
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        if (mWeb != null && mWeb.getTitle() != null) {
            send.putExtra(Intent.EXTRA_SUBJECT, mWeb.getTitle());
        }
        send.putExtra(Intent.EXTRA_TEXT, text.toString());
        try {
            mActivity.startActivity(Intent.createChooser(send, null));
        } catch (ActivityNotFoundException e) {
            if (mListener != null) {
                mListener.onCancel(platform);
            }
        }
    }
}
