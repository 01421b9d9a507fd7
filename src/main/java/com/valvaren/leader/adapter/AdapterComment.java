/*
 * Adapts a MyList of Comment records into rows showing the commenter's nick, the formatted date,
 * the content and a head image. A ViewHolder cached in each row's tag keeps recycled rows from
 * repeating their view lookups.
 */
package com.valvaren.leader.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvaren.leader.obj.Comment;
import com.valvaren.leader.obj.MyList;
import com.valvaren.leader.qking.R;
import com.valvaren.leader.utils.DownFile;
import com.valvaren.leader.utils.Util;

public class AdapterComment extends BaseAdapter {
	public MyList<Comment> mArticles = new MyList<Comment>();

	private LayoutInflater mInflater;

	public AdapterComment(Context context){
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mArticles.size();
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
			convertView = mInflater.inflate(R.layout.item_comment, null);

			holder = new ViewHolder();
			holder.mAuthor = (TextView)convertView.findViewById(R.id.item_comment_user);
			holder.mDate = (TextView)convertView.findViewById(R.id.item_comment_date);
			holder.mContent = (TextView)convertView.findViewById(R.id.item_comment_content);
			holder.mHead = convertView.findViewById(R.id.item_comment_head);

			convertView.setTag(holder);
		}
		else{
			holder = (ViewHolder)convertView.getTag();
		}

		Comment info = mArticles.get(position);
		// A null comment returns the row unbound, keeping whatever a recycled view last showed.
		if(info == null)
			return convertView;

		holder.mAuthor.setText(info.mNick);
		holder.mDate.setText(Util.getDate(info.mDate));
		holder.mContent.setText(info.mContent);

		// When DownFile has no drawable for the comment's icon, the bundled default head is shown
		// instead.
		Drawable d = DownFile.getImg(1, info.mIcon);
		if(d == null)
			holder.mHead.setBackgroundResource(R.drawable.default_head);
		else
			holder.mHead.setBackgroundDrawable(d);

		return convertView;
	}

	private class ViewHolder{
		public TextView mAuthor, mDate, mContent;
		public View mHead;
	}
}
