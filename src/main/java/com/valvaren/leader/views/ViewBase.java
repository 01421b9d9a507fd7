/*
 * Base layout for screens hosted by MainActivity. The constructor casts the context to
 * MainActivity, so any other context throws ClassCastException.
 */
package com.valvaren.leader.views;

import android.content.Context;
import android.widget.RelativeLayout;

import com.valvaren.leader.activity.MainActivity;

public abstract class ViewBase extends RelativeLayout {

    // View 的公共部分
    protected MainActivity mAct;

    public ViewBase(Context context) {
        super(context);
        mAct = (MainActivity) context;
    }

    public abstract void destroy();

    public abstract void setData(int type, int position, Object obj);

}
