package com.valvaren.leader.parser;

import com.valvaren.leader.obj.Domain;
import com.valvaren.leader.utils.DownFile;
import com.valvaren.leader.utils.IconDownTask;
import com.valvaren.leader.utils.TaskBase;
import com.valvaren.leader.utils.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches every circle the user belongs to in one request, at offset 0 and up to 500 items.
 * parserJson rebuilds mDomains, queues each circle icon for download keyed by the circle id, and
 * then writes the whole list to Util.PATH_MY_DOMAINS.
 */
public class ParserMyDomains implements TaskBase.Parser {
	public ArrayList<Domain> mDomains = new ArrayList<Domain>();
	public String mMsg;

	@Override
	public String getUrl() {
		return "http://203.0.113.10:8001/mycircles";
	}

	@Override
	public String getParam() {
		return "offset=0&count=500";
	}

	@Override
	public int parserJson(String result) throws JSONException {
		// The list is cleared before the reply is checked, so an error code or a JSON exception
		// leaves mDomains empty rather than stale.
		mDomains.clear();
		JSONObject jObject = new JSONObject(result);
		int ret = jObject.getInt("error");
		mMsg = jObject.optString("message");
		if (ret != 0) {
			return ret;
		}
		JSONObject data = jObject.getJSONObject("data");
		JSONArray domainAr = data.getJSONArray("circles");
		for (int i = 0; i < domainAr.length(); i++) {
			JSONObject one = domainAr.getJSONObject(i);
			Domain domain = new Domain();
			domain.mId= one.optLong("id");
			domain.mName = one.optString("title");
			domain.mLv = one.optInt("rank");
			domain.mIcon = one.optString("icon");
			domain.mUserCount= one.optLong("userCount");
			domain.mArtCount = one.optLong("articleCount");
			domain.mTotalCoins = one.optLong("totalCoins");
			domain.mCastType = one.optInt("payStyle");
			domain.mCast = one.optInt("payAmount");
			// A missing isOpenArticle counts as open.
			domain.mOpen = one.optBoolean("isOpenArticle",true);
			mDomains.add(domain);
			if (domain.mIcon != null && domain.mIcon.length() > 0) {
				IconDownTask.getInstance().loadFile(
						new DownFile(DownFile.TYPE_DOMAIN, domain.mId,
								domain.mIcon));
			}
		}
		// The list is saved only after a successful reply has been fully parsed; an early return
		// or exception skips the save.
		Util.saveFile(mDomains, Util.PATH_MY_DOMAINS);
		return ret;
	}
}
