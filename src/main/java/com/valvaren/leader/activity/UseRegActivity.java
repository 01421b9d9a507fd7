/*
 * Static screen that only inflates its layout and sends the title's left button to the normal back
 * behaviour.
 */
package com.valvaren.leader.activity;

import android.os.Bundle;
import android.view.View;

import com.valvaren.leader.qking.R;
import com.valvaren.leader.views.ZBaseTitle;

public class UseRegActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_use_reg);

		ZBaseTitle title = (ZBaseTitle) findViewById(R.id.act_use_reg_title);
		title.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.base_title_btn_left) {
					onBackPressed();
				}
			}
		});
	}

	/**
	 * Left empty: this screen applies no skin colours to its title.
	 */
	@Override
	public void changeSkin() {
	}

}
