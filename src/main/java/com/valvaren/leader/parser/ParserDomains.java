/*
 * Fetches the list of circles 20 at a time. getParam adds the partner id only when it is positive.
 * parserJson appends a Domain per entry in "circles" and queues icon downloads keyed by each
 * circle's own id. It then saves the whole accumulated list to Util.PATH_DOMAINS.
 */
package com.valvaren.leader.parser;

import com.valvaren.leader.obj.Domain;
import com.valvaren.leader.utils.DownFile;
import com.valvaren.leader.utils.IconDownTask;
import com.valvaren.leader.utils.TaskBase;
import com.valvaren.leader.utils.Util;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParserDomains implements TaskBase.Parser{
	public int mResult = -1;
	public String mMsg; 
	public int mTotal;
	private int mCount;
	public int mOffset;
	/**
	 * parserJson never clears this list, so successive pages parsed on the same instance
	 * accumulate.
	 */
	public LinkedList<Domain> mDomains = new LinkedList<Domain>();
	
	public ParserDomains() {
		// The page size is fixed at 20; setInfo changes only the offset.
		mCount = 20;
	}
	
	public void setInfo(int offset) {
		this.mOffset = offset;
	}

	@Override
	public String getParam() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("offset="); buffer.append(mOffset);
		buffer.append("&count="); buffer.append(mCount);
		if(Util.mAppId > 0) {
			buffer.append("&partnerId="); buffer.append(Util.mAppId);
		}
		return buffer.toString();
	}

	@Override
	public int parserJson(String json) throws JSONException {
		JSONObject root = new JSONObject(json);
		int errno = root.getInt("error");
		mMsg = root.optString("message");
		
		if(errno != 0) return errno;
		
		JSONObject data = root.getJSONObject("data");
		// getInt makes totalCount required, so a missing key throws JSONException.
		mTotal = data.getInt("totalCount");
		
		JSONArray domains = data.getJSONArray("circles");
		for(int i=0; i<domains.length(); i++) {
			JSONObject node = domains.getJSONObject(i);
			Domain domain = new Domain();
			domain.mId = node.optLong("id");
			domain.mName = node.optString("title");
			domain.mLv = node.optInt("rank");
			domain.mIcon = node.optString("icon");
			domain.mUserCount = node.optLong("userCount");
			domain.mArtCount = node.optLong("articleCount");
			domain.mTotalCoins = node.optLong("totalCoins");
			domain.mCastType = node.optInt("payStyle");
			domain.mCast = node.optInt("payAmount");
			// isOpenArticle defaults to true when absent.
			domain.mOpen=node.optBoolean("isOpenArticle", true);
			mDomains.add(domain);
			
			//拉取头像
			if(domain.mIcon != null && domain.mIcon.length() > 0)
				IconDownTask.getInstance().loadFile(new DownFile(DownFile.TYPE_DOMAIN, domain.mId, domain.mIcon));
		}
		// The list is written only when non-empty, so a parse that yields no circles on a fresh
		// instance leaves the saved file untouched.
		if(mDomains.size()>0){
			Util.saveFile(mDomains, Util.PATH_DOMAINS);
		}
		return 0;
	}

	@Override
	public String getUrl() {
		return "http://203.0.113.10:8001/circles";
	}

}
