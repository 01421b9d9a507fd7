package com.valvaren.leader.parser;

import com.valvaren.leader.obj.Note;
import com.valvaren.leader.utils.DownFile;
import com.valvaren.leader.utils.IconDownTask;
import com.valvaren.leader.utils.TaskBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the detail of a pinned notice in a circle. setInfo supplies the circle id and the notice
 * id that getParam sends. Each successful parse builds a new Note and queues its image under the
 * circle id.
 */
public class ParserNote implements TaskBase.Parser {
	public long mDomain, mId;
	public String mMsg;
	public Note mNote;

	public void setInfo(long domain, long id) {
		mDomain = domain;
		mId = id;
	}

	@Override
	public String getUrl() {
		// 通知详情
		return "http://203.0.113.10:8001/circle/top/detail";
	}

	@Override
	public String getParam() {
		StringBuffer sb = new StringBuffer();
		sb.append("circle=");
		sb.append(mDomain);
		sb.append("&topId=");
		sb.append(mId);
		return sb.toString();
	}

	@Override
	public int parserJson(String result) throws JSONException {
		JSONObject jObject = new JSONObject(result);
		int ret = jObject.getInt("error");
		mMsg = jObject.optString("message");
		if (ret != 0) {
			return ret;
		}
		JSONObject data = jObject.getJSONObject("data");
		
		// A new Note is created only on success, so after a failed call mNote still refers to the
		// previous notice, or is null.
		mNote= new Note();
		mNote.mId= data.optLong("id");
		mNote.mTitle = data.optString("title");
		mNote.mImg = data.optString("image");
		mNote.mContent= data.optString("body");
		mNote.mDate= data.optLong("createTime");
		mNote.mAuthorNick= data.optString("createBy");
		if(mNote.mImg != null && mNote.mImg.length()>0){
			// The image is keyed by the circle id mDomain, not by the note id.
			IconDownTask.getInstance().loadFile(new DownFile(DownFile.TYPE_NOTE, mDomain, mNote.mImg));
		}
		return ret;
	}
}
