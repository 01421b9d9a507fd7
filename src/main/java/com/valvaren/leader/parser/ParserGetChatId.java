package com.valvaren.leader.parser;

import com.valvaren.leader.utils.TaskBase;
import com.valvaren.leader.utils.UserTool;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests a chat token for a user. A null name passed to setInfo, or no setInfo call at all,
 * means the logged-in user. In that case getParam sends UserTool.mUser.mName, and parserJson
 * writes the token into that user's mVoipId and saves the user info. A non-null name sends that
 * name instead, and the token only lands in mViopId.
 */
public class ParserGetChatId implements TaskBase.Parser {
	public String mName;
	public String mViopId, mMsg;

	public void setInfo(String userName) {
		mName = userName;
	}

	@Override
	public String getUrl() {
		//获取私聊token
		return "http://203.0.113.10:8001/chat/rongyun/get/token";
	}

	@Override
	public String getParam() {
		StringBuffer sb = new StringBuffer();
		sb.append("username=");
		if (mName == null) {
			sb.append(UserTool.mUser.mName);
		} else {
			sb.append(mName);
		}
		return sb.toString();
	}

	@Override
	public int parserJson(String result) throws JSONException {
		JSONObject jObject = new JSONObject(result);
		int ret = jObject.getInt("error");
		mMsg = jObject.optString("message");
		if (ret != 0) {
			return ret;
		}
		JSONObject data = jObject.getJSONObject("data");
		// This repeats the null test from getParam, so mName must not change between building the
		// request and parsing the reply, or the token goes to the wrong place.
		if (mName == null) {
			// getString throws JSONException if token is missing, so nothing is saved in that
			// case.
			UserTool.mUser.mVoipId = data.getString("token");
			UserTool.saveUserInfo();
		} else {
			mViopId = data.getString("token");
		}
		return ret;
	}
}
