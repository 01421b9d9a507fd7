/*
 * Checks for a newer app version. getParam sends the partner id, or returns null when none is set.
 * parserJson writes the version code, download URL and remark into static Util fields and keeps
 * the forced flag.
 */
package com.valvaren.leader.parser;

import com.valvaren.leader.utils.TaskBase;
import com.valvaren.leader.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class ParserCheckUpdate implements TaskBase.Parser{
	public String mMsg;
	public boolean mForced;
	
	@Override
	public String getParam() {
		StringBuffer buffer = new StringBuffer();
		if(Util.mAppId > 0) {
			buffer.append("partnerId="); buffer.append(Util.mAppId);
			return buffer.toString();
		}
		return null;
	}

	@Override
	public int parserJson(String json) throws JSONException {
		JSONObject root = new JSONObject(json);
		int errno = root.getInt("error");
		mMsg = root.optString("message");
		
		if(errno != 0) return errno;
		
		JSONObject data = root.optJSONObject("data");
		// A successful response without a data object leaves the Util version fields and mForced
		// unchanged.
		if(data == null){
			return 0; 
		}else{
			Util.VER_CODE = data.optInt("versionCode",0);
			Util.VER_URL = data.optString("url");
			Util.VER_REMARK = data.optString("remark");
			mForced = data.optBoolean("forced");
		}
		return 0;
	}

	@Override
	public String getUrl() {
		return "http://203.0.113.10:8001/latestversion/android";
	}

}
