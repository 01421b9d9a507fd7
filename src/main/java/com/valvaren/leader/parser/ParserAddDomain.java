/*
 * Joins a circle. getParam sends the id of the Domain given to setInfo, and parserJson reads the
 * server's error code and message. On success it copies the isOpenArticle flag (default true) back
 * into that same Domain. setInfo must run first, since getParam dereferences mDomain.
 */
package com.valvaren.leader.parser;

import com.valvaren.leader.obj.Domain;
import com.valvaren.leader.utils.TaskBase;

import org.json.JSONException;
import org.json.JSONObject;

public class ParserAddDomain implements TaskBase.Parser{
	public String mMsg;
	public Domain mDomain;
	
	public void setInfo(Domain domain) {
		this.mDomain = domain;
	}

	@Override
	public String getParam() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("circle="); buffer.append(mDomain.mId);
		return buffer.toString();
	}
	
	@Override
	public int parserJson(String json) throws JSONException {
		JSONObject root = new JSONObject(json);
		int errno = root.getInt("error");
		mMsg = root.optString("message");
		if(errno != 0) return errno;
		JSONObject data = root.getJSONObject("data");
		mDomain.mOpen = data.optBoolean("isOpenArticle", true);
		return errno;
	}

	@Override
	public String getUrl() {
		return "http://203.0.113.10:8001/mycircle/add";
	}

}
