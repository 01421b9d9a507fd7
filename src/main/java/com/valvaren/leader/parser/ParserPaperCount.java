/*
 * Asks the server for the count of whole issues for the partner in Util.mAppId. The server message
 * goes into mMsg and the count into mCount.
 */
package com.valvaren.leader.parser;

import com.valvaren.leader.utils.TaskBase;
import com.valvaren.leader.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取整刊数量
 *
 */
public class ParserPaperCount implements TaskBase.Parser{

	public String mMsg;
	public int mCount;
	
	@Override
	public String getUrl() {
		return "http://203.0.113.1:8001/search/add/count";
	}

	@Override
	public String getParam() {
		return new StringBuffer().append("partnerId=").append(Util.mAppId).toString();
	}

	@Override
	public int parserJson(String json) throws JSONException {
		JSONObject jobj = new JSONObject(json);
		int error=jobj.getInt("error");
		mMsg=jobj.optString("message");
		if( error!=0 )
			return error;
		// optInt yields 0 when data is absent, and this line is reached only when error is 0.
		mCount=jobj.optInt("data");
		return 0;
	}
	


}
