/*
 * Fetches a page of listenable media items. setInfo stores the paging window, and getParam turns
 * it into offset, count and partner id parameters. parserJson then replaces mArts with
 * ArticleStore entries built from the "medias" array. A non-zero error code returns early and
 * leaves the previous list intact.
 */
package com.valvaren.leader.parser;

import com.valvaren.leader.obj.Article;
import com.valvaren.leader.obj.ArticleStore;
import com.valvaren.leader.obj.Domain;
import com.valvaren.leader.obj.StoreType;
import com.valvaren.leader.utils.TaskBase;
import com.valvaren.leader.utils.Util;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParserArticleListens implements TaskBase.Parser{
	public String mMsg; 
	public long mTotal;
	public int mSize;
	private int mPageSize;
	public int mOffset;
	public LinkedList<Article> mArts = new LinkedList<Article>();
	
	public void setInfo(int pageSize, int offset) {
		this.mPageSize = pageSize;
		this.mOffset = offset;
	}
	
	@Override
	public String getParam() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("offset="); buffer.append(mOffset);
		buffer.append("&count="); buffer.append(mPageSize);
		buffer.append("&partnerId="); buffer.append(Util.mAppId);
		return buffer.toString();
	}

	@Override
	public int parserJson(String json) throws JSONException {
		JSONObject root = new JSONObject(json);
		int errno = root.getInt("error");
		mMsg = root.optString("message");
		
		if(errno != 0) return errno;
		
		mArts.clear();
		JSONObject data = root.getJSONObject("data");
		// The response carries no total, so mTotal is fixed at Integer.MAX_VALUE instead of a
		// count from the server.
		mTotal = Integer.MAX_VALUE;
		
		JSONArray arts = data.getJSONArray("medias");
		for(int i=0; i<arts.length(); i++) {
			JSONObject node = arts.getJSONObject(i);
			ArticleStore art = new ArticleStore();
			art.readFromJson(node);
			// Every item is tagged with the paper domain id and the listen store type, and its
			// media URL goes into mExtra.
			art.mDomainId = Domain.PAPER_ID;
			art.mExtra = node.optString("mediaUrl");
			art.mStoreType = StoreType.TYPE_LISTEN;
			
			mArts.add(art);
		}
		
		mSize = mArts.size();
		return 0;
	}

	@Override
	public String getUrl() {
		return "http://203.0.113.10:8001/search/partner/media";
	}

}
