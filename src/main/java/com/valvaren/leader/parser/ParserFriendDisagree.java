/*
 * Refuses a friend request. The friend name comes from the sender of the notice passed to setInfo.
 * The reply is reduced to its error code, and the message is kept in mMsg for display.
 */
package com.valvaren.leader.parser;

import com.valvaren.leader.obj.Notice;
import com.valvaren.leader.utils.TaskBase;

import org.json.JSONException;
import org.json.JSONObject;

public class ParserFriendDisagree implements TaskBase.Parser {
	public Notice mNotice;
	public String mMsg;

	public void setInfo(Notice notice) {
		mNotice = notice;
	}

	@Override
	public String getUrl() {
		//拒绝好友
		return "http://203.0.113.10:8001/friend/noagree";
	}

	@Override
	public String getParam() {
		StringBuffer sb = new StringBuffer();
		sb.append("friend=");
		// Depends on setInfo having run first; otherwise mNotice is null.
		sb.append(mNotice.mSender);
		return sb.toString();
	}

	@Override
	public int parserJson(String result) throws JSONException {
		JSONObject jObject = new JSONObject(result);
		int ret = jObject.getInt("error");
		mMsg = jObject.optString("message");
		return ret;
	}
}
