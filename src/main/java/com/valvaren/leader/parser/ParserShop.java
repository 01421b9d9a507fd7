/*
 * Fetches the details of one nearby business and writes them into the Shop given to setInfo, so
 * the caller reads results from its own object. The shop's id builds the request. parserJson fills
 * phone, address, intro, coordinates and header images, and queues each non-empty image for
 * download under that id.
 */
package com.valvaren.leader.parser;

import com.valvaren.leader.obj.Shop;
import com.valvaren.leader.utils.DownFile;
import com.valvaren.leader.utils.IconDownTask;
import com.valvaren.leader.utils.TaskBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获得周边店家信息 
 *
 */
public class ParserShop implements TaskBase.Parser {
	
	public void setInfo(Shop shop){
		mShop=shop;
	}
	
	public Shop mShop;
	
	public String mMsg;
	
	@Override
	public String getUrl() {
		return "http://203.0.113.1:8001/circle/service/business";
	}

	@Override
	public String getParam() {
		return new StringBuffer().append("businessId=").append(mShop.mId).toString();
	}
	
	@Override
	public int parserJson(String json) throws JSONException {
		JSONObject jobj = new JSONObject(json);
		int error=jobj.getInt("error");
		mMsg=jobj.optString("message");
		if(error!=0)
			return error;
		jobj=jobj.getJSONObject("data");
		mShop.mTel=jobj.optString("servicePhone");
		mShop.mAddr=jobj.optString("address");
		mShop.mIntro=jobj.optString("introduction");
		// The latitude field holds both values as "lat,lng", e.g. "30.5,114.3" gives mLat 30.5 and
		// mLng 114.3.
		String sLot=jobj.optString("latitude");
		if(sLot!=null&&sLot.length()>0){
			String[]s_lat_lng=sLot.split(",");
			// Each part is parsed on its own, so a missing or malformed part leaves only that
			// coordinate unchanged instead of failing the whole parse.
			try{
				mShop.mLat=Double.parseDouble(s_lat_lng[0]);
			}catch(Exception e){
			}
			try{
				mShop.mLng=Double.parseDouble(s_lat_lng[1]);
			}catch(Exception e){
			}
		}
		String imgs=jobj.optString("image");
		if(imgs!=null&&imgs.length()!=0){
			// image is a comma-separated list; empty pieces in the middle stay in mHeadImg but are
			// skipped for download below.
			mShop.mHeadImg=imgs.split(",");
			
			for(int i=0;i<mShop.mHeadImg.length;i++)
			{
				if (mShop.mHeadImg[i] != null && mShop.mHeadImg[i].length() > 0)
				{
					IconDownTask.getInstance().loadFile(new DownFile(DownFile.TYPE_SHOP_IMG, mShop.mId, mShop.mHeadImg[i]));
				}
			}
			
		}
		return 0;
	}

}
