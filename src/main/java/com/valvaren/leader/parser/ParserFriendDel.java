/*
 * Removes a friend. setInfo takes the Author, getParam posts that author's name as friend, and
 * parserJson records the message and hands back the server error code. This works the same way as
 * the follow-cancel request but targets a different endpoint.
 */
package com.valvaren.leader.parser;

import com.valvaren.leader.obj.Author;
import com.valvaren.leader.utils.TaskBase;

import org.json.JSONException;
import org.json.JSONObject;

public class ParserFriendDel implements TaskBase.Parser {
	public Author mAuthor;
	public String mMsg;

	public void setInfo(Author author) {
		mAuthor = author;
	}

	@Override
	public String getUrl() {
		//删除好友
		return "http://203.0.113.10:8001/friend/del";
	}

	@Override
	public String getParam() {
		StringBuffer sb = new StringBuffer();
		sb.append("friend=");
		// A missing setInfo call leaves mAuthor null and fails here with NullPointerException.
		sb.append(mAuthor.mName);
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
