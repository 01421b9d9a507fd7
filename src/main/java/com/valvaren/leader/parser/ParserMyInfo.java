package com.valvaren.leader.parser;

import com.valvaren.leader.obj.MyDomain;
import com.valvaren.leader.utils.DownFile;
import com.valvaren.leader.utils.IconDownTask;
import com.valvaren.leader.utils.TaskBase;
import com.valvaren.leader.utils.UserTool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the current user's information, and mType picks both what is requested and how the reply
 * updates UserTool.mUser. Type 0 fills the basic profile and queues the head icon. Type 1 replaces
 * the user's circle array. Type 7 fills username, nickname, phone and introduction. Any other type
 * only reports the error code and message.
 */
public class ParserMyInfo implements TaskBase.Parser {
	public int mType;
	public String mMsg;

	public void setInfo(int type) {
		mType = type;
	}

	@Override
	public String getUrl() {
		return "http://203.0.113.10:8001/user/info";
	}

	@Override
	public String getParam() {
		StringBuffer sb = new StringBuffer();
		sb.append("type=");
		sb.append(mType);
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
		// Set mType with setInfo before the request goes out, because the same value both builds
		// the request and picks the branch that reads the reply.
		if (mType == 0) {
			JSONObject data = jObject.getJSONObject("data");
			UserTool.mUser.mId = data.optLong("id");
			UserTool.mUser.mName = data.optString("username");
			UserTool.mUser.mNick = data.optString("nickname");
			UserTool.mUser.mIcon = data.optString("icon");
			UserTool.mUser.mNum1 = data.optInt("coins");
			UserTool.mUser.mNum2 = data.optInt("contribution");
			UserTool.mUser.mNum3 = data.optInt("count");
			if (UserTool.mUser.mIcon != null
					&& UserTool.mUser.mIcon.length() > 0) {
				IconDownTask.getInstance().loadFile(
						new DownFile(DownFile.TYPE_HEAD, DownFile.OWNER_ME,
								UserTool.mUser.mIcon));
			}
		} else if (mType == 1) {
			JSONArray domainAr = jObject.getJSONArray("data");
			// An empty circle list returns 1 even though the server reported success, and
			// UserTool.mUser.mDomain keeps its old array.
			if (domainAr.length() == 0) {
				return 1;
			}
			// The array is sized to the reply: three circles give mDomain[0..2].
			UserTool.mUser.mDomain = new MyDomain[domainAr.length()];
			for (int i = 0; i < domainAr.length(); i++) {
				JSONObject one = domainAr.getJSONObject(i);
				MyDomain domain = new MyDomain();
				domain.mId = one.optLong("id");
				domain.mLv = one.optInt("rank");
				domain.mMyLv = one.optInt("userRank");
				domain.mName = one.optString("title");
				UserTool.mUser.mDomain[i] = domain;
			}
		} else if (mType == 7) {
			// getJSONObject throws if data is not an object, and then none of these fields change.
			JSONObject data = jObject.getJSONObject("data");
			UserTool.mUser.mName = data.optString("username");
			UserTool.mUser.mNick = data.optString("nickname");
			UserTool.mUser.mTel = data.optString("phone");
			UserTool.mUser.mBrief = data.optString("introduction");
		}
		return ret;
	}
}
