/*
 * A reusable title bar: it inflates a layout with a title text and left and right buttons, and
 * reads optional button backgrounds and title text from ZBaseTitle XML attributes. Background and
 * click-listener setters are redirected to the inner layout and the two buttons, so callers style
 * and wire the bar through the usual View methods.
 */
package com.valvaren.leader.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvaren.leader.qking.R;

public class ZBaseTitle extends LinearLayout {
	private TextView mTitleText;
	private View mBtnLeft;
	private View mBtnRight;
	private View layout;

	public ZBaseTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.public_title, this);
		setFocusableInTouchMode(true);

		layout = findViewById(R.id.base_title_layout);
		mTitleText = (TextView) findViewById(R.id.base_title_txt);
		mBtnLeft = findViewById(R.id.base_title_btn_left);
		mBtnRight = findViewById(R.id.base_title_btn_right);

		// The overridden setBackgroundColor colours the inner layout, so this call must come after
		// layout is found or it would hit a null field.
		setBackgroundColor(context.getResources().getColor(R.color.public_title_bg_color));

		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ZBaseTitle);
			// Styleable indices 0, 1 and 2 give the left button, right button and title text; a
			// button is made visible only when a resource id above 0 is given, otherwise its
			// visibility from the layout stays.
			int b1_id = a.getResourceId(0, 0);
			if (b1_id > 0) {
				mBtnLeft.setVisibility(View.VISIBLE);
				mBtnLeft.setBackgroundResource(b1_id);
			}
			int b2_id = a.getResourceId(1, 0);
			if (b2_id > 0) {
				mBtnRight.setVisibility(View.VISIBLE);
				mBtnRight.setBackgroundResource(b2_id);
			}
			CharSequence ch = a.getText(2);
			// Without the text attribute getText returns null and the title text is cleared.
			setText(ch);
			a.recycle();
		}
		setClickable(true);
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		// Both buttons share one listener and the bar itself gets none, so a handler tells the
		// buttons apart by view id.
		mBtnLeft.setOnClickListener(l);
		mBtnRight.setOnClickListener(l);
	}

	@Override
	public void setBackgroundResource(int resid) {
		layout.setBackgroundResource(resid);
	}

	@Override
	public void setBackgroundColor(int color) {
		layout.setBackgroundColor(color);
	}

	@SuppressWarnings("deprecation")
	public void setBtnLeftBg(Drawable bg) {
		mBtnLeft.setBackgroundDrawable(bg);
	}

	@SuppressWarnings("deprecation")
	public void setBtnRightBg(Drawable bg) {
		mBtnRight.setBackgroundDrawable(bg);
	}

	public void setText(CharSequence text) {
		mTitleText.setText(text);
	}

	public void setTextColor(int color) {
		mTitleText.setTextColor(color);
	}

	public void showBtn(boolean show_ret, boolean show_finish) {
		// Hidden buttons use INVISIBLE, so they keep their space in the layout.
		if (show_ret) mBtnLeft.setVisibility(View.VISIBLE);
		else mBtnLeft.setVisibility(View.INVISIBLE);
		if (show_finish) mBtnRight.setVisibility(View.VISIBLE);
		else mBtnRight.setVisibility(View.INVISIBLE);
	}
}
