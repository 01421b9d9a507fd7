/*
 * LinearLayout subclass for pager titles; setOnTitleClickListener keeps no reference to the
 * listener it is given.
 */
package com.valvaren.leader.views;

import android.content.Context;
import android.widget.LinearLayout;

public class ZPagerTitle extends LinearLayout {
    public ZPagerTitle(Context context) {
        super(context);
    }

    public void setOnTitleClickListener(ZTextView.OnTitleClickListener listener) {

    }
}
