/*
 * Feeds a list view with friend rows. The caller assigns mFriends, and getView inflates or reuses
 * an item_friend row, caches its three child views in a ViewHolder stored as the row's tag, and
 * fills the nick, the formatted date and the head image for the friend at that position.
 */
package com.valvaren.leader.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvaren.leader.obj.Friend;
import com.valvaren.leader.obj.MyList;
import com.valvaren.leader.qking.R;
import com.valvaren.leader.utils.DownFile;
import com.valvaren.leader.utils.Util;

public class AdapterFriend extends BaseAdapter {

	private LayoutInflater mInflater;

	public long mDomainID;
	public MyList<Friend> mFriends;

	public AdapterFriend(Context context) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be attached before mFriends is assigned.
		if (mFriends == null)
			return 0;
		return mFriends.size();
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
		// convertView is null only for a new row; recycled rows carry their holder in the tag, so
		// findViewById runs once per row view.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_friend, null);
			holder = new ViewHolder();
			holder.mNick = (TextView) convertView
					.findViewById(R.id.item_friend_nick);
			holder.mDate = (TextView) convertView
					.findViewById(R.id.item_friend_date);
			holder.mHead = convertView.findViewById(R.id.item_friend_head);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Friend art = mFriends.get(position);
		// A null entry returns the row with nothing new set on it.
		if (art == null) {
			return convertView;
		}
		// A row made invisible elsewhere is shown again before it is filled.
		if (convertView.getVisibility() == View.INVISIBLE)
			convertView.setVisibility(View.VISIBLE);

		holder.mNick.setText(art.mAuthorNick);
		holder.mDate.setText(Util.getDate(art.mDate));
		// Image type 1: user head
		Drawable head = DownFile.getImg(1, art.mAuthorIcon);
		// When no drawable comes back for the icon, the default head is set, so a reused row never
		// keeps the previous friend's picture.
		if (head == null)
			holder.mHead.setBackgroundResource(R.drawable.default_head);
		else
			holder.mHead.setBackgroundDrawable(head);
		return convertView;
	}

	/**
	 * Holds a row's child views so a recycled row skips the lookups.
	 */
	private class ViewHolder {
		public TextView mNick;
		public TextView mDate;
		public View mHead;
	}
}
