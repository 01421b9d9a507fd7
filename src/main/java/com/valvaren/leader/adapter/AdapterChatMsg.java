/*
 * Adapts a LinkedList of ChatMsg into chat rows, with the user's own messages on the right and the
 * friend's on the left. Each row switches sides in place by reordering its child views, instead of
 * using two layouts. The tag on mLayout records the current side, so a recycled row is only
 * rearranged when the side changes.
 */
package com.valvaren.leader.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvaren.leader.obj.ChatMsg;
import com.valvaren.leader.qking.R;
import com.valvaren.leader.utils.DownFile;
import com.valvaren.leader.utils.UserTool;
import com.valvaren.leader.utils.Util;

import java.util.LinkedList;

public class AdapterChatMsg extends BaseAdapter {

	private Context mContext;
	/**
	 * Eight density-independent pixels converted once to pixels, used as vertical padding on every
	 * row.
	 */
	private int mDp8;
	
	public LinkedList<ChatMsg> mList = new LinkedList<ChatMsg>();
	/**
	 * The icon key for the friend's messages; it is looked up in DownFile for each non-own row.
	 */
	public String mFriendHead;
	
	public AdapterChatMsg(Context context){
		mContext = context;
		mDp8 = Util.dip2px(mContext, 8);
	}

	@Override
	public int getCount() {
		return mList.size();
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
		if(convertView == null){
			convertView = View.inflate(mContext, R.layout.item_chat_msg, null);
			
			holder = new ViewHolder();
			holder.mTime = (TextView)convertView.findViewById(R.id.item_chat_msg_time);
			holder.mContent = (TextView)convertView.findViewById(R.id.item_chat_msg_content);
			holder.mHead = convertView.findViewById(R.id.item_chat_msg_head);
			holder.mLayout = (LinearLayout)convertView.findViewById(R.id.item_chat_msg_layout);
			holder.mLrLayout = (LinearLayout)convertView.findViewById(R.id.item_chat_msg_lr_layout);
			// A freshly inflated row counts as side 0, the own-message arrangement, so an own
			// message needs no reordering on first bind.
			holder.mLayout.setTag(0);
			
			convertView.setTag(holder);
		}
		else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		ChatMsg msg = mList.get(position);
		
		holder.mContent.setText(msg.mContent);
		
		String head;
		if(msg.mIsMeSent){	//my msg
			// Tag 0 means the row is already arranged for an own message. Otherwise, moving the
			// first child of each layout to the end reorders it, and the tag is updated so a later
			// bind to the same side skips this work.
			if((Integer)holder.mLayout.getTag() != 0){
				holder.mLrLayout.setGravity(Gravity.RIGHT);
				
				View view = holder.mLrLayout.getChildAt(0);
				holder.mLrLayout.removeView(view);
				holder.mLrLayout.addView(view);
				view = holder.mLayout.getChildAt(0);
				holder.mLayout.removeView(view);
				holder.mLayout.addView(view);
				
				holder.mContent.setBackgroundResource(R.drawable.chat_msg_bg_1);
				holder.mLayout.setTag(0);
				// The 80dp left inset keeps own bubbles away from the left edge; the friend branch
				// puts the same inset on the right.
				holder.mLayout.setPadding(Util.dip2px(mContext, 80), mDp8, 0, mDp8);
			}
			// Own messages take their head icon from UserTool.mUser, so a user must be signed in
			// when such a message is bound.
			head = UserTool.mUser.mIcon;
		}
		else{
			if((Integer)holder.mLayout.getTag() != 1){
				holder.mLrLayout.setGravity(Gravity.LEFT);
				
				View view = holder.mLrLayout.getChildAt(0);
				holder.mLrLayout.removeView(view);
				holder.mLrLayout.addView(view);
				view = holder.mLayout.getChildAt(0);
				holder.mLayout.removeView(view);
				holder.mLayout.addView(view);
				
				holder.mContent.setBackgroundResource(R.drawable.chat_msg_bg_2);
				holder.mLayout.setTag(1);
				holder.mLayout.setPadding(0, mDp8, Util.dip2px(mContext, 80), mDp8);
			}
			head = mFriendHead;
		}
		Drawable d = DownFile.getImg(1, head);
		if(d == null)
			holder.mHead.setBackgroundResource(R.drawable.default_head);
		else
			holder.mHead.setBackgroundDrawable(d);
		
		// show the time only when more than a minute has passed since the previous message
		if(position == 0 || msg.mDate - mList.get(position-1).mDate > 60000L){
			// For example, dates of 1000 and 62000 ms differ by 61000, which is more than 60000,
			// so the time shows. With a previous date of 20000 the difference is 42000, so the
			// time is hidden.
			holder.mTime.setVisibility(View.VISIBLE);
			holder.mTime.setText(Util.getDate(msg.mDate));
		}
		else
			holder.mTime.setVisibility(View.GONE);
		
		return convertView;
	}

	static class ViewHolder{
		public TextView mTime, mContent;
		public View mHead;
		public LinearLayout mLayout, mLrLayout;
	}
}
