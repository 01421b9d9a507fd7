/*
 * Shows a titled block of text: either a message and title passed in the intent, or one of four
 * bundled asset documents chosen by an integer type. Asset files are read line by line, joined
 * with HTML line breaks and rendered as HTML.
 */
package com.valvaren.leader.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.valvaren.leader.qking.R;
import com.valvaren.leader.utils.Util;
import com.valvaren.leader.views.ZBaseTitle;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class TextActivity extends BaseActivity {
	private ZBaseTitle mTitle;
	private TextView mContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_text);
		mTitle = (ZBaseTitle) findViewById(R.id.act_text_title);
		mContent = (TextView) findViewById(R.id.act_text_content);
		
		mTitle.setOnClickListener(mClickListener);
		
		// A msg extra takes priority and skips the asset lookup entirely.
		CharSequence s = getIntent().getCharSequenceExtra("msg");
		if (s != null) {
			mContent.setText(s);
			mTitle.setText(getIntent().getCharSequenceExtra("title"));
			return;
		}
		
		// Types 1 to 3 pick specific documents; any other value, including the default 0 when no
		// type is passed, falls through to the last document.
		int param = getIntent().getIntExtra("type", 0);
		try {
			String path;
			if (param == 1) {
				mTitle.setText("服务条款");
				path = "doc/rule.txt";
			} else if (param == 2) {
				mTitle.setText("充值");
				path = "doc/recharge.txt";
			} else if (param == 3) {
				mTitle.setText("加入我们");
				path = "doc/shop_add.txt";
			} else {
				mTitle.setText("赞助领域");
				path = "doc/sponsor.txt";
			}
			InputStream is = getResources().getAssets().open(path);
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			StringBuffer buffer = new StringBuffer();
			String line = "";
			while ((line = br.readLine()) != null){
				// Each line gets a br tag so its break survives Html.fromHtml, which would
				// otherwise collapse newlines.
				buffer.append(line).append("<br>");
			}
			br.close();
			mContent.setText(Html.fromHtml(buffer.toString()));
		} catch (Exception e) {
			// On a read failure the error is only printed; the title is already set while the
			// content stays empty.
			e.printStackTrace();
		}
	}
	
	private View.OnClickListener mClickListener
        = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.base_title_btn_left) {
				finish();
			}
		}
	};
	
	@Override
	public void changeSkin() {
		int color = Util.getSkinColor("title", "background", 0);
		if (color != 0)
			mTitle.setBackgroundColor(color);
		color = Util.getSkinColor("title", "txt_title", 0);
		if (color != 0)
			mTitle.setTextColor(color);
		Drawable d = Util.getSkinBtn(this, "title", "btn_back", 0, 1);
		if (d != null)
			mTitle.setBtnLeftBg(d);
	}

}
