/*
 * Fetches a page of members of a circle. setInfo stores circle, sort and paging, and getParam also
 * adds the partner id. parserJson replaces mAuthors from the "users" array and records the total
 * and a top-level contributionNo in mReserve. It also queues an avatar download for each member
 * that has an icon.
 */
package com.valvaren.leader.parser;

import com.valvaren.leader.obj.Author;
import com.valvaren.leader.utils.DownFile;
import com.valvaren.leader.utils.IconDownTask;
import com.valvaren.leader.utils.TaskBase;
import com.valvaren.leader.utils.Util;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParserAuthors implements TaskBase.Parser{
	public String mMsg; 
	public long mTotal;
	private int mPageSize;
	public int mOffset;
	private int mSort;
	public long mDomain;
	public long mReserve;
	public LinkedList<Author> mAuthors = new LinkedList<Author>();
	
	public void setInfo(long domainId, int sort, int pageSize, int offset) {
		this.mDomain = domainId;
		this.mSort = sort;
		this.mPageSize = pageSize;
		this.mOffset = offset;
	}
	
	@Override
	public String getParam() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("offset="); buffer.append(mOffset);
		buffer.append("&count="); buffer.append(mPageSize);
		buffer.append("&circle="); buffer.append(mDomain);
		buffer.append("&sort="); buffer.append(mSort);
		buffer.append("&partnerId="); buffer.append(Util.mAppId);
		return buffer.toString();
	}

	@Override
	public int parserJson(String json) throws JSONException {
		JSONObject root = new JSONObject(json);
		int errno = root.getInt("error");
		mMsg = root.optString("message");
		
		if(errno != 0) return errno;
		
		// Clearing happens only after a zero error code, so a failed request keeps the previous
		// page.
		mAuthors.clear();
		JSONObject data = root.getJSONObject("data");
		// Unlike the article parsers, this parser takes the total from the response's totalCount,
		// defaulting to 0.
		mTotal = data.optLong("totalCount");
		mReserve = data.optLong("contributionNo");
		
		JSONArray users = data.getJSONArray("users");
		for(int i=0; i<users.length(); i++) {
			JSONObject node = users.getJSONObject(i);
			Author author = new Author();
			author.mId = node.optLong("id");
			author.mName = node.optString("username");
			author.mNick = node.optString("nickname");
			author.mRemark = node.optString("friendRemark");
			// The default only covers a missing key; the check below also replaces an empty string
			// or the literal "null".
			author.mIntro = node.optString("introduction","暂无介绍");
			if(author.mIntro.length()==0||author.mIntro.equals("null"))
				author.mIntro = "暂无介绍";
			author.mLv = node.optInt("rank", 1);
			author.mOffer = node.optLong("contribution");
			author.mHead = node.optString("icon");
			author.mNo = node.optLong("contributionNo");
			// friendStatus defaults to 3 when absent, and rank defaults to 1.
			author.mRelation = node.optInt("friendStatus", 3);
			mAuthors.add(author);
			
			//拉取头像
			if(author.mHead != null && author.mHead.length() > 0)
				IconDownTask.getInstance().loadFile(new DownFile(DownFile.TYPE_HEAD, mDomain, author.mHead));
		}
		
		return 0;
	}

	@Override
	public String getUrl() {
		return "http://203.0.113.10:8001/leaders";
	}

}
