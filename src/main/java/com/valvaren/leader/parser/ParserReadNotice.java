/*
 * Marks messages of one type as read. setInfo stores the type id, getParam sends it as
 * messageTypeId, and parserJson keeps the server message and returns its error code unchanged.
 */
package com.valvaren.leader.parser;

import com.valvaren.leader.utils.TaskBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 标记已读消息
 *
 */
public class ParserReadNotice implements TaskBase.Parser{

	public String mMsg;
	
	public void setInfo(long type){
		mType=type;
	}
	
	/**
	 * Stays 0 if setInfo is never called.
	 */
	private long mType; 

	@Override
	public String getUrl() {
		return "http://203.0.113.1:8001/wow/readed";
	}

	@Override
	public String getParam() {
		return new StringBuffer().append("messageTypeId=").append(mType).toString();
	}

	@Override
	public int parserJson(String json) throws JSONException {
		JSONObject jobj = new JSONObject(json);
		int error=jobj.getInt("error");
		mMsg=jobj.optString("message");
		return error;
	}
}
