/*
 * Loads one page of the user's own wall, where each wall entry holds a nested list of items under
 * the key cotent. Every item becomes its own Active, so mActives can hold more entries than there
 * are walls. parserJson delegates to readJson, which returns the error code on failure and null on
 * success, and parserJson turns that null into 0. Each item gets article, circle and author fields
 * plus its commenter and favoriter lists, and icons for those people are queued for download
 * during parsing.
 */
package com.valvaren.leader.parser;

import com.valvaren.leader.obj.Active;
import com.valvaren.leader.utils.DownFile;
import com.valvaren.leader.utils.IconDownTask;
import com.valvaren.leader.utils.TaskBase;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParserActivesMy implements TaskBase.Parser {
    private int mPageSize;

    public String mMsg;
    public int mOffset;
    public long mTotal;
    public LinkedList<Active> mActives = new LinkedList<>();

    public void setInfo(int pageSize, int offset) {
        mPageSize = pageSize;
        mOffset = offset;
    }

    @Override
    public String getUrl() {
        return "http://203.0.113.10:8001/my/wall";
    }

    @Override
    public String getParam() {
        StringBuilder sb = new StringBuilder();
        // Uses the same query format as the friend wall, offset first and then count, e.g.
        // offset=0&count=10.
        sb.append("offset=").append(mOffset).append("&count=").append(mPageSize);
        return sb.toString();
    }

    @Override
    public int parserJson(String json) throws JSONException {
        // readJson signals success with null, so the null check comes before any unboxing.
        Integer intError = readJson(json);
        if(intError != null)return intError;
        return 0;
    }

    public Integer readJson(String json) throws JSONException {
        JSONObject jo = new JSONObject(json);
        int code = jo.getInt("error");
        mMsg = jo.optString("message");
        if(code != 0)return code;

        // The list is cleared only once the response is known to be successful.
        mActives.clear();

        JSONObject data = jo.getJSONObject("data");
        // mTotal is taken as sent. It can differ from the size of mActives because walls are
        // flattened into items.
        mTotal = data.optLong("totalCount");
        JSONArray jaWalls = data.getJSONArray("walls");
        for(int i = 0; i < jaWalls.length(); i++){
            JSONObject joWall = jaWalls.getJSONObject(i);
            // A wall without the cotent array throws JSONException out of readJson. That aborts
            // the page after mActives was already cleared and partly refilled.
            JSONArray jaCotent = joWall.getJSONArray("cotent");
            for(int j = 0; j < jaCotent.length(); j++) {
                JSONObject jo2 = jaCotent.getJSONObject(j);
                Active active = new Active();
                active.mId = jo2.optLong("id");
                active.mType = jo2.optInt("type");
                active.mDate = jo2.optLong("operateTime");
                // The item's favoriteScore and its articleScore are kept apart, in mFavoriteScore
                // and mScore.
                active.mFavoriteScore = jo2.optLong("favoriteScore");
                active.mFriend = jo2.optString("user");
                active.mArtId = jo2.optLong("article");
                active.mArtTitle = jo2.optString("articleTitle");
                active.mArtIntro = jo2.optString("articleBrief", "暂无介绍");
                active.mArtImage = jo2.optString("articleImage");
                active.mArtDomain = jo2.optString("circleName");
                active.mArtDomainId = jo2.optLong("circle");
                active.mScore = jo2.optLong("articleScore");
                active.mAuthorNo = jo2.optLong("contributionNo");
                active.mAuthor = jo2.optString("author");
                active.mAuthorNick = jo2.optString("authorNickname");
                active.mAuthorIcon = jo2.optString("authorIcon");
                // Comments and favoriters share one try block. A missing commenterList therefore
                // also skips the favoriter list, while a missing favoriterList keeps the comments
                // already parsed.
                try {
                    JSONArray commenterList = jo2.getJSONObject("detail").getJSONArray("commenterList");
                    active.mRemarks = new Active.OpRemark[commenterList.length()];
                    for (int k = 0; k < commenterList.length(); k++) {
                        active.mRemarks[k] = new Active.OpRemark();
                        JSONObject joCommenter = commenterList.getJSONObject(k);
                        active.mRemarks[k].mAuthor = joCommenter.optString("username");
                        active.mRemarks[k].mAuthorNick = joCommenter.optString("nickname");
                        active.mRemarks[k].mAuthorHead = joCommenter.optString("icon");
                        active.mRemarks[k].mComment = joCommenter.optString("content");
                        active.mRemarks[k].mDate = joCommenter.optLong("commentTime");
                        if (active.mRemarks[k].mAuthorHead != null && active.mRemarks[k].mAuthorHead.length() > 0)
                            IconDownTask.getInstance().loadFile(new DownFile(DownFile.TYPE_HEAD, DownFile.OWNER_ME, active.mRemarks[k].mAuthorHead));
                    }
                    JSONArray favoriterList = jo2.getJSONObject("detail").getJSONArray("favoriterList");
                    active.mGoods = new Active.OpGood[favoriterList.length()];
                    for (int k = 0; k < favoriterList.length(); k++) {
                        active.mGoods[k] = new Active.OpGood();
                        JSONObject joCommenter = favoriterList.getJSONObject(k);
                        active.mGoods[k].mAuthor = joCommenter.optString("username");
                        active.mGoods[k].mAuthorNick = joCommenter.optString("nickname");
                        active.mGoods[k].mAuthorHead = joCommenter.optString("icon");
                        active.mGoods[k].mScore = joCommenter.optLong("score");
                        // Each favoriter's date comes from signTime and its score from that
                        // favoriter's own score field.
                        active.mGoods[k].mDate = joCommenter.optLong("signTime");
                        if (active.mGoods[k].mAuthorHead != null && active.mGoods[k].mAuthorHead.length() > 0)
                            IconDownTask.getInstance().loadFile(new DownFile(DownFile.TYPE_HEAD, DownFile.OWNER_ME, active.mGoods[k].mAuthorHead));
                    }
                } catch (Exception ignored) {
                }
                // Each item is appended even when its detail lists failed to parse.
                mActives.add(active);

                if (active.mFriendHead != null && active.mFriendHead.length() > 0)
                    IconDownTask.getInstance().loadFile(new DownFile(DownFile.TYPE_HEAD, DownFile.OWNER_ME, active.mFriendHead));
            }
        }
        // Null here is the success signal that parserJson maps to 0.
        return null;
    }
}
