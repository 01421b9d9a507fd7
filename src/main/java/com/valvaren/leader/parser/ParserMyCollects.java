/*
 * Loads one page of the user's collected articles. The page always asks for 20 items of type 0
 * starting at mOffset. A successful reply clears mCollects and refills it, filling in default text
 * for a missing intro, author or circle name. Each article's images and author icon are queued for
 * download under the collect owner.
 */
package com.valvaren.leader.parser;

import com.valvaren.leader.obj.Article;
import com.valvaren.leader.utils.DownFile;
import com.valvaren.leader.utils.IconDownTask;
import com.valvaren.leader.utils.TaskBase;
import com.valvaren.leader.utils.Util;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParserMyCollects implements TaskBase.Parser {
	public long mTotal;
	public LinkedList<Article> mCollects = new LinkedList<Article>();
	public String mMsg;
	public int mOffset;// 下次加载更多时传

	public void setInfo(int offset) {
		mOffset = offset;
	}

	@Override
	public String getUrl() {
		return "http://203.0.113.10:8001/mycollects";
	}

	@Override
	public String getParam() {
		StringBuffer sb = new StringBuffer();
		sb.append("offset=");
		sb.append(mOffset);
		sb.append("&count=");
		// The page size is fixed at 20 here, unlike the friend list, which takes its size from
		// setInfo.
		sb.append(20);
		sb.append("&type=");
		sb.append(0);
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
		// The list is only cleared after a zero error code, so a failed load leaves the previous
		// page in place.
		mCollects.clear();
		JSONObject data = jObject.getJSONObject("data");
		mTotal = data.optLong("totalCount");
		JSONArray arts = data.getJSONArray("articles");
		for (int i = 0; i < arts.length(); i++) {
			JSONObject one = arts.getJSONObject(i);
			Article art = new Article();
			art.mId = one.optLong("id");
			art.mTitle = one.optString("title");
			// The fallback only covers a missing key. An empty brief is replaced by the same
			// default on the next line, and any other brief has its newlines turned into two
			// spaces.
			art.mIntro = one.optString("brief", "暂无介绍");
			if(art.mIntro.length() == 0){
				art.mIntro = "暂无介绍";
			}else{
				art.mIntro = art.mIntro.replace("\n", "  ");
			}
			art.mRemark = one.optInt("commentCount");
			art.mScore = one.optLong("score");
			art.mAwayFromFirst = one.optInt("awayFromFirst");
			
			art.mDomain = one.optString("circleName","");
			art.mAuthor = one.optLong("author");
			art.mAuthorNick = one.optString("authorNickname","佚名");
			art.mAuthorIcon = one.optString("authorIcon");
			art.mAuthorNo = one.optLong("contributionNo");
			art.mAuthorLv = one.optInt("authorRank");
			art.mDate = one.optLong("collectTime");
			art.mDomainId = one.optLong("circle");
			// A JSON null circle name comes back from optString as the text "null", which is
			// replaced by Util.mDomainMain; a missing key gives "" and is kept.
			if(art.mDomain.equals("null")){
				art.mDomain = Util.mDomainMain;
			}
			// Catching here lets a malformed image field be logged while the article is still
			// added to the list.
			try {
				String imAr = one.optString("image");
				if (imAr != null && imAr.length() > 0 && !imAr.equals("null")) {
					art.mImgs = imAr.split(",");
					for (int j = 0; j < art.mImgs.length; j++) {
						// Images are owned by OWNER_COLLECT, not by the article id as on the
						// detail screen.
						IconDownTask.getInstance().loadFile(
								new DownFile(DownFile.TYPE_ART_IMG, DownFile.OWNER_COLLECT, art.mImgs[j]));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			mCollects.add(art);
			if (art.mAuthorIcon != null && art.mAuthorIcon.length() > 0) {
				IconDownTask.getInstance().loadFile(
						new DownFile(DownFile.TYPE_HEAD, DownFile.OWNER_COLLECT, art.mAuthorIcon));
			}
		}
		return ret;
	}
}
