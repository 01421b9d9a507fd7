package com.valvaren.leader.parser;

import com.valvaren.leader.obj.Article;
import com.valvaren.leader.utils.DownFile;
import com.valvaren.leader.utils.IconDownTask;
import com.valvaren.leader.utils.TaskBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the full detail of one article and writes it back into the Article passed to setInfo, so
 * the caller's own object is updated in place. The request uses that object's mId and mDomainId,
 * and both are then overwritten with the server's values. On success, any comma-separated images
 * are queued for download with the article id as owner.
 */
public class ParserGetArt implements TaskBase.Parser {
	public Article mArticle;
	public String mMsg;

	public void setInfo(Article art) {
		mArticle = art;
	}

	@Override
	public String getUrl() {
		//文章详情
		return "http://203.0.113.10:8001/article/info";
	}

	@Override
	public String getParam() {
		StringBuffer sb = new StringBuffer();
		sb.append("articleId=");
		sb.append(mArticle.mId);
		sb.append("&circleId=");
		sb.append(mArticle.mDomainId);
		// Logs the request parameters to standard output on every call.
		System.out.println("---------url======"+sb.toString());
		return sb.toString();
	}

	@Override
	public int parserJson(String result) throws JSONException {
		System.out.println("---------ParserGetArt--json=" + result);
		JSONObject jObject = new JSONObject(result);
		int ret = jObject.getInt("error");
		// mMsg is set only on failure; after a success it keeps whatever value it had before,
		// which is null on a new parser.
		if (ret != 0) {
			mMsg = jObject.optString("message");
			return ret;
		}
		JSONObject data = jObject.getJSONObject("data");
		// optLong yields 0 if id is missing, and that 0 would then be used as the owner of the
		// image downloads below.
		mArticle.mId = data.optLong("id");
		mArticle.mImg = data.optString("image");
		mArticle.mTitle = data.optString("title");
		String brief = data.optString("brief");
		// An empty brief leaves the existing intro unchanged. A non-empty one has its line breaks
		// widened, so "a\nb" becomes "a  b".
		if (brief != null && brief.length() > 0) {
			mArticle.mIntro = brief;
			mArticle.mIntro = mArticle.mIntro.replace("\n", "  ");
		}
		mArticle.mRemark = data.optInt("commentCount");
		mArticle.mScore = data.optLong("score");
		mArticle.mAwayFromFirst = data.optInt("awayFromFirst");
		
		mArticle.mDomain = data.optString("circleName");
		mArticle.mDomainId = data.optLong("circle");
		mArticle.mAuthor = data.optLong("author");
		mArticle.mAuthorNick = data.optString("authorNickname");
		mArticle.mAuthorIcon = data.optString("authorIcon");
		mArticle.mAuthorNo = data.optLong("authorScoreRank");
		
		mArticle.mAuthorLv = data.optInt("authorRank");
		mArticle.mDate = data.optLong("publishTime");
		
		mArticle.mIsCollect = data.optBoolean("isCollect");
		mArticle.mIsLike = data.optBoolean("isLike");
		mArticle.signCount = data.optLong("signCount");
		
		mArticle.mContent = data.optString("body");
		if (mArticle.mImg != null && mArticle.mImg.length() > 0) {
			// "x.jpg,y.jpg" splits into two entries, and each is queued separately under
			// mArticle.mId.
			mArticle.mImgs = mArticle.mImg.split(",");
			for (int i = 0; i < mArticle.mImgs.length; i++) {
				IconDownTask.getInstance().loadFile(
						new DownFile(DownFile.TYPE_ART_IMG, mArticle.mId, mArticle.mImgs[i]));
			}
		}
		return ret;
	}
}
