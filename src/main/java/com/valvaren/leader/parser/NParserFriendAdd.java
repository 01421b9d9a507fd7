/*
 * Sends a friend request for an Author and keeps the server's message. setInfo must be called
 * before getParam, because getParam reads mAuthor.mName and would throw NullPointerException on a
 * null author. parserJson returns the integer "error" and stores "message" in mMsg.
 */
package com.valvaren.leader.parser;

import com.valvaren.leader.obj.Author;
import com.valvaren.leader.utils.Http2;
import com.valvaren.leader.utils.TaskPostBase;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 請求添加好友
 **/
public class NParserFriendAdd implements TaskPostBase.ParserPost {
	// 请求参数
	private String mRemark; // 备注
	private String mReason; // 请求理由

	public Author mAuthor;

	public String mMsg; // 服务器返回信息

	public void setInfo(Author author, String remark, String reason) {
		mAuthor = author;
		mRemark = remark;
		mReason = reason;
	}
	@Override
	public boolean getParam(List<Http2.PostParam> params) {
		// The friend is identified by the author's mName, not by any numeric id.
		params.add(new Http2.PostParam("friend", mAuthor.mName));
		params.add(new Http2.PostParam("remark", mRemark));
		params.add(new Http2.PostParam("reason", mReason));
		return false;
	}
	@Override
	public int parserJson(String json) throws JSONException {
		JSONObject root = new JSONObject(json);
		// getInt throws JSONException when "error" is missing. optString yields an empty string
		// rather than throwing when "message" is absent.
		int error = root.getInt("error");
		mMsg = root.optString("message");
		return error;
	}
	@Override
	public String getUrl() {
		return "http://203.0.113.10:8001/friend/apply";
	}

}
