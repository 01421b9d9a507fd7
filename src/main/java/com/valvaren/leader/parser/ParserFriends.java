/*
 * Loads one page of the user's friend list. setInfo fixes the offset and the page size that
 * getParam sends. On a zero error code, parserJson rebuilds mFriends from the reply's friends
 * array, records the total count, and queues each non-empty head icon for download. A non-zero
 * code returns early and leaves the previous list and total untouched.
 */
package com.valvaren.leader.parser;

import com.valvaren.leader.obj.Friend;
import com.valvaren.leader.utils.DownFile;
import com.valvaren.leader.utils.IconDownTask;
import com.valvaren.leader.utils.TaskBase;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParserFriends implements TaskBase.Parser {
	private int mPageSize;
	public long mTotal;
	public LinkedList<Friend> mFriends = new LinkedList<Friend>();
	public String mMsg;
	public int mOffset;

	/**
	 * The first argument is a count, not a page number: setInfo(20, 40) produces
	 * "offset=40&count=20".
	 */
	public void setInfo(int page, int offset) {
		mPageSize = page;
		mOffset = offset;
	}

	@Override
	public String getUrl() {
		// 好友列表
		return "http://203.0.113.10:8001/friend/myfriend";
	}

	@Override
	public String getParam() {
		StringBuffer sb = new StringBuffer();
		sb.append("offset=");
		sb.append(mOffset);
		sb.append("&count=");
		sb.append(mPageSize);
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
		// The list is cleared only after a successful code, so a failed request keeps the friends
		// from the last successful page.
		mFriends.clear();
		JSONObject data = jObject.getJSONObject("data");
		// optLong gives 0 when totalCount is absent.
		mTotal = data.optLong("totalCount");
		JSONArray friends = data.getJSONArray("friends");
		for (int i = 0; i < friends.length(); i++) {
			JSONObject one = friends.getJSONObject(i);
			Friend friend = new Friend();
			friend.mAuthor = one.optString("friend");
			friend.mAuthorNick = one.optString("nickname");
			friend.mAuthorIcon = one.optString("icon");
			friend.mDate = one.optLong("createTime");
			friend.mHasRead = true;

			mFriends.add(friend);
			// optString returns an empty string for a missing key, so the length check skips
			// friends whose reply carries no icon.
			if (friend.mAuthorIcon != null && friend.mAuthorIcon.length() > 0) {
				IconDownTask.getInstance().loadFile(new DownFile(DownFile.TYPE_HEAD, DownFile.OWNER_ME, friend.mAuthorIcon));
			}
		}
		return ret;
	}
}
