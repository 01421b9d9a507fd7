/*
 * Loads one page of the friends' activity wall, using offset and count as a query-style parameter
 * string, and turns each wall entry into an Active. setInfo must be called first. Parsing replaces
 * mActives and mTotal only on success. As it parses, it starts icon downloads for friends and for
 * commenters.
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

public class ParserActives implements TaskBase.Parser {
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
        return "http://203.0.113.10:8001/friend/wall";
    }

    @Override
    public String getParam() {
        StringBuilder sb = new StringBuilder();
        // For a page size of 20 and an offset of 40 this yields offset=40&count=20.
        sb.append("offset=").append(mOffset).append("&count=").append(mPageSize);
        return sb.toString();
    }

    @Override
    public int parserJson(String json) throws JSONException {
        JSONObject jo = new JSONObject(json);
        int code = jo.getInt("error");
        mMsg = jo.optString("message");
        if(code != 0)return code;

        // The list is cleared only after a zero error code, so a failed request leaves the
        // previous page in place.
        mActives.clear();

        JSONObject data = jo.getJSONObject("data");
        // totalCount defaults to 0 when missing and is not checked against the number of walls
        // received.
        mTotal = data.optLong("totalCount");
        JSONArray jaWalls = data.getJSONArray("walls");
        for(int i = 0; i < jaWalls.length(); i++){
            JSONObject joWall = jaWalls.getJSONObject(i);
            Active active = new Active();
            active.mId = joWall.optLong("id");
            active.mType = joWall.optInt("type");
            active.mDate = joWall.optLong("operateTime");
            active.mFriend = joWall.optString("user");
            active.mFriendNick = joWall.optString("nickname");
            active.mFriendHead = joWall.optString("icon");
            active.mArtId = joWall.optLong("article");
            active.mArtTitle = joWall.optString("articleTitle");
            // Entries without a brief fall back to a fixed placeholder text.
            active.mArtIntro = joWall.optString("articleBrief", "暂无介绍");
            active.mArtImage = joWall.optString("articleImage");
            // A missing detail or commenterList is caught here: mRemarks stays unset and the
            // activity is still added. A failure partway through keeps the slots already filled
            // and leaves later slots null.
            try {
                JSONArray commenterList = joWall.getJSONObject("detail").getJSONArray("commenterList");
                active.mRemarks = new Active.OpRemark[commenterList.length()];
                for (int j = 0; j < commenterList.length(); j++) {
                    active.mRemarks[j] = new Active.OpRemark();
                    JSONObject joCommenter = commenterList.getJSONObject(j);
                    active.mRemarks[j].mAuthor = joCommenter.optString("username");
                    active.mRemarks[j].mAuthorNick = joCommenter.optString("nickname");
                    active.mRemarks[j].mAuthorHead = joCommenter.optString("icon");
                    active.mRemarks[j].mComment = joCommenter.optString("content");
                    active.mRemarks[j].mDate = joCommenter.optLong("commentTime");
                    // Head icons are queued only for non-empty values. optString returns an empty
                    // string, not null, when the key is missing.
                    if(active.mRemarks[j].mAuthorHead != null && active.mRemarks[j].mAuthorHead.length()>0)
                        IconDownTask.getInstance().loadFile(new DownFile(DownFile.TYPE_HEAD, DownFile.OWNER_ME, active.mRemarks[j].mAuthorHead));
                }
            }catch (Exception ignored){}
            mActives.add(active);

            if(active.mFriendHead != null && active.mFriendHead.length()>0)
                IconDownTask.getInstance().loadFile(new DownFile(DownFile.TYPE_HEAD, DownFile.OWNER_ME, active.mFriendHead));
        }
        // Reaching this point means the server code was zero, so the constant matches the code.
        return 0;
    }
}
