/*
 * Fetches the top notes of one circle and turns them into Note objects. Call setInfo before the
 * task runs, since getParam and parserJson both read mDomain and mDomainName. parserJson fills
 * mNotes and queues a download for each non-empty image. It then mirrors the list to a cache file
 * for that circle, and deletes the file when the list comes back empty.
 */
package com.valvaren.leader.parser;

import com.valvaren.leader.obj.Note;
import com.valvaren.leader.utils.DownFile;
import com.valvaren.leader.utils.IconDownTask;
import com.valvaren.leader.utils.TaskBase;
import com.valvaren.leader.utils.Util;

import java.io.File;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取首页公告信息
 *
 */
public class ParserNotes implements TaskBase.Parser{

	public String mMsg;
	public LinkedList<Note> mNotes = new LinkedList<Note>();

	public void setInfo(long domain, String domainName){
		mDomain = domain;
		mDomainName=domainName;
	}

	public long mDomain; 
	private String mDomainName;

	@Override
	public String getUrl() {
		return "http://203.0.113.1:8001/circle/top/list";
	}

	@Override
	public String getParam() {
		return new StringBuffer().append("circle=").append(mDomain).append("&partnerId=").append(Util.mAppId).toString();
	}

	@Override
	public int parserJson(String json) throws JSONException {
		System.out.println("-----------------------ParserClubNotes--json="+json);
		JSONObject jobj = new JSONObject(json);
		int error=jobj.getInt("error");
		mMsg=jobj.optString("message");
		// On a non-zero error, mNotes and the cache file are both left as they were.
		if( error!=0 )
			return error;
		mNotes.clear();
		jobj = jobj.getJSONObject("data");
		JSONArray jarr=jobj.getJSONArray("tops");
		for(int i=0; i<jarr.length(); i++){
			jobj=jarr.getJSONObject(i);
			Note note=new Note();
			note.mId=jobj.optLong("id");
			note.mTitle=jobj.optString("title");
			note.mImg=jobj.optString("image");
			note.mDomainId=mDomain;
			note.mDomain = mDomainName;
			mNotes.add(note);
			if(note.mImg!=null&&note.mImg.length()>0){
				IconDownTask.getInstance().loadFile(new DownFile(DownFile.TYPE_NOTE, mDomain, note.mImg));
			}
		}
		// The cache path is PATH_NOTES followed by the circle id, e.g. circle 12 gives
		// PATH_NOTES+"12". An empty tops array removes that file so a stale list is not read back.
		if(mNotes.size()>0)
		{
			Util.saveFile(mNotes, Util.PATH_NOTES+mDomain);
		}
		else{
			File file = new File(Util.PATH_NOTES+mDomain);
			file.delete();
		}
		return 0;
	}

}
