/*
 * Fetches a page of comments on one article. getParam asks for 5 comments on the first page and 10
 * after that. parserJson replaces mComments from the "comments" array, caps the reported total,
 * and queues avatar downloads under the comment owner.
 */
package com.valvaren.leader.parser;

import com.valvaren.leader.obj.Comment;
import com.valvaren.leader.utils.DownFile;
import com.valvaren.leader.utils.IconDownTask;
import com.valvaren.leader.utils.TaskBase;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParserComments implements TaskBase.Parser{
	public String mMsg; 
	public int mTotal;
	public int mOffset;
	public long mId;
	public LinkedList<Comment> mComments = new LinkedList<Comment>();
	
	public void setInfo(long id, int offset) {
		this.mId = id;
		this.mOffset = offset;
	}
	
	@Override
	public String getParam() {
		int count = 10;
		StringBuffer buffer = new StringBuffer();
		buffer.append("offset="); buffer.append(mOffset);
		buffer.append("&count=");
		// For offset 0 the count is 5; for offset 5 or any other non-zero offset it is 10.
		if(mOffset==0)
			count = 5;
		else 
			count= 10;
		buffer.append(count);
		buffer.append("&article="); buffer.append(mId);
		return buffer.toString();
	}

	@Override
	public int parserJson(String json) throws JSONException {
		JSONObject root = new JSONObject(json);
		int errno = root.getInt("error");
		mMsg = root.optString("message");
		
		if(errno != 0) return errno;
		
		mComments.clear();
		JSONObject data = root.getJSONObject("data");
		if(data == null){
			return 0;
		}
		mTotal = data.optInt("totalCount");
		// The total is capped at 40, so a reported 120 becomes 40, while every received comment is
		// still kept.
		if(mTotal>40)
			mTotal = 40;
		JSONArray comments = data.getJSONArray("comments");
		for(int i=0; i<comments.length(); i++) {
			JSONObject node = comments.getJSONObject(i);
			Comment comment = new Comment();
			comment.mId = node.optLong("id");
			comment.mArtId = node.optLong("article");
			comment.mUser = node.optString("user", "");
			// A missing nickname defaults to the fixed fallback text, and a missing user to an
			// empty string.
			comment.mNick = node.optString("nickname","佚名");
			comment.mIcon = node.optString("icon");
			comment.mContent = node.optString("content");
			comment.mDate = node.optLong("commentTime");
			
			mComments.add(comment);
			
			//拉取头像
			if(comment.mIcon != null && comment.mIcon.length() > 0)
				IconDownTask.getInstance().loadFile(new DownFile(DownFile.TYPE_HEAD, DownFile.OWNER_COMMENT, comment.mIcon));
		}
		try{
			// Only first-page parses pause 300 ms on the calling thread before returning.
			if(mOffset==0)
				Thread.sleep(300);
		}catch(Exception e){}
		return 0;
	}

	@Override
	public String getUrl() {
		return "http://203.0.113.10:8001/comments";
	}

}
