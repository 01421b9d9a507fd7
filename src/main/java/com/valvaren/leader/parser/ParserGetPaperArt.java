package com.valvaren.leader.parser;

import com.valvaren.leader.obj.Article;
import com.valvaren.leader.utils.DownFile;
import com.valvaren.leader.utils.IconDownTask;
import com.valvaren.leader.utils.TaskBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the detail of a newspaper article by the id of the Article passed to setInfo and fills
 * that same object in place. The fields for source and original author reuse the article's domain
 * and author-nickname slots. A formatted date string is stored, and images are queued for download
 * under the article id.
 */
public class ParserGetPaperArt implements TaskBase.Parser {
	public Article mArticle;
	public String mMsg;
	public int mMoney;

	public void setInfo(Article art) {
		mArticle = art;
	}

	@Override
	public String getUrl() {
		//报刊详情
		return "http://203.0.113.10:8001/partner/article/info";
	}

	@Override
	public String getParam() {
		StringBuffer sb = new StringBuffer();
		sb.append("articleId=");
		sb.append(mArticle.mId);
		return sb.toString();
	}

	@Override
	public int parserJson(String result) throws JSONException {
		JSONObject jObject = new JSONObject(result);
		int ret = jObject.getInt("error");
		if (ret != 0) {
			mMsg = jObject.optString("message");
			return ret;
		}
		JSONObject data = jObject.getJSONObject("data");
		mArticle.mId = data.optLong("id");
		mArticle.mImg = data.optString("image");
		mArticle.mTitle = data.optString("title");
		// fromSource goes into mDomain and fromAuthor into mAuthorNick, so screens that show these
		// fields show the paper's source and writer.
		mArticle.mDomain = data.optString("fromSource");
		mArticle.mAuthorNick = data.optString("fromAuthor");
		mArticle.mContent = data.optString("body");
		mArticle.mDateStr = data.optString("strCreatedTime");
		mArticle.mPrice =  data.optInt("readCoinCount");
		// mMoney is read only for paid articles. With readCoinCount 0 it keeps its earlier value,
		// which is 0 on a new parser.
		if(mArticle.mPrice > 0){
			mMoney =  data.optInt("totalReadCoinCount");
		}
		
		if (mArticle.mImg != null && mArticle.mImg.length() > 0) {
			mArticle.mImgs = mArticle.mImg.split(",");
			for (int i = 0; i < mArticle.mImgs.length; i++) {
				IconDownTask.getInstance().loadFile(
						new DownFile(DownFile.TYPE_ART_IMG, mArticle.mId, mArticle.mImgs[i]));
			}
		}
		return ret;
	}

}
