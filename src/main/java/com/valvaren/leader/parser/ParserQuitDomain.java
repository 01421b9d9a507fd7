/*
 * Removes the user from the circle passed to setInfo, sending its id as the circle parameter.
 * setInfo must come first, since getParam reads mDomain.mId.
 */
package com.valvaren.leader.parser;

import com.valvaren.leader.obj.Domain;
import com.valvaren.leader.utils.TaskBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 退出欢呼域 
 *
 */
public class ParserQuitDomain implements TaskBase.Parser{

	public String mMsg;
	
	public void setInfo(Domain domain){
		mDomain=domain;
	}
	
	public Domain mDomain; 

	@Override
	public String getUrl() {
		return "http://203.0.113.1:8001/mycircle/remove";
	}

	@Override
	public String getParam() {
		return new StringBuffer().append("circle=").append(mDomain.mId).toString();
	}

	@Override
	public int parserJson(String json) throws JSONException {
		JSONObject jobj = new JSONObject(json);
		int error=jobj.getInt("error");
		mMsg=jobj.optString("message");
		// The response carries no payload, so the server error code is returned unchanged.
		return error;
	}

}
