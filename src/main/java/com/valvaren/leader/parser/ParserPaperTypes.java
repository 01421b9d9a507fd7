/*
 * Loads the list of article tags shown in the search bar for the partner in Util.mAppId.
 * parserJson returns the server error code. When that code is zero, it replaces mTypes with one
 * PaperType per entry of the data array, holding its id and name.
 */
package com.valvaren.leader.parser;

import com.valvaren.leader.obj.PaperType;
import com.valvaren.leader.utils.TaskBase;
import com.valvaren.leader.utils.Util;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取搜索栏文章类型
 *
 */
public class ParserPaperTypes implements TaskBase.Parser{

	public String mMsg;
	public LinkedList<PaperType> mTypes = new LinkedList<PaperType>();
	
	@Override
	public String getUrl() {
		return "http://203.0.113.1:8001/search/tag/list";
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
		// On error, mTypes keeps whatever an earlier successful call put there.
		if( error!=0 )
			return error;
		mTypes.clear();
		// Here data is the array itself, not an object that wraps it.
		JSONArray jarr=jobj.getJSONArray("data");
		for(int i=0; i<jarr.length(); i++){
			jobj=jarr.getJSONObject(i);
			PaperType domain=new PaperType();
			domain.mId=jobj.optInt("id");
			domain.mName=jobj.optString("name");
			mTypes.add(domain);
		}
		return 0;
	}
}
