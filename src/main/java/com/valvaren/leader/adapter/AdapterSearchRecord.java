/*
 * Shows saved search strings from mRecord as plain text rows built in code rather than inflated
 * from a layout. A recycled row is reused as it is, and only its text changes.
 */
package com.valvaren.leader.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvaren.leader.utils.Util;

import java.util.ArrayList;

public class AdapterSearchRecord extends BaseAdapter {

	private Context mContext;

	public ArrayList<String> mRecord = new ArrayList<String>();

	public AdapterSearchRecord(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return mRecord.size();
	}

	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			TextView textView = new TextView(mContext);
			// Grey 16dp text with a 50dp left inset and 16dp padding above and below; the padding
			// is given in dp and passed through Util.dip2px.
			textView.setTextColor(0xFF959595);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

			int pad = Util.dip2px(mContext, 16f);
			textView.setPadding(Util.dip2px(mContext, 50f), pad, 0, pad);
			convertView = textView;
		}
		((TextView) convertView).setText(mRecord.get(position));

		return convertView;
	}

}
