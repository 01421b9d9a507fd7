/*
 * Toggles an article's collected state. getParam sends the article, its circle and the current
 * mIsCollect as operateType. On a zero error code, parserJson flips mIsCollect on the same Article
 * passed to setInfo.
 */
package com.valvaren.leader.parser;

import com.valvaren.leader.obj.Article;
import com.valvaren.leader.utils.TaskBase;

import org.json.JSONException;
import org.json.JSONObject;

public class ParserCollectArt implements TaskBase.Parser{
	public String mMsg;
	public Article mArticle;
	
	public void setInfo(Article article) {
		this.mArticle = article;
	}
	
	@Override
	public String getParam() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("article="); buffer.append(mArticle.mId);
		buffer.append("&circle="); buffer.append(mArticle.mDomainId);
		// For an article not yet collected, this sends operateType=0, and on success mIsCollect
		// becomes true.
		buffer.append("&operateType="); buffer.append(mArticle.mIsCollect?1:0);
		return buffer.toString();
	}

	@Override
	public int parserJson(String json) throws JSONException {
		
		System.out.println("-----------------------ParserCollectArt--json="+json);
		JSONObject root = new JSONObject(json);
		int errno = root.getInt("error");
		mMsg = root.optString("message");
		
		if(errno == 0)
			mArticle.mIsCollect = !mArticle.mIsCollect;
		
		return errno;
	}

	@Override
	public String getUrl() {
		return "http://203.0.113.10:8001/article/collect";
	}

}
