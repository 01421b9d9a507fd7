/*
 * ListView that always measures tall enough to show every row. It replaces the height constraint
 * with a very large AT_MOST bound before handing measurement to ListView.
 */
package com.valvaren.leader.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 重新计算高度的ListView
 */
public class ReMeasuredListView extends ListView {
    public ReMeasuredListView(Context context) {
        super(context);
    }

    public ReMeasuredListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReMeasuredListView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec packs its mode into the top two bits, so the size is shifted right by two to
        // fit the remaining 30 bits; with AT_MOST, ListView measures all its rows.
        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
