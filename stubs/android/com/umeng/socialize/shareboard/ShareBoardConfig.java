// Stand-in for the Umeng share SDK (com.umeng.socialize.shareboard.ShareBoardConfig): how the
// share board looks. Android's share sheet, which ShareAction opens here, has no such options.
package com.umeng.socialize.shareboard;

public class ShareBoardConfig {
    public enum ShareBoardPostion {
        CENTER, BOTTOM
    }

    public static final ShareBoardPostion SHAREBOARD_POSITION_BOTTOM = ShareBoardPostion.BOTTOM;

    private ShareBoardPostion mPostion = ShareBoardPostion.BOTTOM;
    private boolean mCancelButtonVisible = true;
    private boolean mIndicatorVisible = true;

    public ShareBoardPostion getShareboardPostion() {
        return mPostion;
    }

    public void setShareboardPostion(ShareBoardPostion postion) {
        mPostion = postion;
    }

    public void setCancelButtonVisibility(boolean visible) {
        mCancelButtonVisible = visible;
    }

    public boolean getIndicatorVisibility() {
        return mIndicatorVisible;
    }

    public void setIndicatorVisibility(boolean visible) {
        mIndicatorVisible = visible;
    }
}
