/*
 * Shows notices as title and content rows, cached through a ViewHolder tag. The list given to the
 * constructor or to setList is kept by reference, so changes the caller makes to it appear once
 * the list view is refreshed.
 */
package com.valvaren.leader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvaren.leader.obj.Notice;
import com.valvaren.leader.qking.R;

import java.util.LinkedList;

public class AdapterNotice extends BaseAdapter {

	private LayoutInflater mInflater;

	public LinkedList<Notice> mNotices;

	public AdapterNotice(Context context, LinkedList<Notice> notices) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mNotices = notices;
	}

	/**
	 * Swaps the backing list without notifying the view; the caller must call notifyDataSetChanged
	 * afterwards.
	 */
	public void setList(LinkedList<Notice> notices) {
		mNotices = notices;
	}

	@Override
	public int getCount() {
		// A null list is treated as empty.
		if (mNotices == null)
			return 0;
		return mNotices.size();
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_notice, null);
			holder = new ViewHolder();
			holder.mTitle = (TextView) convertView
					.findViewById(R.id.item_notice_title);
			holder.mContent = (TextView) convertView
					.findViewById(R.id.item_notice_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The list view asks only for positions below getCount, so the list is non-null here.
		Notice notice = mNotices.get(position);

		holder.mTitle.setText(notice.mTitle);
		holder.mContent.setText(notice.mContent);
		return convertView;
	}

	private class ViewHolder {
		public TextView mTitle;
		public TextView mContent;
	}
}
