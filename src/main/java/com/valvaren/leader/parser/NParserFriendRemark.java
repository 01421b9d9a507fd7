/*
 * Sets a remark for a friend taken from a Notice. setInfo must run before getParam, which reads
 * mNotice.mSender as the friend value. parserJson returns the integer "error" and keeps "message"
 * in mMsg.
 */
package com.valvaren.leader.parser;

import com.valvaren.leader.obj.Notice;
import com.valvaren.leader.utils.Http2;
import com.valvaren.leader.utils.TaskPostBase;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 備注姓名
 **/
public class NParserFriendRemark implements TaskPostBase.ParserPost {
	// 请求参数
	private String mRemark; // 备注

	public Notice mNotice;
	public String mMsg; // 服务器返回信息

	public void setInfo(Notice notice, String remark) {
		mNotice = notice;
		mRemark = remark;
	}

	@Override
	public boolean getParam(List<Http2.PostParam> params) {
		params.add(new Http2.PostParam("friend", mNotice.mSender));
		params.add(new Http2.PostParam("remark", mRemark));
		return false;
	}

	@Override
	public int parserJson(String json) throws JSONException {
		JSONObject root = new JSONObject(json);
		// A missing "error" throws JSONException. A missing "message" leaves mMsg as an empty
		// string rather than null.
		int error = root.getInt("error");
		mMsg = root.optString("message");
		return error;
	}

	@Override
	public String getUrl() {
		return "http://203.0.113.10:8001/friend/remark";
	}
}
