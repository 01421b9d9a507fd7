package com.valvaren.leader.views;

import android.content.Context;
import android.widget.RelativeLayout;

import com.valvaren.leader.activity.MainActivity;

/** One page of the "me" panel (ViewMe). */
public abstract class PageBase extends RelativeLayout {

    protected ViewMe mRoot;
    protected MainActivity mAct;

    public PageBase(Context context, ViewMe root) {
        super(context);
        mRoot = root;
        // The context must be a MainActivity, as for ViewBase.
        mAct = (MainActivity) context;
    }

    /** Shows the page's data; ViewMe calls it each time the page is opened. */
    public void setData(int type, int position, Object obj) {
    }
}
