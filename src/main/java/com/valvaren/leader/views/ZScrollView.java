/*
 * A ScrollView that intercepts touches for scrolling only while the public mCanScroll flag is
 * true; the flag starts false, so by default the view never takes a gesture away from its
 * children.
 */
package com.valvaren.leader.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ZScrollView extends ScrollView {
	public boolean mCanScroll;

	public ZScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mCanScroll) {
			return super.onInterceptTouchEvent(ev);
		}
		return false;
	}

}
