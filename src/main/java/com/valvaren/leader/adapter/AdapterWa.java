/*
 * Shows the notices and friends in mNotices, which callers fill and change directly before
 * notifying the adapter. Each row takes its head, nick, title and date from a Friend or a Notice,
 * plus an unread badge. Friend requests also show accept and ignore views that share the
 * constructor's listener. firstIsWall and getFriendByName let callers inspect the list without
 * touching any row.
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
import com.valvaren.leader.obj.Notice;
import com.valvaren.leader.obj.WaItem;
import com.valvaren.leader.qking.R;
import com.valvaren.leader.utils.DownFile;
import com.valvaren.leader.utils.Util;

import java.util.LinkedList;

/**
 * “我的”消息列表：通知（Notice）和微粉（Friend）混排。朋友圈通知（类型10000）置顶；
 * 加微粉申请（类型5）显示接受 / 忽略按钮，按钮的tag是该通知，点击交给构造时传入的监听器。
 */
public class AdapterWa extends BaseAdapter {

	private LayoutInflater mInflater;
	private View.OnClickListener mClickListener;

	/**
	 * Public, and read by getCount and getView at each refresh; null means an empty list. Every
	 * element that is not a Friend is cast to Notice in getView.
	 */
	public LinkedList<WaItem> mNotices;

	public AdapterWa(Context context, View.OnClickListener listener) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mClickListener = listener;
	}

	/** 顶层是否是朋友圈通知 */
	public boolean firstIsWall() {
		if (mNotices == null || mNotices.isEmpty())
			return false;
		WaItem first = mNotices.getFirst();
		return first instanceof Notice && ((Notice) first).mTypeId == 10000;
	}

	/** 按帐号查找列表中的微粉，没有则返回null */
	public Friend getFriendByName(String name) {
		if (mNotices == null || name == null)
			return null;
		// A linear scan that returns the first Friend whose mAuthor equals name; notices are
		// skipped.
		for (WaItem item : mNotices) {
			if (item instanceof Friend && name.equals(((Friend) item).mAuthor)) {
				return (Friend) item;
			}
		}
		return null;
	}

	@Override
	public int getCount() {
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
			convertView = mInflater.inflate(R.layout.item_wa, null);
			holder = new ViewHolder();
			holder.mHead = convertView.findViewById(R.id.item_wa_head);
			holder.mNick = (TextView) convertView.findViewById(R.id.item_wa_nick);
			holder.mTitle = (TextView) convertView.findViewById(R.id.item_wa_title);
			holder.mDate = (TextView) convertView.findViewById(R.id.item_wa_date);
			holder.mRed = (TextView) convertView.findViewById(R.id.item_wa_red);
			holder.mAccept = convertView.findViewById(R.id.item_wa_accept);
			holder.mIgnore = convertView.findViewById(R.id.item_wa_ignore);
			holder.mAccept.setOnClickListener(mClickListener);
			holder.mIgnore.setOnClickListener(mClickListener);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		WaItem item = mNotices.get(position);
		String head;
		// Both buttons are hidden first because a recycled row may still show them from an earlier
		// friend request.
		holder.mAccept.setVisibility(View.GONE);
		holder.mIgnore.setVisibility(View.GONE);
		if (item instanceof Friend) {
			Friend friend = (Friend) item;
			head = friend.mAuthorIcon;
			holder.mNick.setText(friend.mAuthorNick);
			holder.mTitle.setText(friend.mLastMsg);
		} else {
			Notice notice = (Notice) item;
			head = notice.mSenderHead;
			holder.mNick.setText(notice.mSenderNick);
			holder.mTitle.setText(notice.mTitle);
			if (notice.mTypeId == Notice.TYPE_ASK_FRIEND) {
				holder.mAccept.setVisibility(View.VISIBLE);
				holder.mIgnore.setVisibility(View.VISIBLE);
				// The tag ties the clicked button to its notice, so one listener serves every row.
				// Accept and ignore carry the same notice, so the listener must tell them apart by
				// the clicked view.
				holder.mAccept.setTag(notice);
				holder.mIgnore.setTag(notice);
			}
		}
		holder.mDate.setText(Util.getDate(item.mDate));

		// 未读：有条数显示条数，否则只显示红点
		if (item.mHasRead) {
			holder.mRed.setVisibility(View.GONE);
		} else {
			holder.mRed.setVisibility(View.VISIBLE);
			// For example, a count of 3 shows "3", while 0 sets empty text and leaves only the
			// dot. Setting the text each time also clears a recycled row's old count.
			holder.mRed.setText(item.mMsgCount > 0 ? "" + item.mMsgCount : "");
		}

		// Image type 1: user head
		Drawable d = DownFile.getImg(1, head);
		// A null drawable from DownFile.getImg falls back to the default head, so a recycled row
		// never keeps the previous sender's picture.
		if (d == null)
			holder.mHead.setBackgroundResource(R.drawable.default_head);
		else
			holder.mHead.setBackgroundDrawable(d);
		return convertView;
	}

	private class ViewHolder {
		public View mHead;
		public TextView mNick;
		public TextView mTitle;
		public TextView mDate;
		public TextView mRed;
		public View mAccept;
		public View mIgnore;
	}
}
