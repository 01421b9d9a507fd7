/*
 * Sends a like for the article given to setInfo, using its id and circle id, and reads the
 * returned like count into signCount.
 */
package com.valvaren.leader.parser;

import com.valvaren.leader.obj.Article;
import com.valvaren.leader.utils.TaskBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对选中的文章点赞 
 *
 */
public class ParserSignArt implements TaskBase.Parser{

	public String mMsg;
	public long signCount;
	
	public void setInfo(Article art){
		mArticle=art;
	}
	
	public Article mArticle; 

	@Override
	public String getUrl() {
		return "http://203.0.113.1:8001/article/sign";
	}

	@Override
	public String getParam() {
		return new StringBuffer().append("article=").append(mArticle.mId).append("&circle=").append(mArticle.mDomainId).toString();
	}

	@Override
	public int parserJson(String json) throws JSONException {
		JSONObject jobj = new JSONObject(json);
		int error=jobj.getInt("error");
		mMsg=jobj.optString("message");
		// signCount is read before the error code is returned, so on failure it is 0 unless the
		// response still carries data.
		signCount=jobj.optLong("data");
		return error;
	}

}
