/*
 * Lists the saved accounts held in UserTool.mUserList, one row per account showing its name, with
 * a delete view on each row. Rows are recycled through a ViewHolder kept in the row's tag. Every
 * delete view shares the listener passed to the constructor.
 */
package com.valvaren.leader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvaren.leader.obj.UserInfo;
import com.valvaren.leader.qking.R;
import com.valvaren.leader.utils.UserTool;

/**
 * 登录页下拉框里保存过的帐号（UserTool.mUserList）。删除按钮的tag是该行的UserInfo，
 * 点击交给构造时传入的监听器。
 */
public class AdapterUser extends BaseAdapter {

	private LayoutInflater mInflater;
	private View.OnClickListener mDelListener;

	public AdapterUser(Context context, View.OnClickListener delListener) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mDelListener = delListener;
	}

	@Override
	public int getCount() {
		// A null shared list counts as empty, so the list shows no rows before any account is
		// loaded.
		if (UserTool.mUserList == null)
			return 0;
		return UserTool.mUserList.size();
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
			convertView = mInflater.inflate(R.layout.item_user, null);
			holder = new ViewHolder();
			holder.mName = (TextView) convertView.findViewById(R.id.item_user_name);
			holder.mDel = convertView.findViewById(R.id.item_user_del);
			// The listener is set only once, when the row is inflated. A recycled row keeps it,
			// and only its tag changes in each bind.
			holder.mDel.setOnClickListener(mDelListener);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		UserInfo user = UserTool.mUserList.get(position);
		holder.mName.setText(user.mName);
		// The listener learns which account to delete from this tag, so the tag is reset on every
		// bind to follow recycling.
		holder.mDel.setTag(user);
		return convertView;
	}

	private class ViewHolder {
		public TextView mName;
		public View mDel;
	}
}
