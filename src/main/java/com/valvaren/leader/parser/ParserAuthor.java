/*
 * Fetches one member's profile within a circle. setInfo wraps the given Author in a new
 * AuthorDetail and records the circle id. getParam sends the circle and that detail's username.
 * When the error code is zero, parserJson fills the remaining profile fields of mDetail from
 * "data".
 */
package com.valvaren.leader.parser;

import com.valvaren.leader.obj.Author;
import com.valvaren.leader.obj.AuthorDetail;
import com.valvaren.leader.utils.TaskBase;

import org.json.JSONException;
import org.json.JSONObject;

public class ParserAuthor implements TaskBase.Parser{
	public String mMsg;
	public AuthorDetail mDetail;
	private long mDomain;
	
	public void setInfo(long domainId, Author author) {
		this.mDomain = domainId;
		mDetail = new AuthorDetail(author);
	}

	@Override
	public String getParam() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("circle="); buffer.append(mDomain);
		buffer.append("&username="); buffer.append(mDetail.mName);
		return buffer.toString();
	}


	@Override
	public int parserJson(String json) throws JSONException {
		JSONObject root = new JSONObject(json);
		int errno = root.getInt("error");
		mMsg = root.optString("message");
		
		if(errno != 0) return errno;
		
		JSONObject node = root.getJSONObject("data");
		mDetail.mId = node.optLong("id");
		mDetail.mNick = node.optString("nickname");
		mDetail.mIntro = node.optString("introduction");
		// The intro falls back to the default text when it is empty and also when the server sends
		// the literal string "null".
		if(mDetail.mIntro.length()==0||mDetail.mIntro.equals("null"))
			mDetail.mIntro = "暂无介绍";
		// Rank defaults to 1 when absent.
		mDetail.mLv = node.optInt("rank", 1);
		mDetail.mOffer = node.optLong("contribution");
		mDetail.mHead = node.optString("icon");
		mDetail.mNo = node.optLong("contributionNo");
		mDetail.mJoinDate = node.optString("strJoinTime");	
		return 0;
	}

	@Override
	public String getUrl() {
		return "http://203.0.113.10:8001/circle/user/info";
	}

}
