/*
 * Runs a paged article search for the partner, optionally filtered by a tag name and keywords.
 * Results fill the inherited mArts list with Article objects read from the response. Call one of
 * the setInfo overloads first: the two-argument form clears both filters, and the four-argument
 * form sets them. Each parsed article is tagged with Domain.PAPER_ID, and its images and author
 * icon are queued for download.
 */
package com.valvaren.leader.parser;

import com.valvaren.leader.obj.Article;
import com.valvaren.leader.obj.Domain;
import com.valvaren.leader.utils.DownFile;
import com.valvaren.leader.utils.IconDownTask;
import com.valvaren.leader.utils.Util;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索获取整刊信息
 *
 */
public class ParserPaperSearch extends ParserArticlesBase{
	
	public void setInfo(int pageSize, int offset){
		mPageSize=pageSize;
		mOffset=offset;
		mType = null;
		mKey = null;
	}
	
	public void setInfo(int pageSize, int offset, String domain, String key){
		mPageSize=pageSize;
		mOffset=offset;
		mType = domain;
		mKey = key;
	}
	/**
	 * Tag name sent as tagName; null leaves the parameter out.
	 */
	private String mType;

	@Override
	public String getUrl() {
		return "http://203.0.113.1:8001/search/partner/article";
	}

	@Override
	public String getParam() {
		StringBuffer sbParam=new StringBuffer();
		sbParam.append("offset=");
		sbParam.append(mOffset);
		sbParam.append("&count=");
		sbParam.append(mPageSize);
		sbParam.append("&partnerId=");
		sbParam.append(Util.mAppId);
		// A null filter is left out of the query entirely. A non-null one is URL-encoded, e.g. a
		// key of "a b" is sent as keywords=a+b.
		if(mType!=null){
			sbParam.append("&tagName=");
			sbParam.append(URLEncoder.encode(mType));
		}
		if(mKey!=null){
			sbParam.append("&keywords=");
			sbParam.append(URLEncoder.encode(mKey));
		}
		return sbParam.toString();
	}

	@Override
	public int parserJson(String json) throws JSONException {
		JSONObject jobj = new JSONObject(json);
		int error=jobj.getInt("error");
		mMsg=jobj.optString("message");
		if( error!=0 )
			return error;
		mArts.clear();

		jobj = jobj.getJSONObject("data");
		mTotal=Integer.MAX_VALUE;		//总数未知，视为不限
		JSONArray jarr=jobj.getJSONArray("articles");
		for(int i=0; i<jarr.length(); i++){
			jobj=jarr.getJSONObject(i);
			Article art=new Article();
			art.readFromJson(jobj);
			
			// addKeyColor is applied only when a keyword was set, and only to the title, intro,
			// author nickname and domain.
			if (mKey!=null) {
				art.mTitle = addKeyColor(art.mTitle);
				art.mIntro = addKeyColor(art.mIntro);
				art.mAuthorNick = addKeyColor(art.mAuthorNick);
				art.mDomain = addKeyColor(art.mDomain);
			}
			art.mDomainId = Domain.PAPER_ID;
			mArts.add(art);
			if(art.mImgs!=null&&art.mImgs.length>0){
				for(int j=0; j<art.mImgs.length; j++)
					IconDownTask.getInstance().loadFile(new DownFile(DownFile.TYPE_ART_IMG, Domain.PAPER_ID, art.mImgs[j]));
			}
			if(art.mAuthorIcon!=null&&art.mAuthorIcon.length()>0){
				IconDownTask.getInstance().loadFile(new DownFile(DownFile.TYPE_HEAD, Domain.PAPER_ID, art.mAuthorIcon));
			}
		}
		// mSize is the number of articles on this page alone, not a running total.
		mSize=mArts.size();
		return 0;
	}

}
