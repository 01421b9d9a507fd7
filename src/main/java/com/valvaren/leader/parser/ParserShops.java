/*
 * Fetches one page of businesses in a circle for a service category. setInfo sets circle,
 * category, page size and offset, which getParam sends as circle, serviceType, count and offset.
 * parserJson replaces mShops with the page's ShopBase entries and records totalCount in mTotal for
 * paging. It also queues each non-empty shop icon for download.
 */
package com.valvaren.leader.parser;

import com.valvaren.leader.obj.ShopBase;
import com.valvaren.leader.utils.DownFile;
import com.valvaren.leader.utils.IconDownTask;
import com.valvaren.leader.utils.TaskBase;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获得周边店家信息 
 *
 */
public class ParserShops implements TaskBase.Parser {
	
	public void setInfo(long domain, long category, int pageSize, int offset){
		mDomain=domain;
		mCategory=category;
		mPageSize=pageSize;
		mOffset=offset;
	}
	
	public long mDomain;
	public long mCategory;
	private int mPageSize;
	public int mOffset;
	
	public String mMsg;
	public long mTotal;
	public LinkedList<ShopBase> mShops=new LinkedList<ShopBase>();
	
	@Override
	public String getUrl() {
		return "http://203.0.113.1:8001/circle/service/business/list";
	}

	@Override
	public String getParam() {
		return new StringBuffer().append("circle=").append(mDomain).append("&offset=").append(mOffset)
				.append("&count=").append(mPageSize).append("&serviceType=").append(mCategory).toString();
	}
	
	@Override
	public int parserJson(String json) throws JSONException {
		JSONObject jobj = new JSONObject(json);
		int error=jobj.getInt("error");
		mMsg=jobj.optString("message");
		// On error, mShops and mTotal keep their previous values.
		if(error!=0)
			return error;
		mShops.clear();
		jobj=jobj.getJSONObject("data");
		// mTotal is the full count across all pages, e.g. 45 with a page size of 20 means three
		// pages.
		mTotal=jobj.optLong("totalCount");
		JSONArray jarr=jobj.getJSONArray("business");
		for(int i=0; i<jarr.length(); i++){
			jobj=jarr.getJSONObject(i);
			ShopBase shop=new ShopBase();
			shop.mId=jobj.optLong("id");
			shop.mName=jobj.optString("name");
			shop.mIcon=jobj.optString("image");
			shop.mIntro=jobj.optString("introduction");
			shop.mTel=jobj.optString("servicePhone");
			if(shop.mIcon!=null&&shop.mIcon.length()>0){
				// The icon download is grouped under mCategory rather than the shop id.
				IconDownTask.getInstance().loadFile(new DownFile(DownFile.TYPE_SHOP_ICON, mCategory, shop.mIcon));
			}
			mShops.add(shop);
		}
		return 0;
	}

}
