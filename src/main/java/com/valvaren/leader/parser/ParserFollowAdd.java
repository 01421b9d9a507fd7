/*
 * Follows another user. getParam sends the username of the Author given to setInfo as the friend
 * parameter. parserJson returns the server's error code and stores its message without changing
 * the Author.
 */
package com.valvaren.leader.parser;

import com.valvaren.leader.obj.Author;
import com.valvaren.leader.utils.TaskBase;

import org.json.JSONException;
import org.json.JSONObject;

public class ParserFollowAdd implements TaskBase.Parser{
	public String mMsg;
	public Author mAuthor;
	
	public void setInfo(Author author) {
		this.mAuthor = author;
	}

	@Override
	public String getParam() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("friend="); buffer.append(mAuthor.mName);
		return buffer.toString();
	}

	@Override
	public int parserJson(String json) throws JSONException {
		JSONObject root = new JSONObject(json);
		int errno = root.getInt("error");
		mMsg = root.optString("message");
		return errno;
	}

	@Override
	public String getUrl() {
		return "http://203.0.113.10:8001/friend/follow";
	}

}
