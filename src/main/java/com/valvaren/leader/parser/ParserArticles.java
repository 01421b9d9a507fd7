/*
 * Loads a page of articles for one circle, optionally filtered by keyword. setInfo fills the
 * paging and key fields inherited from ParserArticlesBase, and getParam builds the query.
 * parserJson rebuilds mArts from the "articles" array, highlights the keyword, and queues image
 * and author-icon downloads for each article through IconDownTask.
 */
package com.valvaren.leader.parser;

import android.text.TextUtils;

import com.valvaren.leader.obj.Article;
import com.valvaren.leader.utils.DownFile;
import com.valvaren.leader.utils.IconDownTask;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParserArticles extends ParserArticlesBase{
	public long mDomain;
	private int mSort;
	private int articleType;
	
	/**
	 * Delegates with a null key, so no keywords parameter is sent and no highlighting is done.
	 */
	public void setInfo(long domainId, int sort, int pageSize, int offset) {
		setInfo(domainId,sort,pageSize,offset,(String)null);
	}
	
	/**
	 * Stores articleType before delegating. The five-argument overload leaves articleType
	 * untouched, so a value set here stays on this instance for later calls.
	 */
	public void setInfo(long domainId, int sort, int pageSize, int offset,int articleType) {
		this.articleType=articleType;
		this.setInfo(domainId, sort, pageSize, offset, (String)null);
	}
	
	public void setInfo(long domainId, int sort, int pageSize, int offset, String key) {
		this.mDomain = domainId;
		this.mSort = sort;
		this.mPageSize = pageSize;
		this.mOffset = offset;
		this.mKey = key;
	}
	
	@Override
	public String getParam() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("offset="); buffer.append(mOffset);
		buffer.append("&count="); buffer.append(mPageSize);
		buffer.append("&circleId="); buffer.append(mDomain);
		buffer.append("&sort="); buffer.append(mSort);
		buffer.append("&articleType="); buffer.append(0);
		if(!TextUtils.isEmpty(mKey)) {
			buffer.append("&keywords=");
			buffer.append(URLEncoder.encode(mKey));
		}
		System.out.println("URL---"+ buffer.toString());
		return buffer.toString();
	}

	@Override
	public int parserJson(String json) throws JSONException {
		
		System.out.println("-----------------------ParserArticles--json="+json);
		JSONObject root = new JSONObject(json);
		int errno = root.getInt("error");
		mMsg = root.optString("message");
		
		if(errno != 0) return errno;
		
		mArts.clear();
		JSONObject data = root.getJSONObject("data");
		mTotal = Integer.MAX_VALUE;
		
		JSONArray arts = data.getJSONArray("articles");
		for(int i=0; i<arts.length(); i++) {
			JSONObject node = arts.getJSONObject(i);
			Article art = new Article();
			art.readFromJson(node);
			// Highlighting runs on title, intro, author nick and domain name. Each must be
			// non-null, because addKeyColor wraps its input in a StringBuffer.
			if(!TextUtils.isEmpty(mKey)) {
				art.mTitle = addKeyColor(art.mTitle);
				art.mIntro = addKeyColor(art.mIntro);
				art.mAuthorNick = addKeyColor(art.mAuthorNick);
				art.mDomain = addKeyColor(art.mDomain);
			}
			// Only articleType 1 is copied onto the article; other values leave art.type as
			// Article sets it.
			if(articleType == 1){
				art.type = 1;
			}
			
			mArts.add(art);
			
			// Downloads are queued with this parser's circle id as owner, one per image URL.
			if(art.mImgs != null && art.mImgs.length > 0) {
				for(int j=0; j<art.mImgs.length; j++){
						IconDownTask.getInstance().loadFile(new DownFile(DownFile.TYPE_ART_IMG, mDomain, art.mImgs[j]));	
				}
			}
			
			if(art.mAuthorIcon != null && art.mAuthorIcon.length() > 0)
				IconDownTask.getInstance().loadFile(new DownFile(DownFile.TYPE_HEAD, mDomain, art.mAuthorIcon));
		}
		
		mSize = mArts.size();
		return 0;
	}

	@Override
	public String getUrl() {
		return "http://203.0.113.10:8001/articles";
	}

}
